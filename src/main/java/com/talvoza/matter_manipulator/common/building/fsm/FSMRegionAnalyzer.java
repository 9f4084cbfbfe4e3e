/*
 * Reads the box between coordA and coordB into pending blocks, one voxel per PROCESS_VOXEL event.
 * Air is skipped, and each block is stored relative to coordA, so a caller can shift the whole
 * region to its destination. With checkTiles, each block's tile is analysed as well.
 */
package com.talvoza.matter_manipulator.common.building.fsm;

import com.talvoza.matter_manipulator.common.building.PendingBlock;
import com.talvoza.matter_manipulator.common.items.manipulator.Location;
import com.talvoza.matter_manipulator.common.utils.MMUtils;
import com.talvoza.matter_manipulator.common.utils.scheduler.FSM;
import com.talvoza.matter_manipulator.common.utils.voxels.BoundingBoxIterator;

import java.util.Iterator;
import java.util.List;

import net.minecraft.world.World;

import org.joml.Vector3i;

public class FSMRegionAnalyzer extends FSM<FSMRegionAnalyzer.State, FSMRegionAnalyzer> {

    public enum State {

        INIT_VOXELS,
        PROCESS_VOXEL,
        FINISH;

        public static class NAMES {

            public static final String INIT_VOXELS = "INIT_VOXELS";
            public static final String PROCESS_VOXEL = "PROCESS_VOXEL";
            public static final String FINISH = "FINISH";
        }
    }

    public final World world;
    public final Location coordA, coordB;
    public final boolean checkTiles;
    public final List<PendingBlock> blocks;
    /**
     * The offset from coordA to coordB, which is also the region's extent on each axis.
     */
    public final Vector3i deltas;

    protected Iterator<Vector3i> voxelIterator;

    public FSMRegionAnalyzer(World world, Location coordA, Location coordB, boolean checkTiles, List<PendingBlock> blocks) {
        super(State.INIT_VOXELS, State.FINISH);
        this.world = world;
        this.coordA = coordA;
        this.coordB = coordB;
        this.checkTiles = checkTiles;
        this.blocks = blocks;
        this.deltas = MMUtils.getRegionDeltas(coordA, coordB);
    }

    @Event(State.NAMES.INIT_VOXELS)
    protected boolean initVoxels() {
        voxelIterator = new BoundingBoxIterator(coordA, deltas);
        return true;
    }

    @Transition(from = State.NAMES.INIT_VOXELS, to = State.NAMES.PROCESS_VOXEL)
    protected boolean voxelsInitialized() {
        return voxelIterator != null;
    }

    @Event(State.NAMES.PROCESS_VOXEL)
    protected boolean processVoxel() {
        if (!voxelIterator.hasNext()) {
            return true;
        }

        Vector3i voxel = voxelIterator.next();

        if (world.func_147437_c(voxel.x, voxel.y, voxel.z)) {
            return true;
        }

        PendingBlock block = PendingBlock.fromBlock(world, voxel.x, voxel.y, voxel.z);
        if (checkTiles) {
            block.analyze(world.func_147438_o(voxel.x, voxel.y, voxel.z), -1);
        }
        block.x -= coordA.x;
        block.y -= coordA.y;
        block.z -= coordA.z;
        blocks.add(block);
        return true;
    }

    @Transition(from = State.NAMES.PROCESS_VOXEL, to = State.NAMES.FINISH)
    protected boolean voxelsComplete() {
        return !voxelIterator.hasNext();
    }
}
