/* Stand-in for the game's class of this name: the members the mod calls, plain; not part of the mod. */
package net.minecraft.world.chunk;

public interface IChunkProvider {

    /** chunkExists */
    boolean func_73149_a(int chunkX, int chunkZ);
}
