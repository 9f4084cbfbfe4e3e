/* Stand-in for the game's class of this name: the members the mod calls, plain; not part of the mod. */
package net.minecraft.world;

import net.minecraft.world.storage.WorldInfo;

public class WorldSettings {

    public WorldSettings(WorldInfo info) {}
}
