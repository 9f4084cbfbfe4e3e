/* Stand-in for the game's class of this name: the members the mod calls, plain; not part of the mod. */
package net.minecraft.world.biome;

public class BiomeGenBase {

    public static final BiomeGenBase PLAINS = new BiomeGenBase();
}
