/*
 * Turns the configured cable route into pending blocks. After checking the two coordinates, it
 * builds a voxel path from coordA through the cable corners to coordB, computes GT connection
 * masks along it when needed, and emits one pending block per distinct voxel, one voxel per step.
 * With no cable configured the route is cleared: existing AE cables are stripped and every other
 * voxel becomes air. Otherwise an AE, OpenComputers or GT cable is placed, depending on which mod
 * the configured item belongs to. The static helpers build the individual AE and GT cable blocks
 * and merge in any tile data already at the voxel.
 */
package com.talvoza.matter_manipulator.common.building.fsm;

import appeng.api.implementations.parts.IPartCable;
import appeng.api.parts.IPart;
import appeng.api.parts.IPartItem;

import com.talvoza.matter_manipulator.asm.Optional;
import com.talvoza.matter_manipulator.common.building.AEAnalysisResult;
import com.talvoza.matter_manipulator.common.building.AEPartData;
import com.talvoza.matter_manipulator.common.building.BlockSpec;
import com.talvoza.matter_manipulator.common.building.GTAnalysisResult;
import com.talvoza.matter_manipulator.common.building.ImmutableBlockSpec;
import com.talvoza.matter_manipulator.common.building.InteropConstants;
import com.talvoza.matter_manipulator.common.building.PendingBlock;
import com.talvoza.matter_manipulator.common.items.manipulator.Location;
import com.talvoza.matter_manipulator.common.items.manipulator.MMState;
import com.talvoza.matter_manipulator.common.utils.MMUtils;
import com.talvoza.matter_manipulator.common.utils.Mods;
import com.talvoza.matter_manipulator.common.utils.scheduler.FSM;

import gregtech.common.blocks.BlockMachines;

import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import net.minecraft.block.Block;
import net.minecraft.item.Item;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.world.World;
import net.minecraftforge.common.util.ForgeDirection;

import org.joml.Vector3i;

public class FSMCableAnalyzer extends FSM<FSMCableAnalyzer.State, FSMCableAnalyzer> {

    public final MMState state;
    public final World world;
    public final List<PendingBlock> blocks;

    /**
     * Reusable spec filled by MMUtils.getAECable when no cable is configured; it is only created
     * in that case.
     */
    protected BlockSpec pooled;
    /**
     * Stays null when no cable is configured, so isGTCable, which tests with instanceof, is false
     * for it.
     */
    protected Block block;

    protected List<Vector3i> path;
    protected Iterator<Vector3i> voxelIterator;

    /**
     * Per-voxel direction bitmask built from each voxel's path neighbours; only built on the GT
     * route.
     */
    protected Object2IntOpenHashMap<Vector3i> connections;

    @Optional("gregtech_nh")
    static protected ImmutableBlockSpec LASER_MIRROR_SPEC;

    public FSMCableAnalyzer(
        MMState state,
        World world,
        List<PendingBlock> blocks
    ) {
        super(State.CHECK_VALIDITY, State.FINISH);
        this.state = state;
        this.world = world;
        this.blocks = blocks;
    }

    public enum State {
        CHECK_VALIDITY,
        INIT_PATH,
        BUILD_CONNECTIONS,
        INIT_VOXELS,
        PROCESS_VOXEL,
        FINISH;

        public static class NAMES {
            public static final String CHECK_VALIDITY = "CHECK_VALIDITY";
            public static final String INIT_PATH = "INIT_PATH";
            public static final String BUILD_CONNECTIONS = "BUILD_CONNECTIONS";
            public static final String INIT_VOXELS = "INIT_VOXELS";
            public static final String PROCESS_VOXEL = "PROCESS_VOXEL";
            public static final String FINISH = "FINISH";
        }
    }

    @FSM.Transition(from = "CHECK_VALIDITY", to = "FINISH")
    protected boolean invalidCoordinates() {
        // The two CHECK_VALIDITY transitions are exact complements, so exactly one fires; bad
        // coordinates end the machine with nothing added.
        return
                !Location.areCompatible(state.config.coordA, state.config.coordB) ||
                        !state.config.coordA.isInWorld(world);
    }

    @FSM.Transition(from = "CHECK_VALIDITY", to = "INIT_PATH")
    protected boolean validCoordinates() {
        return
                Location.areCompatible(state.config.coordA, state.config.coordB) &&
                        state.config.coordA.isInWorld(world);
    }

