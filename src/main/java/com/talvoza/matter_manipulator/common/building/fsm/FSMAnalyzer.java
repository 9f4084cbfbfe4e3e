/*
 * Drives a full build analysis as a scheduled state machine. It starts a mode-specific child
 * analyzer that fills the shared blocks list and waits for it to finish. It then walks the list
 * one block per step, counting in-range blocks and giving them sort keys, removes the out-of-range
 * ones, and sorts the list by sort key as a second scheduled child. Errors from either child are
 * caught by a handler registered with the scheduler and rethrown from the matching wait state. The
 * scheduling hooks attach that handler and carry both children along whenever this machine is
 * scheduled or unscheduled.
 */
package com.talvoza.matter_manipulator.common.building.fsm;

import com.talvoza.matter_manipulator.common.building.PendingBlock;
import com.talvoza.matter_manipulator.common.items.manipulator.ItemMatterManipulator;
import com.talvoza.matter_manipulator.common.items.manipulator.Location;
import com.talvoza.matter_manipulator.common.items.manipulator.MMState;
import com.talvoza.matter_manipulator.common.utils.scheduler.FSM;
import com.talvoza.matter_manipulator.common.utils.scheduler.FSMSort;
import com.talvoza.matter_manipulator.common.utils.scheduler.ISchedulable;
import com.talvoza.matter_manipulator.common.utils.scheduler.WorkScheduler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.BiPredicate;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.MathHelper;
import net.minecraft.world.World;

public class FSMAnalyzer extends FSM<FSMAnalyzer.State, FSMAnalyzer> {

    public final MMState state;
    public final EntityPlayer player;
    public final World world;
    public final ItemMatterManipulator.ManipulatorTier tier;
    /**
     * Shared output list: each child analyzer is built with this same list and appends to it, then
     * PROCESS_BLOCK, FILTER_BLOCKS and the sort all work on it in place.
     */
    public final List<PendingBlock> blocks = new ArrayList<>();

    protected ISchedulable analyzer;
    /**
     * Set by handleChildError for either child; both WAIT_FOR_* events rethrow it, so one field
     * serves the analyzer and the sort.
     */
    protected Throwable childError;

    protected ISchedulable sort;

    protected Iterator<PendingBlock> blockIterator;
    /**
     * Count of in-range blocks seen in PROCESS_BLOCK; compared with blocks.size() to tell whether
     * any were skipped and whether filtering has finished.
     */
    protected int totalBlocks;
    protected Location playerLocation;
    private final BiPredicate<ISchedulable, Throwable> childErrorHandler = this::handleChildError;

    public FSMAnalyzer(
        EntityPlayer player,
        MMState state,
        World world,
        ItemMatterManipulator.ManipulatorTier tier
    ) {
        super(State.INIT_ANALYZER, State.FINISH);
        this.state = state;
        this.player = player;
        this.world = world;
        this.tier = tier;
    }

    /**
     * Claims errors only from this machine's own analyzer or sort, storing the exception and
     * returning true; errors from any other work return false and are left alone.
     */
    protected boolean handleChildError(ISchedulable child, Throwable ex) {
        if (child == analyzer || child == sort) {
            this.childError = ex;
            return true;
        }
        return false;
    }

    public enum State {
        INIT_ANALYZER,
        WAIT_FOR_ANALYZER,
        PREPARE_PROCESS,
        PROCESS_BLOCK,
        FILTER_BLOCKS,
        INIT_SORT,
        WAIT_FOR_SORT,
        COMPLETE,
        FINISH;

        public static class NAMES {
            public static final String INIT_ANALYZER = "INIT_ANALYZER";
            public static final String WAIT_FOR_ANALYZER = "WAIT_FOR_ANALYZER";
            public static final String PREPARE_PROCESS = "PREPARE_PROCESS";
            public static final String PROCESS_BLOCK = "PROCESS_BLOCK";
            public static final String FILTER_BLOCKS = "FILTER_BLOCKS";
            public static final String INIT_SORT = "INIT_SORT";
            public static final String WAIT_FOR_SORT = "WAIT_FOR_SORT";
            public static final String COMPLETE = "COMPLETE";
            public static final String FINISH = "FINISH";
        }
    }


    @FSM.Event("INIT_ANALYZER")
    protected boolean initAnalyzer() {
        // Every child gets the same state, world and blocks list, so whichever mode is chosen its
        // results land in blocks.
        switch (state.config.placeMode) {
        case COPYING:
        case MOVING:
            analyzer = new FSMAnalysisAnalyzer(state, world, blocks);
            break;
        case GEOMETRY:
            analyzer = new FSMGeomAnalyzer(state, world, blocks);
            break;
        case EXCHANGING:
            analyzer = new FSMExchangeAnalyzer(state, world, blocks);
            break;
        case CABLES:
            analyzer = new FSMCableAnalyzer(state, world, blocks);
            break;
        }
        getScheduler().scheduleWork(analyzer);
        return true;
    }

    @FSM.Event("WAIT_FOR_ANALYZER")
    protected boolean propagateAnalyzerError() throws Throwable {
        if (childError != null) {
            throw childError;
        }
        return false;
    }

    @FSM.Transition(from = "INIT_ANALYZER", to = "WAIT_FOR_ANALYZER")
    protected boolean analyzerInitialized() {
        return analyzer != null;
    }

