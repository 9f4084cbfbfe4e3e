/* Stand-in for GTNHLib's class of this name: the members the mod calls, plain; not part of the mod. */
package com.gtnewhorizon.gtnhlib.util;

/** Packs a block position into one long: 26 bits of x, 12 of y, 26 of z. */
public class CoordinatePacker {

    public static long pack(int x, int y, int z) {
        return ((long) x & 0x3FFFFFF) << 38 | ((long) y & 0xFFF) << 26 | (long) z & 0x3FFFFFF;
    }
}
