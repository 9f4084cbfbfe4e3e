/*
 * Turns the configured shape between coordA, coordB and (for a cylinder) coordC into a list of
 * PendingBlock entries, one voxel per PROCESS_VOXEL event. It first checks the coordinates, then
 * seeds a random source from the config's hash code. Next it builds a shape iterator and lets each
 * voxel pick a spec from corners, edges, faces or volumes. When the iterator runs out, a second
 * pass walks the filled list and swaps specs on sphere and cylinder shells. Both passes draw from
 * the same rng in sequence, and the second pass asks the exhausted voxelIterator for geometry, so
 * the order of states matters.
 */
package com.talvoza.matter_manipulator.common.building.fsm;

import com.gtnewhorizon.structurelib.util.XSTR;
import com.talvoza.matter_manipulator.common.building.BlockSpec;
import com.talvoza.matter_manipulator.common.building.ImmutableBlockSpec;
import com.talvoza.matter_manipulator.common.building.PendingBlock;
import com.talvoza.matter_manipulator.common.items.manipulator.Location;
import com.talvoza.matter_manipulator.common.items.manipulator.MMState;
import com.talvoza.matter_manipulator.common.utils.scheduler.FSM;
import com.talvoza.matter_manipulator.common.utils.voxels.CubeIterator;
import com.talvoza.matter_manipulator.common.utils.voxels.CylinderIterator;
import com.talvoza.matter_manipulator.common.utils.voxels.LineIterator;
import com.talvoza.matter_manipulator.common.utils.voxels.SphereIterator;

import java.util.Iterator;
import java.util.List;

import net.minecraft.world.World;

import org.joml.Vector3i;

public class FSMGeomAnalyzer extends FSM<FSMGeomAnalyzer.State, FSMGeomAnalyzer> {

    public enum State {

        CHECK_VALIDITY,
        INIT_RANDOM,
        INIT_VOXELS,
        PROCESS_VOXEL,
        INIT_BLOCK_ITERATOR,
        PROCESS_BLOCK,
        FINISH;

        public static class NAMES {

            public static final String CHECK_VALIDITY = "CHECK_VALIDITY";
            public static final String INIT_RANDOM = "INIT_RANDOM";
            public static final String INIT_VOXELS = "INIT_VOXELS";
            public static final String PROCESS_VOXEL = "PROCESS_VOXEL";
            public static final String INIT_BLOCK_ITERATOR = "INIT_BLOCK_ITERATOR";
            public static final String PROCESS_BLOCK = "PROCESS_BLOCK";
            public static final String FINISH = "FINISH";
        }
    }

    public final MMState state;
    public final World world;
    /**
     * Output list owned by the caller: PROCESS_VOXEL appends to it and PROCESS_BLOCK only
     * reassigns spec on existing entries, so its size is fixed once the second pass starts.
     */
    public final List<PendingBlock> blocks;

    public FSMGeomAnalyzer(MMState state, World world, List<PendingBlock> blocks) {
        super(State.CHECK_VALIDITY, State.FINISH);
        this.state = state;
        this.world = world;
        this.blocks = blocks;
    }

    /**
     * Shared by both passes; every get(rng) call advances it, so inserting or removing a pick
     * shifts every later choice.
     */
    protected XSTR rng;
    protected Iterator<Vector3i> voxelIterator;
    protected Iterator<PendingBlock> blockIterator;

    /* transitions of states */

    @Transition(from = State.NAMES.CHECK_VALIDITY, to = State.NAMES.FINISH)
    protected boolean invalidCoordinates() {
        // A and B must be compatible and A must be in the world; shapes that require C also need A
        // and C to be compatible. Any failure sends the machine straight to FINISH with the list
        // untouched.
        if (
            !Location.areCompatible(state.config.coordA, state.config.coordB) ||
            !state.config.coordA.isInWorld(world)
        ) {
            return true;
        } else if (
            state.config.shape.requiresC()
            &&
            (
                !Location.areCompatible(state.config.coordA, state.config.coordC) ||
                !state.config.coordA.isInWorld(world))
        ) {
            return true;
        }
        return false;
    }

    @Transition(from = State.NAMES.CHECK_VALIDITY, to = State.NAMES.INIT_RANDOM)
    protected boolean validCoordinates() {
        // Defined as the exact negation of invalidCoordinates, so exactly one of the two
        // CHECK_VALIDITY transitions can fire.
        return !invalidCoordinates();
    }

    @Event(State.NAMES.INIT_RANDOM)
    protected boolean initRandom() {
        // The seed comes from the config's hash code, so the picks depend only on that value and
        // the voxel order.
        rng = new XSTR(state.config.hashCode());
        return true;
    }

    @Transition(from = State.NAMES.INIT_RANDOM, to = State.NAMES.INIT_VOXELS)
    protected boolean randomInitialized() {
        return rng != null;
    }

    @Event(State.NAMES.INIT_VOXELS)
    protected boolean initVoxels() {
        int x1 = state.config.coordA.x, y1 = state.config.coordA.y, z1 = state.config.coordA.z;
        int x2 = state.config.coordB.x, y2 = state.config.coordB.y, z2 = state.config.coordB.z;

        // Cube and sphere take a normalized box; the line keeps the raw endpoints so it runs from
        // A to B, and the cylinder uses the three points directly.
        int minX = Math.min(x1, x2), minY = Math.min(y1, y2), minZ = Math.min(z1, z2);
        int maxX = Math.max(x1, x2), maxY = Math.max(y1, y2), maxZ = Math.max(z1, z2);

        Iterator<Vector3i> iterator;

        switch (state.config.shape) {
            case LINE -> {
                iterator = new LineIterator(x1, y1, z1, x2, y2, z2);
            }
            case CUBE -> {
                iterator = new CubeIterator(minX, minY, minZ, maxX, maxY, maxZ);
            }
            case SPHERE -> {
                iterator = new SphereIterator(minX, minY, minZ, maxX, maxY, maxZ);
            }
            case CYLINDER -> {
                iterator = new CylinderIterator(
                    state.config.coordA.toVec(),
                    state.config.coordB.toVec(),
                    state.config.coordC.toVec()
                );
            }
            // Reached only if shape holds a constant that this switch does not list.
            default -> throw new IncompatibleClassChangeError();
        }
        voxelIterator = iterator;
        return true;
    }

