package com.talvoza.matter_manipulator.common.building;

import com.gtnewhorizon.structurelib.util.XSTR;

import java.io.File;

import net.minecraft.block.Block;
import net.minecraft.entity.Entity;
import net.minecraft.init.Blocks;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.profiler.Profiler;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.world.World;
import net.minecraft.world.WorldProvider;
import net.minecraft.world.WorldSettings;
import net.minecraft.world.biome.BiomeGenBase;
import net.minecraft.world.chunk.IChunkProvider;
import net.minecraft.world.chunk.storage.IChunkLoader;
import net.minecraft.world.storage.IPlayerFileData;
import net.minecraft.world.storage.ISaveHandler;
import net.minecraft.world.storage.WorldInfo;

/**
 * The wrapped world stays the source of truth. This class only alters what callers see at the
 * masked coordinate and discards writes.
 */
public class ProxiedWorld extends World {
    private final World world;
    public ProxiedWorld(World world) {
        super(
            new ISaveHandler() {
                @Override
                public WorldInfo func_75757_d() {
                    return null;
                }

                @Override
                public void func_75755_a(WorldInfo worldInfo, NBTTagCompound tagCompound) {

                }

                @Override
                public void func_75761_a(WorldInfo worldInfo) {

                }

                @Override
                public IPlayerFileData func_75756_e() {
                    return null;
                }

                @Override
                public void func_75759_a() {

                }

                @Override
                public File func_75758_b(String mapName) {
                    return null;
                }

                @Override
                public void func_75762_c() {

                }

                @Override
                public File func_75765_b() {
                    return null;
                }

                @Override
                public String func_75760_g() {
                    return null;
                }

                @Override
                public IChunkLoader func_75763_a(WorldProvider provider) {
                    return null;
                }
            },
            "DUMMY_DIMENSION",
            world.field_73011_w,
            new WorldSettings(new WorldInfo(new NBTTagCompound())),
            new Profiler()
        );

        // These assignments run after super() returns, so they overwrite whatever the base
        // constructor left in these fields. The chunk provider is taken from the wrapped world
        // because func_72970_h below returns null.
        field_73012_v = new XSTR();
        this.world = world;
        this.field_73020_y = world.func_72863_F();
    }

    @Override
    protected IChunkProvider func_72970_h() {
        return null;
    }

    @Override
    public int func_72883_k(int x, int y, int z) {
        return this.world.func_72883_k(x, y, z);
    }

    protected int func_152379_p() {
        return 0;
    }

    /**
     * No entity lookups are forwarded, so every id resolves to null.
     */
    @Override
    public Entity func_73045_a(int entityId) {
        return null;
    }

    @Override
    public float getSunBrightnessFactor(float partialTicks) {
        return this.world.getSunBrightnessFactor(partialTicks);
    }

    @Override
    public BiomeGenBase func_72807_a(int x, int z) {
        return this.world.func_72807_a(x, z);
    }

    @Override
    public boolean func_72937_j(int x, int y, int z) {
        return this.world.func_72937_j(x, y, z);
    }

    /**
     * These default to 0, so until a caller sets them the coordinate (0,0,0) is the one masked
     * out.
     */
    public int airX, airY, airZ;

    @Override
    public Block func_147439_a(int x, int y, int z) {
        // The mask matches only when all three coordinates are equal, e.g. with airX/airY/airZ =
        // 4,10,-2 only (4,10,-2) is hidden, and (4,11,-2) is passed through.
        if (x == airX && y == airY && z == airZ) {
            return Blocks.field_150350_a;
        }
        return world.func_147439_a(x, y, z);
    }

    @Override
    public int func_72805_g(int x, int y, int z) {
        if (x == airX && y == airY && z == airZ) {
            return 0;
        }
        return world.func_72805_g(x, y, z);
    }

    /**
     * Reports success without changing anything, so callers that place blocks against this view
     * never modify the wrapped world.
     */
    @Override
    public boolean func_147465_d(int x, int y, int z, Block block, int meta, int flags) {
        return true;
    }

    @Override
    public TileEntity func_147438_o(int x, int y, int z) {
        if (x == airX && y == airY && z == airZ) {
            return null;
        }
        return world.func_147438_o(x, y, z);
    }
}