    @FSM.Transition(from = "WAIT_FOR_ANALYZER", to = "PREPARE_PROCESS")
    protected boolean analyzerComplete() {
        // Waits until the scheduled child reports no remaining work.
        return !analyzer.hasWork();
    }

    @FSM.Event("PREPARE_PROCESS")
    protected boolean prepareForProcess() {
        this.blockIterator = this.blocks.iterator();
        // The player location is captured once here, so every range check in PROCESS_BLOCK and
        // FILTER_BLOCKS measures from the same point even if the player moves during analysis.
        this.playerLocation = new Location(player.func_130014_f_(),
                MathHelper.func_76128_c(player.field_70165_t),
                MathHelper.func_76128_c(player.field_70163_u),
                MathHelper.func_76128_c(player.field_70161_v));
        return true;
    }

    @FSM.Transition(from = "PREPARE_PROCESS", to = "PROCESS_BLOCK")
    protected boolean preparedForProcess() {
        return blockIterator != null && playerLocation != null;
    }

    @FSM.Event("PROCESS_BLOCK")
    protected boolean processBlock() {
        // Handles at most one block per call; once nothing is left, the transition to
        // FILTER_BLOCKS fires.
        if (!blockIterator.hasNext()) {
            return true;
        }

        PendingBlock block = blockIterator.next();
        // Out-of-range blocks are neither counted nor given a sort key; FILTER_BLOCKS removes them
        // later.
        if (isOutOfRange(block)) {
            return true;
        }

        ++this.totalBlocks;
        block.generateSortKey();
        return true;
    }

    protected boolean isOutOfRange(PendingBlock block) {
        int maxRange = tier.maxRange;
        // A maxRange of -1 means no limit. Squared distance is compared to the squared range to
        // avoid a square root: maxRange 32 gives 1024, so a block at squared distance 1025 is out
        // of range.
        if (maxRange == -1) {
            return false;
        }

        return
                block.distanceTo2(playerLocation) > maxRange * maxRange;
    }

    @FSM.Transition(from = "PROCESS_BLOCK", to = "FILTER_BLOCKS")
    protected boolean blocksProcessed() {
        return !blockIterator.hasNext();
    }

    @FSM.Event("FILTER_BLOCKS")
    protected boolean filterBlocks() {
        // Only filter when some blocks were skipped as out of range
        if (totalBlocks == blocks.size()) {
            return true;
        }

        // Uses the same squared-range test as isOutOfRange. The -1 case never reaches this line,
        // because then nothing is skipped and totalBlocks already equals the list size.
        int maxRange = tier.maxRange;
        blocks.removeIf(block -> block.distanceTo2(playerLocation) > maxRange * maxRange);
        return true;
    }

    @FSM.Transition(from = "FILTER_BLOCKS", to = "INIT_SORT")
    protected boolean blocksFiltered() {
        // After removal the list holds exactly the counted blocks. For example, 10 blocks with 3
        // out of range gives totalBlocks 7 and 7 left, so this holds whether or not filtering ran.
        return totalBlocks == blocks.size();
    }

    @FSM.Event("INIT_SORT")
    protected boolean initSort() {
        // Orders blocks by the sortKey each remaining block received in PROCESS_BLOCK; the sort
        // runs as separate scheduled work and is awaited in WAIT_FOR_SORT.
        this.sort = new FSMSort<PendingBlock>(this.blocks, (l, r) -> l.sortKey.compareTo(r.sortKey));
        getScheduler().scheduleWork(sort);
        return true;
    }

    @FSM.Transition(from = "INIT_SORT", to = "WAIT_FOR_SORT")
    protected boolean sortInitialized() {
        return sort != null;
    }

    @FSM.Event("WAIT_FOR_SORT")
    protected boolean propagateSortError() throws Throwable {
        if (childError != null) {
            throw childError;
        }
        return false;
    }

    @FSM.Transition(from = "WAIT_FOR_SORT", to = "COMPLETE")
    protected boolean completed() {
        return !sort.hasWork();
    }

    @FSM.Event("COMPLETE")
    protected boolean complete() {
        return true;
    }

    @FSM.Transition(from = "COMPLETE", to = "FINISH")
    protected boolean finished() {
        return true;
    }

    @Override
    public void onScheduled(WorkScheduler scheduler) {
        super.onScheduled(scheduler);
        // A finished machine or a null scheduler registers nothing. Otherwise the error handler is
        // attached and any child that still has work is rescheduled, so analysis resumes where it
        // stopped after being unscheduled.
        if (scheduler == null || !hasWork()) {
            return;
        }

        scheduler.addErrorHandler(childErrorHandler);
        if (analyzer != null && analyzer.hasWork()) {
            scheduler.scheduleWork(analyzer);
        }

        if (sort != null && sort.hasWork()) {
            scheduler.scheduleWork(sort);
        }
    }

    @Override
    public void onUnscheduled() {
        // Mirrors onScheduled: detaches the error handler and unschedules both children so they
        // stop with this machine.
        WorkScheduler scheduler = getScheduler();
        if (scheduler != null) {
            scheduler.removeErrorHandler(childErrorHandler);
        }

        unscheduleChild(analyzer);
        unscheduleChild(sort);
    }
}