    @Transition(from = State.NAMES.INIT_VOXELS, to = State.NAMES.PROCESS_VOXEL)
    protected boolean voxelsInitialized() {
        return voxelIterator != null;
    }

    @Event(State.NAMES.PROCESS_VOXEL)
    protected boolean processVoxel() {
        // An exhausted iterator does nothing here; voxelsComplete then moves on to the block pass.
        if (!voxelIterator.hasNext()) {
            return true;
        }
		Vector3i voxel = voxelIterator.next();

        // A line uses only the edges list and sets no orders.
        if (voxelIterator instanceof LineIterator) {
            blocks.add(state.config.edges.get(rng).instantiate(
                state.config.coordA.worldId,
                voxel.x, voxel.y, voxel.z
            ));
        }

        else if (voxelIterator instanceof CubeIterator) {
            CubeIterator cube = (CubeIterator) voxelIterator;
            int insideCount = cube.getInsideCount(voxel);
            // insideCount selects the spec list, and the same count becomes both orders. For
            // example, a count of 2 picks faces and calls setOrders(2, 2). A count outside 0..3
            // gives air.
            ImmutableBlockSpec spec = switch (insideCount) {
                case 0 -> state.config.corners.get(rng);
                case 1 -> state.config.edges.get(rng);
                case 2 -> state.config.faces.get(rng);
                case 3 -> state.config.volumes.get(rng);
                default -> BlockSpec.AIR;
            };
            blocks.add(spec.instantiate(state.config.coordA.worldId, voxel.x, voxel.y, voxel.z)
                .setOrders(insideCount, insideCount)
            );
        }

        else if (voxelIterator instanceof SphereIterator) {
            SphereIterator sphere = (SphereIterator) voxelIterator;
            int order = sphere.getOrder(voxel);
            // Every sphere voxel starts as a volume spec; the shell is changed to faces later in
            // processBlock.
            ImmutableBlockSpec spec = state.config.volumes.get(rng);
            blocks.add(spec.instantiate(state.config.coordA.worldId, voxel.x, voxel.y, voxel.z)
                .setOrders(order, order)
            );
        }

        else if (voxelIterator instanceof CylinderIterator) {
            CylinderIterator cylinder = (CylinderIterator) voxelIterator;
            int order = cylinder.getOrder(voxel);
            ImmutableBlockSpec spec = state.config.volumes.get(rng);
            // The cylinder order is mapped to a pair of opposite orders: 2 gives (2, 0), 1 gives
            // (1, 1) and anything else gives (0, 2). The spec is always volumes here, and
            // processBlock replaces it for orders 0 and 1.
            blocks.add(spec.instantiate(state.config.coordA.worldId, voxel.x, voxel.y, voxel.z)
                .setOrders((order == 2) ? 2 : (order == 1) ? 1 : 0, (order == 2) ? 0 : (order == 1) ? 1 : 2)
            );
        }

        return true;
    }

    @Transition(from = State.NAMES.PROCESS_VOXEL, to = State.NAMES.INIT_BLOCK_ITERATOR)
    protected boolean voxelsComplete() {
        return !voxelIterator.hasNext();
    }

    @Event(State.NAMES.INIT_BLOCK_ITERATOR)
    protected boolean initBlockIterator() {
		// Iterates the list that PROCESS_VOXEL just filled. Only spec fields change, so the
		// iterator is not invalidated.
		blockIterator = blocks.iterator();
        return true;
    }

    @Transition(from = State.NAMES.INIT_BLOCK_ITERATOR, to = State.NAMES.PROCESS_BLOCK)
    protected boolean initializedBlockIterator() {
        return blockIterator != null;
    }

    @Event(State.NAMES.PROCESS_BLOCK)
    protected boolean processBlock() {
        if (!blockIterator.hasNext()) {
            return true;
        }

        PendingBlock block = blockIterator.next();

        Vector3i voxel = new Vector3i(block.x, block.y, block.z);

        // voxelIterator is exhausted by now but still answers getOrder. Sphere blocks with order 0
        // switch from volumes to faces; all others keep their spec.
        if (voxelIterator instanceof SphereIterator) {
            SphereIterator sphere = (SphereIterator) voxelIterator;
            int order = sphere.getOrder(voxel);
            if (order == 0) {
                block.spec = state.config.faces.get(rng);
            }
        }

        else if (voxelIterator instanceof CylinderIterator) {
            CylinderIterator cylinder = (CylinderIterator) voxelIterator;
            int order = cylinder.getOrder(voxel);
            // For cylinders, order 0 becomes faces and order 1 becomes edges. The null default
            // leaves other orders with the volume spec from the first pass.
            ImmutableBlockSpec spec = switch (order) {
                case 0 -> state.config.faces.get(rng);
                case 1 -> state.config.edges.get(rng);
                default -> null;
            };
            if (spec != null) {
                block.spec = spec;
            }
        }

        return true;
    }

    @Transition(from = State.NAMES.PROCESS_BLOCK, to = State.NAMES.FINISH)
    protected boolean blocksComplete() {
        // Reaching FINISH here leaves the caller's list fully populated and finalized.
        return !blockIterator.hasNext();
    }
}
