/*
 * The bookkeeping of a move: the (source, destination) pairs of region A..B moved to C, and the
 * rules for blocks that hang on others. FSMMove pops the pairs and moves each block with its meta
 * and tile data.
 */
package com.talvoza.matter_manipulator.common.building;

import com.talvoza.matter_manipulator.common.items.manipulator.ItemMatterManipulator;
import com.talvoza.matter_manipulator.common.items.manipulator.Location;
import com.talvoza.matter_manipulator.common.items.manipulator.MMState;
import com.talvoza.matter_manipulator.common.utils.MMUtils;
import com.talvoza.matter_manipulator.common.utils.voxels.BoundingBoxIterator;

import it.unimi.dsi.fastutil.Pair;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.block.Block;
import net.minecraft.block.BlockDoor;
import net.minecraft.block.BlockTorch;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Blocks;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.world.World;

import org.joml.Vector3i;

public class PendingMove extends AbstractBuildable {

    /**
     * Taken from the end; the first pair of the region's walk is taken first.
     */
    public Deque<Pair<Location, Location>> moves;

    public PendingMove(EntityPlayer player, MMState state, ItemMatterManipulator.ManipulatorTier tier) {
        super(player, state, tier);
    }

    /**
     * Pairs each position of A..B with its place relative to C. Incompatible coordinates, or ones
     * outside the player's world, leave no moves, so the move finishes at once.
     */
    public void initMoves() {
        moves = new ArrayDeque<>();
        Location a = state.config.coordA, b = state.config.coordB, c = state.config.coordC;
        if (!Location.areCompatible(a, b, c) || !a.isInWorld(player.field_70170_p)) return;
        BoundingBoxIterator iterator = new BoundingBoxIterator(a, MMUtils.getRegionDeltas(a, b));
        while (iterator.hasNext()) {
            Vector3i voxel = iterator.next();
            moves.addFirst(Pair.of(
                new Location(a.worldId, voxel.x, voxel.y, voxel.z),
                new Location(c.worldId, c.x + voxel.x - a.x, c.y + voxel.y - a.y, c.z + voxel.z - a.z)));
        }
    }

    public boolean isInSourceRegion(int x, int y, int z) {
        Location a = state.config.coordA, b = state.config.coordB;
        return x >= Math.min(a.x, b.x) && x <= Math.max(a.x, b.x) && y >= Math.min(a.y, b.y)
            && y <= Math.max(a.y, b.y) && z >= Math.min(a.z, b.z) && z <= Math.max(a.z, b.z);
    }

    /**
     * Blocks that need a neighbour to stand: torches on their wall, doors on their floor.
     */
    public static boolean isAttached(World world, int x, int y, int z) {
        Block block = world.func_147439_a(x, y, z);
        return block instanceof BlockTorch || block instanceof BlockDoor;
    }

    /**
     * Whether the block at s could stand at d: the upper half of a two-part block needs its lower
     * half below it, an attached block needs its support, anything else stands anywhere.
     */
    public static boolean canStayAt(World world, Location s, Location d, Block block) {
        int[] otherHalf = getOtherHalf(world, s.x, s.y, s.z);
        if (otherHalf != null && otherHalf[1] < 0) {
            return world.func_147439_a(d.x, d.y - 1, d.z) == block;
        }
        return !isAttached(world, s.x, s.y, s.z) || block.func_149742_c(world, d.x, d.y, d.z);
    }

    /**
     * Parts that hang on a neighbour need that neighbour at the destination too.
     */
    public static boolean hasMultipartSupport(World world, Location s, Location d) {
        MultipartAnalysisResult mp = MultipartAnalysisResult.analyze(world.func_147438_o(s.x, s.y, s.z));
        return mp == null || mp.hasSupport(world, d.x, d.y, d.z);
    }

    /**
     * The offset to the other half of a two-part block, or null for a whole block.
     */
    public static int[] getOtherHalf(World world, int x, int y, int z) {
        if (!(world.func_147439_a(x, y, z) instanceof BlockDoor)) return null;
        return (world.func_72805_g(x, y, z) & 8) != 0 ? new int[] { 0, -1, 0 } : new int[] { 0, 1, 0 };
    }

    /**
     * Puts the source block (as read into source), its meta and its tile's data at the
     * destination, which the caller has cleared, and leaves air at the source without drops. False when the destination refused
     * the block; the source then stays.
     */
    public static boolean moveBlock(PendingMove move, World world, Location s, BlockSpec source, Location d,
        BlockSpec target) {
        Block block = source.getBlock();
        int meta = source.getBlockMeta();
        TileEntity tile = world.func_147438_o(s.x, s.y, s.z);
        NBTTagCompound data = null;
        if (tile != null) {
            data = new NBTTagCompound();
            tile.func_145841_b(data);
        }

        if (!world.func_147465_d(d.x, d.y, d.z, block, meta, 2)) return false;

        world.func_147475_p(s.x, s.y, s.z);
        world.func_147465_d(s.x, s.y, s.z, Blocks.field_150350_a, 0, 2);

        TileEntity moved = world.func_147438_o(d.x, d.y, d.z);
        if (data != null && moved != null) {
            moved.func_145839_a(data);
            world.func_147455_a(d.x, d.y, d.z, moved);
        }
        world.func_147459_d(d.x, d.y, d.z, block);
        world.func_147459_d(s.x, s.y, s.z, Blocks.field_150350_a);
        return true;
    }
}
