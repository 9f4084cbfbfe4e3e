/* Stand-in for the game's class of this name: the members the mod calls, plain; not part of the mod. */
package net.minecraft.util;

public class MathHelper {

    /** floor_double */
    public static int func_76128_c(double value) {
        return (int) Math.floor(value);
    }
}
