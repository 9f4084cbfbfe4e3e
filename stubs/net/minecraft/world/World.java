/* Stand-in for the game's class of this name: the members the mod calls, plain; not part of the mod. */
package net.minecraft.world;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import net.minecraft.block.Block;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Blocks;
import net.minecraft.profiler.Profiler;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.world.biome.BiomeGenBase;
import net.minecraft.world.chunk.IChunkProvider;
import net.minecraft.world.storage.ISaveHandler;
import net.minecraftforge.common.util.ForgeDirection;

/** An in-memory world: blocks, metas and tile entities by position, and the positions the host protects. */
public abstract class World {

    /** provider */
    public WorldProvider field_73011_w;
    /** isRemote: set on the client's world */
    public boolean field_72995_K;
    /** rand */
    public Random field_73012_v = new Random();
    /** chunkProvider */
    protected IChunkProvider field_73020_y;
    /** Positions that no player may change. */
    public final Set<Long> protectedPositions = new HashSet<>();

    private final Map<Long, Block> blocks = new HashMap<>();
    private final Map<Long, Integer> metas = new HashMap<>();
    private final Map<Long, TileEntity> tiles = new HashMap<>();

    public World(ISaveHandler saveHandler, String name, WorldProvider provider, WorldSettings settings, Profiler profiler) {
        this.field_73011_w = provider;
        this.field_73020_y = func_72970_h();
    }

    public static long pos(int x, int y, int z) {
        return ((long) x & 0x3FFFFFF) << 38 | ((long) y & 0xFFF) << 26 | (long) z & 0x3FFFFFF;
    }

    /** createChunkProvider */
    protected abstract IChunkProvider func_72970_h();

    /** getEntityByID */
    public abstract Entity func_73045_a(int id);

    /** getChunkProvider */
    public IChunkProvider func_72863_F() {
        return field_73020_y;
    }

    /** getBlockLightValue */
    public int func_72883_k(int x, int y, int z) {
        // Always full light (15) in this stub, unlike the game, which works out light from the
        // blocks and the sky.
        return 15;
    }

    public float getSunBrightnessFactor(float partialTicks) {
        return 1;
    }

    /** getBiomeGenForCoords */
    public BiomeGenBase func_72807_a(int x, int z) {
        // Every column is plains in this stub, unlike the game, which reads the biome from the
        // chunk.
        return BiomeGenBase.PLAINS;
    }

    /** canBlockSeeTheSky */
    public boolean func_72937_j(int x, int y, int z) {
        return true;
    }

    /** getBlock */
    public Block func_147439_a(int x, int y, int z) {
        return blocks.getOrDefault(pos(x, y, z), Blocks.field_150350_a);
    }

    /** getBlockMetadata */
    public int func_72805_g(int x, int y, int z) {
        return metas.getOrDefault(pos(x, y, z), 0);
    }

    /** getTileEntity */
    public TileEntity func_147438_o(int x, int y, int z) {
        return tiles.get(pos(x, y, z));
    }

    /** isAirBlock */
    public boolean func_147437_c(int x, int y, int z) {
        return func_147439_a(x, y, z).isAir(this, x, y, z);
    }

    /** setBlock: replaces the block and its tile; heights outside 0..255 are refused. */
    public boolean func_147465_d(int x, int y, int z, Block block, int meta, int flags) {
        // Only the height is checked in this stub, unlike the game, which also refuses x or z
        // beyond 30,000,000 from the origin.
        if (y < 0 || y > 255) return false;
        long pos = pos(x, y, z);
        tiles.remove(pos);
        if (block == Blocks.field_150350_a) {
            blocks.remove(pos);
            metas.remove(pos);
        } else {
            blocks.put(pos, block);
            metas.put(pos, meta);
            if (block.hasTileEntity(meta)) func_147455_a(x, y, z, block.createTileEntity(this, meta));
        }
        if ((flags & 1) != 0) func_147459_d(x, y, z, block);
        return true;
    }

    /** setTileEntity */
    public void func_147455_a(int x, int y, int z, TileEntity tile) {
        if (tile == null) return;
        tiles.put(pos(x, y, z), tile);
    }

    /** removeTileEntity */
    public void func_147475_p(int x, int y, int z) {
        tiles.remove(pos(x, y, z));
    }

    /** notifyBlocksOfNeighborChange */
    public void func_147459_d(int x, int y, int z, Block block) {
        for (ForgeDirection dir : ForgeDirection.VALID_DIRECTIONS) {
            func_147460_e(x + dir.offsetX, y + dir.offsetY, z + dir.offsetZ, block);
        }
    }

    /** notifyBlockOfNeighborChange */
    public void func_147460_e(int x, int y, int z, Block neighbour) {
        func_147439_a(x, y, z).func_149695_a(this, x, y, z, neighbour);
    }

    /** canMineBlock: false at a protected position. */
    public boolean func_72962_a(EntityPlayer player, int x, int y, int z) {
        // Unlike the game's World, which allows every position here, this stub refuses positions
        // listed in protectedPositions.
        return !protectedPositions.contains(pos(x, y, z));
    }

    /** playSoundEffect: this stand-in has no speakers. */
    public void func_72908_a(double x, double y, double z, String sound, float volume, float pitch) {}
}