    @FSM.Event("INIT_PATH")
    protected boolean initPath() {
        if (state.config.cables == null) {
            pooled = new BlockSpec();
        } else {
            block = Block.func_149634_a(state.config.cables.getItem());
        }
        // Expands coordA, the configured corners and coordB into a voxel path; buildConnections
        // merges repeated voxels and initVoxels drops them.
        List<Vector3i> points = MMState.getCablePoints(
                state.config.coordA.toVec(),
                state.config.cableCorners,
                state.config.coordB.toVec()
        );
        path = MMState.getCablePath(points);
        return true;
    }

    @FSM.Transition(from = "INIT_PATH", to = "BUILD_CONNECTIONS")
    protected boolean needsConnections() {
        // GT cables need connection masks, so this route detours through BUILD_CONNECTIONS; the
        // sibling transition is its exact complement.
        return Mods.GregTech.isModLoaded() && isGTCable(block);
    }

    @FSM.Transition(from = "INIT_PATH", to = "INIT_VOXELS")
    protected boolean doesNotNeedConnections() {
        return !Mods.GregTech.isModLoaded() || !isGTCable(block);
    }

    @FSM.Event("BUILD_CONNECTIONS")
    protected boolean buildConnections() {
        connections = new Object2IntOpenHashMap<>();
        // Each voxel ORs in the direction flag toward its previous and next path entries (j = i-1
        // and i+1, bounds-checked). Because getOrDefault keeps flags already stored for that
        // voxel, a voxel that appears twice on the path collects the flags from both visits. On a
        // straight run, the middle voxel gets flags for both neighbours, while each end gets one.
        for (int i = 0; i < path.size(); i++) {
            Vector3i voxel = path.get(i);
            int flags = connections.getOrDefault(voxel, 0);
            for (int j = i - 1; j <= i + 1; j += 2) {
                if (j < 0 || j >= path.size()) continue;
                ForgeDirection dir = MMState.getAxisDirection(voxel, path.get(j));
                // Neighbours for which getAxisDirection yields UNKNOWN add no flag.
                if (dir == ForgeDirection.UNKNOWN) continue;
                flags |= dir.flag;
            }
            connections.put(voxel, flags);
        }
        // Laser pipes also get hatches at the first and last path voxels; these are passed the
        // connection map and the output list.
        if (MMState.isLaserPipe(state.config.cables)) {
            state.addCableHatch(
                    world,
                    path.get(0),
                    state.config.cableHatchA,
                    connections,
                    blocks
            );
            state.addCableHatch(
                    world,
                    path.get(path.size() - 1),
                    state.config.cableHatchB,
                    connections,
                    blocks
            );
        }
        return true;
    }

    @FSM.Transition(from = "BUILD_CONNECTIONS", to = "INIT_VOXELS")
    protected boolean connectionsBuilt() {
        return connections != null;
    }

    @FSM.Event("INIT_VOXELS")
    protected boolean initVoxels() {
        // Copying into a LinkedHashSet drops repeated voxels but keeps path order, so each voxel
        // yields at most one pending block.
        this.voxelIterator = new LinkedHashSet<Vector3i>(this.path).iterator();
        return true;
    }

    @FSM.Transition(from = "INIT_VOXELS", to = "PROCESS_VOXEL")
    protected boolean voxelsInitialized() {
        return voxelIterator != null;
    }

    @FSM.Event("PROCESS_VOXEL")
    protected boolean processVoxel() {
        // One voxel per call; the FINISH transition fires once the iterator is empty.
        if (!voxelIterator.hasNext()) {
            return true;
        }
        Vector3i voxel = voxelIterator.next();

        // With no cable configured, an AE cable found at the voxel becomes a cable-bus block. It
        // is analyzed from the existing tile and then passed to clearAECable. Anything else at the
        // voxel becomes air.
        if (state.config.cables == null) {
            if (Mods.AppliedEnergistics2.isModLoaded() && MMUtils.getAECable(pooled, world, voxel.x, voxel.y, voxel.z)) {
                PendingBlock pendingBlock = InteropConstants.AE_BLOCK_CABLE.toSpec().instantiate(world, voxel.x, voxel.y, voxel.z);
                pendingBlock.analyze(world.func_147438_o(voxel.x, voxel.y, voxel.z), -1);
                state.clearAECable(pendingBlock);
                blocks.add(pendingBlock);
                return true;
            }

            blocks.add(BlockSpec.AIR.instantiate(world, voxel.x, voxel.y, voxel.z));
        } else if (Mods.AppliedEnergistics2.isModLoaded() && isAECable(state.config.cables)) {
            PendingBlock cable = getAECable(voxel, world, state.config.cables);
            if (cable != null) blocks.add(cable);
        } else if (Mods.OpenComputers.isModLoaded() && isOCCable(block)) {
            blocks.add(getOCCable(voxel, world, state.config.cables));
        } else if (Mods.GregTech.isModLoaded() && isGTCable(block)) {
            // The mask stored by buildConnections is narrowed to a byte for the GT connection
            // field.
            byte mConnections = (byte) connections.getInt(voxel);
            PendingBlock cable = getGTCable(voxel, mConnections, state.config.cableColour, world, state.config.cables);
            blocks.add(cable);
        }

        return true;
    }

