/* Stand-in for StructureLib's class of this name: the members the mod calls, plain; not part of the mod. */
package com.gtnewhorizon.structurelib.util;

import java.util.Random;

/** A fast seeded random: a xorshift generator behind Random's interface. */
public class XSTR extends Random {

    private long seed;

    public XSTR() {
        this(System.nanoTime());
    }

    public XSTR(long seed) {
        setSeed(seed);
    }

    @Override
    public synchronized void setSeed(long seed) {
        // Random's constructor calls this before the field is usable; a zero state would stay zero.
        this.seed = seed == 0 ? 0x9E3779B97F4A7C15L : seed;
    }

    @Override
    protected int next(int bits) {
        seed ^= seed << 21;
        seed ^= seed >>> 35;
        seed ^= seed << 4;
        return (int) (seed >>> (64 - bits));
    }
}
