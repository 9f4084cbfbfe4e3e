/*
 * Finds blocks inside the box between coordA and coordB that match the replace whitelist and
 * queues a replacement for each. Each replacement is drawn from replaceWith by a generator seeded
 * from the config. The constructor does the validation and leaves deltas null when the setup is
 * unusable; the state machine reads this to finish at once. Voxels are handled one per step, and
 * air is skipped unless air is whitelisted.
 */
package com.talvoza.matter_manipulator.common.building.fsm;

import com.gtnewhorizon.structurelib.util.XSTR;
import com.talvoza.matter_manipulator.common.building.BlockSpec;
import com.talvoza.matter_manipulator.common.building.ImmutableBlockSpec;
import com.talvoza.matter_manipulator.common.building.InteropConstants;
import com.talvoza.matter_manipulator.common.building.PendingBlock;
import com.talvoza.matter_manipulator.common.items.manipulator.ItemMatterManipulator;
import com.talvoza.matter_manipulator.common.items.manipulator.Location;
import com.talvoza.matter_manipulator.common.items.manipulator.MMState;
import com.talvoza.matter_manipulator.common.utils.MMUtils;
import com.talvoza.matter_manipulator.common.utils.Mods;
import com.talvoza.matter_manipulator.common.utils.scheduler.FSM;
import com.talvoza.matter_manipulator.common.utils.voxels.BoundingBoxIterator;

import java.util.Iterator;
import java.util.List;

import net.minecraft.world.World;

import org.joml.Vector3i;

public class FSMExchangeAnalyzer extends FSM<FSMExchangeAnalyzer.State, FSMExchangeAnalyzer> {

    public final MMState state;
    public final World world;
    public final List<PendingBlock> blocks;

    protected XSTR rng;
    protected Vector3i deltas;
    /**
     * True when the whitelist contains air, which turns off both air shortcuts in processVoxel.
     */
    protected boolean replacingAir;
    /**
     * Scratch spec overwritten for every voxel, so no new spec is allocated per voxel.
     */
    protected BlockSpec existing;

    protected Iterator<Vector3i> voxelIterator;

    public FSMExchangeAnalyzer(
        MMState state,
        World world,
        List<PendingBlock> blocks
    ) {
        super(State.CHECK_VALIDITY, State.FINISH);
        this.state = state;
        this.world = world;
        this.blocks = blocks;

        // deltas stays null if the coordinates are incompatible, coordA is outside the world, or
        // the whitelist is missing or empty; invalidConfiguration then sends the machine straight
        // to FINISH.
        if (
            !Location.areCompatible(state.config.coordA, state.config.coordB) ||
                    !state.config.coordA.isInWorld(world)
        ) {
            return;
        }

        if (state.config.replaceWhitelist == null || state.config.replaceWhitelist.specs.isEmpty()) {
            return;
        }

        this.deltas = MMUtils.getRegionDeltas(state.config.coordA, state.config.coordB);
        this.replacingAir = state.config.replaceWhitelist.contains(BlockSpec.air());
        this.existing = new BlockSpec();
    }

    public enum State {
        CHECK_VALIDITY,
        INIT_RANDOM,
        INIT_VOXELS,
        PROCESS_VOXEL,
        FINISH;

        public static class NAMES {
            public static final String CHECK_VALIDITY = "CHECK_VALIDITY";
            public static final String INIT_RANDOM = "INIT_RANDOM";
            public static final String INIT_VOXELS = "INIT_VOXELS";
            public static final String PROCESS_VOXEL = "PROCESS_VOXEL";
            public static final String FINISH = "FINISH";
        }
    }

    @FSM.Transition(from = "CHECK_VALIDITY", to = "FINISH")
    protected boolean invalidConfiguration() {
        return this.deltas == null;
    }

    @FSM.Transition(from = "CHECK_VALIDITY", to = "INIT_RANDOM")
    protected boolean validConfiguration() {
        return this.deltas != null;
    }

    @FSM.Event("INIT_RANDOM")
    protected boolean initRandom() {
        // Setup RNG with determinate seed
        this.rng = new XSTR(state.config.hashCode());
        return true;
    }

    @FSM.Transition(from = "INIT_RANDOM", to = "INIT_VOXELS")
    protected boolean randomInitialized() {
        return this.rng != null;
    }

    @FSM.Event("INIT_VOXELS")
    protected boolean initVoxels() {
        // Visits every voxel of the box starting at coordA and spanning the deltas from
        // getRegionDeltas.
        this.voxelIterator = new BoundingBoxIterator(state.config.coordA, deltas);
        return true;
    }

    @FSM.Transition(from = "INIT_VOXELS", to = "PROCESS_VOXEL")
    protected boolean voxelsInitialized() {
        return this.voxelIterator != null;
    }

    @FSM.Event("PROCESS_VOXEL")
    protected boolean processVoxel() {
        // One voxel per call; the FINISH transition fires once the iterator is empty.
        if (!voxelIterator.hasNext()) {
            return true;
        }

        Vector3i voxel = voxelIterator.next();

        int x = voxel.x;
        int y = voxel.y;
        int z = voxel.z;

        // No need to check air if we dont intend to replace air
        if (!replacingAir && world.func_147437_c(x, y, z)) {
            return true;
        }

        // Reuse the pooled BlockSpec to avoid allocating memory
        BlockSpec.fromBlock(existing, world, x, y, z);


        // The spec-level test also skips cells that BlockSpec.fromBlock records as air.
        if (!replacingAir && existing.isAir()) {
            return true;
        }

        // Folds any AE cable at the voxel into the scratch spec, so whitelist entries for cables
        // can match it.
        if (Mods.AppliedEnergistics2.isModLoaded()) {
            MMUtils.getAECable(existing, world, x, y, z);
        }

        if (!state.config.replaceWhitelist.containsEquivalent(existing)) {
            return true;
        }

        // A replacement is drawn only for matching voxels, so the picks follow the order of
        // matched voxels from the seeded generator.
        ImmutableBlockSpec replacement = state.config.replaceWith.get(rng);
        ImmutableBlockSpec block = replacement;
        // AE cable replacements are placed as the cable-bus block, and the chosen cable is applied
        // afterwards via placingAECable.
        if (state.hasCap(ItemMatterManipulator.ALLOW_CABLES) && Mods.AppliedEnergistics2.isModLoaded()
                && MMUtils.isAECable(replacement)) {
            block = InteropConstants.AE_BLOCK_CABLE.toSpec();
        }
        // Create new block
        PendingBlock rep = block.instantiate(world, x, y, z);
        // The new block is analyzed against the tile currently at the voxel and then migrated
        // before it is queued.
        rep.analyze(world.func_147438_o(x, y, z), -1);
        rep.migrate();
        if (state.hasCap(ItemMatterManipulator.ALLOW_CABLES) && Mods.AppliedEnergistics2.isModLoaded()
                && MMUtils.isAECable(replacement)) {
            state.placingAECable(rep, replacement);
        }
        blocks.add(rep);
        return true;
    }

    @FSM.Transition(from = "PROCESS_VOXEL", to = "FINISH")
    protected boolean voxelsComplete() {
        return !voxelIterator.hasNext();
    }
}
