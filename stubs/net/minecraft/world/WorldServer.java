/* Stand-in for the game's class of this name: the members the mod calls, plain; not part of the mod. */
package net.minecraft.world;

import net.minecraft.entity.Entity;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.profiler.Profiler;
import net.minecraft.world.chunk.IChunkProvider;
import net.minecraft.world.storage.WorldInfo;

/** A server world of one dimension whose every chunk is loaded. */
public class WorldServer extends World {

    public WorldServer(int dimension) {
        super(null, "world", new WorldProvider(dimension), new WorldSettings(new WorldInfo(new NBTTagCompound())), new Profiler());
    }

    @Override
    protected IChunkProvider func_72970_h() {
        return (x, z) -> true;
    }

    @Override
    public Entity func_73045_a(int id) {
        return null;
    }
}