    @FSM.Transition(from = "PROCESS_VOXEL", to = "FINISH")
    protected boolean voxelsComplete() {
        return !voxelIterator.hasNext();
    }

    @Optional("appliedenergistics2")
    public static boolean isAECable(ImmutableBlockSpec spec) {
        return spec.getItem() instanceof IPartItem;
    }

    @Optional("appliedenergistics2")
    public static PendingBlock getAECable(Vector3i voxel, World world, ImmutableBlockSpec cableSpec) {
        Item item = cableSpec.getItem();
        // Returns null, so nothing is added, if the item isn't a part item or its part isn't a
        // cable.
        if (!(item instanceof IPartItem)) return null;
        IPartItem partItem = (IPartItem) item;
        IPart part = partItem.createPartFromItemStack(cableSpec.toStack(1));
        if (!(part instanceof IPartCable)) return null;
        IPartCable cable = (IPartCable) part;
        int x = voxel.x;
        int y = voxel.y;
        int z = voxel.z;
        AEAnalysisResult ae;
        // If an AE cable bus already occupies the voxel, its analysis is reused so existing data
        // carries into the new block; otherwise a fresh result is started.
        if (InteropConstants.AE_BLOCK_CABLE.matches(world.func_147439_a(x, y, z), 0)) {
            ae = AEAnalysisResult.analyze(world.func_147438_o(voxel.x, voxel.y, voxel.z));
        } else {
            ae = new AEAnalysisResult();
        }
        // Seven slots, one per ForgeDirection ordinal including UNKNOWN. The cable goes in the
        // UNKNOWN slot, and the bus colour follows the cable's colour.
        if (ae.mAEParts == null) ae.mAEParts = new AEPartData[7];
        ae.mAEParts[ForgeDirection.UNKNOWN.ordinal()] = new AEPartData(cable);
        ae.mAEColour = cable.getCableColor();
        PendingBlock pendingBlock = cableSpec.instantiate(world, x, y, z);
        pendingBlock.ae = ae;
        return pendingBlock;
    }

    @Optional("OpenComputers")
    public static boolean isOCCable(Block block) {
        return InteropConstants.OC_CABLE.matches(block, 0);
    }

    @Optional("OpenComputers")
    public static PendingBlock getOCCable(Vector3i voxel, World world, ImmutableBlockSpec spec) {
        return spec.instantiate(world, voxel.x, voxel.y, voxel.z);
    }

    @Optional("gregtech_nh")
    public static boolean isGTCable(Block block) {
        return block instanceof BlockMachines;
    }

    @Optional("gregtech_nh")
    public static PendingBlock getGTCable(Vector3i voxel, byte connections, byte colour, World world, ImmutableBlockSpec spec) {
        // Resolved once and cached in the static field.
        if (LASER_MIRROR_SPEC == null) {
            LASER_MIRROR_SPEC = MMState.getLaserMirrorSpec();
        }
        TileEntity te = world.func_147438_o(voxel.x, voxel.y, voxel.z);
        // Starts from the analysis of any tile already at the voxel so its state is kept, or from
        // an empty result when that analysis is null.
        GTAnalysisResult gt = GTAnalysisResult.analyze(te);
        if (gt == null) {
            gt = new GTAnalysisResult();
        }
        gt.mGTColour = colour;
        // Merge the computed connections into any existing mask
        gt.mConnections |= connections;
        // Laser pipes use a mirror block at turns
        spec = MMState.isLaserPipe(spec) && MMState.isTurn(connections) ? LASER_MIRROR_SPEC : spec;
        PendingBlock pendingBlock = spec.instantiate(world, voxel.x, voxel.y, voxel.z);
        pendingBlock.gt = gt;
        return pendingBlock;
    }
}
