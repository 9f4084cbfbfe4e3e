/* Stand-in for the game's class of this name: the members the mod calls, plain; not part of the mod. */
package net.minecraft.world.storage;

import java.io.File;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.world.WorldProvider;
import net.minecraft.world.chunk.storage.IChunkLoader;

public interface ISaveHandler {

    WorldInfo func_75757_d();

    void func_75755_a(WorldInfo worldInfo, NBTTagCompound tagCompound);

    void func_75761_a(WorldInfo worldInfo);

    IPlayerFileData func_75756_e();

    void func_75759_a();

    File func_75758_b(String mapName);

    void func_75762_c();

    File func_75765_b();

    String func_75760_g();

    IChunkLoader func_75763_a(WorldProvider provider);
}
