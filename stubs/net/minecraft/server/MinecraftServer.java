/* Stand-in for the game's class of this name: the members the mod calls, plain; not part of the mod. */
package net.minecraft.server;

/** The server: a tick counter that the host loop advances. */
public class MinecraftServer {

    private static MinecraftServer instance = new MinecraftServer();

    /** tickCounter */
    public int field_71315_w;

    /** getServer */
    public static MinecraftServer func_71276_C() {
        return instance;
    }

    /** getTickCounter */
    public int func_71259_af() {
        return field_71315_w;
    }
}
