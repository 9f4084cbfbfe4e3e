/*
 * Runs the analysis that fills and positions a list of PendingBlocks, as a state machine stepped
 * by the work scheduler. It checks the configured coordinates, then schedules an FSMRegionAnalyzer
 * to fill the shared block list. Outside copy mode it shifts every block by coordC and finishes.
 * In copy mode it runs an FSMSmartCopyApplyAnalyzer, transforms and shifts blocks one per step,
 * and runs an FSMSmartCopyPostAnalyzer over the result; with an array span it repeats that post
 * step for each span offset, appending shifted clones to the list. Child analyzers share this
 * machine's scheduler, and their errors are captured by a handler and rethrown from the matching
 * WAIT state.
 */
package com.talvoza.matter_manipulator.common.building.fsm;

import com.talvoza.matter_manipulator.common.building.PendingBlock;
import com.talvoza.matter_manipulator.common.items.manipulator.Location;
import com.talvoza.matter_manipulator.common.items.manipulator.MMState;
import com.talvoza.matter_manipulator.common.items.manipulator.Transform;
import com.talvoza.matter_manipulator.common.utils.scheduler.FSM;
import com.talvoza.matter_manipulator.common.utils.scheduler.ISchedulable;
import com.talvoza.matter_manipulator.common.utils.scheduler.WorkScheduler;
import com.talvoza.matter_manipulator.common.utils.voxels.ArraySpanOffsetIterator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.function.BiPredicate;

import net.minecraft.world.World;

import org.joml.Vector3i;

public class FSMAnalysisAnalyzer extends FSM<FSMAnalysisAnalyzer.State, FSMAnalysisAnalyzer> {

    public final World world;
    public final MMState state;
    /**
     * Shared with the child analyzers and changed in place. The region analyzer fills it,
     * coordinates are rewritten in NON_COPY or PROCESS_BLOCK, and span copies are appended during
     * PROCESS_SPAN.
     */
    public final List<PendingBlock> blocks;

    public enum State {
        CHECK_VALIDITY,
        INIT_REGION,
        WAIT_REGION,
        INIT_BLOCK_ITERATOR,
        SELECT_MODE,
        NON_COPY,
        INIT_SMART_COPY,
        WAIT_SMART_COPY,
        PROCESS_BLOCK,
        INIT_SPAN,
        ADVANCE_SPAN,
        PROCESS_SPAN,
        INIT_BASE_POST,
        WAIT_BASE_POST,
        COMPLETE_BASE,
        INIT_SPAN_POST,
        WAIT_SPAN_POST,
        COMPLETE_SPAN,
        FINISH;

        // Compile-time state names for use in the FSM annotations
        public static class NAMES {
            public final static String
                CHECK_VALIDITY = "CHECK_VALIDITY",
                INIT_REGION = "INIT_REGION",
                WAIT_REGION = "WAIT_REGION",
                INIT_BLOCK_ITERATOR = "INIT_BLOCK_ITERATOR",
                SELECT_MODE = "SELECT_MODE",
                NON_COPY = "NON_COPY",
                INIT_SMART_COPY = "INIT_SMART_COPY",
                WAIT_SMART_COPY = "WAIT_SMART_COPY",
                PROCESS_BLOCK = "PROCESS_BLOCK",
                INIT_SPAN = "INIT_SPAN",
                ADVANCE_SPAN = "ADVANCE_SPAN",
                PROCESS_SPAN = "PROCESS_SPAN",
                INIT_BASE_POST = "INIT_BASE_POST",
                WAIT_BASE_POST = "WAIT_BASE_POST",
                COMPLETE_BASE = "COMPLETE_BASE",
                INIT_SPAN_POST = "INIT_SPAN_POST",
                WAIT_SPAN_POST = "WAIT_SPAN_POST",
                COMPLETE_SPAN = "COMPLETE_SPAN",
                FINISH = "FINISH";
        }
    }

    /**
     * Held in a field so the same object is passed to addErrorHandler and removeErrorHandler; two
     * separate method references need not compare equal.
     */
    private final BiPredicate<ISchedulable, Throwable> childErrorHandler = this::handleChildError;

    public FSMAnalysisAnalyzer(MMState state, World world, List<PendingBlock> blocks) {
        super(State.CHECK_VALIDITY, State.FINISH);
        this.world = world;
        this.state = state;
        this.blocks = blocks;
    }

    /**
     * Each child is null until its INIT state creates it. The same references decide which errors
     * belong to this machine and what is rescheduled or unscheduled.
     */
    protected FSMRegionAnalyzer regionAnalyzer;
    protected FSMSmartCopyApplyAnalyzer smartCopyApplyAnalyzer;
    protected FSMSmartCopyPostAnalyzer smartCopyPostAnalyzer;

    protected Iterator<PendingBlock> blockIterator;

    /**
     * Span state is set up in INIT_SPAN and rebuilt for every offset in ADVANCE_SPAN, and used
     * only when state.config.arraySpan is non-null.
     */
    protected Iterator<Vector3i> spanOffsetIterator;
    protected ListIterator<PendingBlock> spanBlockIterator;
    protected List<PendingBlock> baseBlocks;
    protected List<PendingBlock> blocksSpan;
    protected Vector3i spanOffset;

    /**
     * Written by the scheduler's error handler and read only in WAIT states, where it is rethrown.
     */
    protected Throwable childError;

    /**
     * Claims an error only when the failing schedulable is one of this machine's three children,
     * and returns false for any other so it is not consumed here.
     */
    protected boolean handleChildError(ISchedulable child, Throwable err) {
        boolean isManaged = (child == regionAnalyzer
            || child == smartCopyApplyAnalyzer
            || child == smartCopyPostAnalyzer);
        if (!isManaged) return false;
        childError = err;
        return true;
    }

    /**
     * Called from every WAIT event, so a child failure surfaces as this machine's own failure at
     * its next step.
     */
    protected boolean propagateChildError() throws Throwable {
        if (childError != null) throw childError;
        return false;
    }

    /**
     * Incompatible coordinates or a coordA outside the world send the machine straight to FINISH,
     * with the block list untouched.
     */
    @Transition(from = State.NAMES.CHECK_VALIDITY, to = State.NAMES.FINISH)
    protected boolean invalidCoordinates() {
        Location coordA = state.config.coordA;
        return !Location.areCompatible(coordA, state.config.coordB, state.config.coordC) || !(coordA.isInWorld(world));
    }

    @Transition(from = State.NAMES.CHECK_VALIDITY, to = State.NAMES.INIT_REGION)
    protected boolean validCoordinates() {
        return !invalidCoordinates();
    }

    @Event(State.NAMES.INIT_REGION)
    protected boolean initRegionAnalyzer() {
        // Tile entities are checked only in copy mode, the only mode whose later states copy block
        // data.
        boolean checkTiles = (state.config.placeMode == MMState.PlaceMode.COPYING);
        regionAnalyzer = new FSMRegionAnalyzer(world, state.config.coordA, state.config.coordB, checkTiles, blocks);
        getScheduler().scheduleWork(regionAnalyzer);
        return true;
    }

    @Transition(from = State.NAMES.INIT_REGION, to = State.NAMES.WAIT_REGION)
    protected boolean regionStarted() {
        return regionAnalyzer != null;
    }

    @Event(State.NAMES.WAIT_REGION)
    protected boolean propagateRegionError() throws Throwable {
        return propagateChildError();
    }

    @Transition(from = State.NAMES.WAIT_REGION, to = State.NAMES.INIT_BLOCK_ITERATOR)
    protected boolean regionComplete() {
        return !regionAnalyzer.hasWork();
    }

    @Event(State.NAMES.INIT_BLOCK_ITERATOR)
    protected boolean initBlockIterator() {
        blockIterator = blocks.iterator();
        return true;
    }

    @Transition(from = State.NAMES.INIT_BLOCK_ITERATOR, to = State.NAMES.SELECT_MODE)
    protected boolean blockIteratorInitialized() {
        return blockIterator != null;
    }

    @Transition(from = State.NAMES.SELECT_MODE, to = State.NAMES.INIT_SMART_COPY)
    protected boolean isCopyMode() {
        return state.config.placeMode == MMState.PlaceMode.COPYING;
    }

    @Transition(from = State.NAMES.SELECT_MODE, to = State.NAMES.NON_COPY)
    protected boolean isNotCopyMode() {
        return state.config.placeMode != MMState.PlaceMode.COPYING;
    }

    /**
     * Outside copy mode no transform is applied, only the destination shift: with coordC =
     * (10,0,-5), a block at (1,2,3) becomes (11,2,-2).
     */
    @Event(State.NAMES.NON_COPY)
    protected boolean applyDestinationOffset() {
        Location coordC = state.config.coordC;
        blocks.forEach(b -> { b.x += coordC.x; b.y += coordC.y; b.z += coordC.z; });
        return true;
    }

    @Transition(from = State.NAMES.NON_COPY, to = State.NAMES.FINISH)
    protected boolean nonCopyComplete() {
        return true;
    }

    @Event(State.NAMES.INIT_SMART_COPY)
    protected boolean initSmartCopyAnalyzer() {
        smartCopyApplyAnalyzer =
            new FSMSmartCopyApplyAnalyzer(
                world,
                state,
                blocks
            );
        getScheduler().scheduleWork(smartCopyApplyAnalyzer);
        return true;
    }

    @Transition(from = State.NAMES.INIT_SMART_COPY, to = State.NAMES.WAIT_SMART_COPY)
    protected boolean smartCopyStarted() {
        return smartCopyApplyAnalyzer != null;
    }

    @Event(State.NAMES.WAIT_SMART_COPY)
    protected boolean propagateSmartCopyError() throws Throwable {
        return propagateChildError();
    }

    @Transition(from = State.NAMES.WAIT_SMART_COPY, to = State.NAMES.PROCESS_BLOCK)
    protected boolean smartCopyComplete() {
        return !smartCopyApplyAnalyzer.hasWork();
    }

    @Event(State.NAMES.PROCESS_BLOCK)
    protected boolean processBlock() {
        if(!blockIterator.hasNext()) return true;

        PendingBlock block = blockIterator.next();

        Transform transform = state.config.transform;
        if(transform != null) {
            // Paired with uncacheRotation in COMPLETE_BASE or COMPLETE_SPAN. Both finishing paths
            // release it, and it is requested again for every block.
            transform.cacheRotation();

            // Rotation acts on the block's coordinates before the coordC shift, so the destination
            // offset itself is never rotated. block.transform(transform) then adjusts the block's
            // own data.
            Vector3i v = transform.apply(block.toVec());
            block.x = v.x;
            block.y = v.y;
            block.z = v.z;
            block.transform(transform);
        }

        Location coordC = state.config.coordC;
        block.x += coordC.x;
        block.y += coordC.y;
        block.z += coordC.z;

        return true;
    }

    @Transition(from = State.NAMES.PROCESS_BLOCK, to = State.NAMES.INIT_BASE_POST)
    protected boolean baseBlocksCompleteWithoutSpan() {
        return state.config.arraySpan == null && !blockIterator.hasNext();
    }

    @Transition(from = State.NAMES.PROCESS_BLOCK, to = State.NAMES.INIT_SPAN)
    protected boolean baseBlocksCompleteWithSpan() {
        return state.config.arraySpan != null && !blockIterator.hasNext();
    }

    @Event(State.NAMES.INIT_BASE_POST)
    protected boolean initBasePostAnalyzer() {
        smartCopyPostAnalyzer =
            new FSMSmartCopyPostAnalyzer(
                world,
                state,
                blocks,
                new Vector3i()
            );
        getScheduler().scheduleWork(smartCopyPostAnalyzer);
        return true;
    }

    @Transition(from = State.NAMES.INIT_BASE_POST, to = State.NAMES.WAIT_BASE_POST)
    protected boolean basePostStarted() {
        return smartCopyPostAnalyzer != null;
    }

    @Event(State.NAMES.WAIT_BASE_POST)
    protected boolean propagateBasePostError() throws Throwable {
        return propagateChildError();
    }

    @Transition(from = State.NAMES.WAIT_BASE_POST, to = State.NAMES.COMPLETE_BASE)
    protected boolean basePostComplete() {
        return !smartCopyPostAnalyzer.hasWork();
    }

    @Event(State.NAMES.COMPLETE_BASE)
    protected boolean completeBaseCopy() {
        if(state.config.transform != null) {
            state.config.transform.uncacheRotation();
        }
        return true;
    }

    @Transition(from = State.NAMES.COMPLETE_BASE, to = State.NAMES.FINISH)
    protected boolean baseCopyFinalized() {
        return true;
    }

    @Event(State.NAMES.INIT_SPAN)
    protected boolean initSpan() {
        spanOffsetIterator = new ArraySpanOffsetIterator(state.config.arraySpan, regionAnalyzer.deltas);
        // A snapshot, so clones appended to blocks during PROCESS_SPAN are never iterated as
        // sources for later spans.
        baseBlocks = new ArrayList<>(blocks);
        return true;
    }

    @Transition(from = State.NAMES.INIT_SPAN, to = State.NAMES.ADVANCE_SPAN)
    protected boolean spanInitialized() {
        return spanOffsetIterator != null;
    }

    @Event(State.NAMES.ADVANCE_SPAN)
    protected boolean advanceSpan() {
        smartCopyPostAnalyzer = null;
        // A null offset from the iterator ends the loop: spansComplete then routes to
        // COMPLETE_SPAN.
        spanOffset = spanOffsetIterator.next();
        spanBlockIterator = baseBlocks.listIterator();
        blocksSpan = new ArrayList<>();

        // The offset is rotated like the blocks, so repeated copies follow the transformed
        // orientation.
        if(spanOffset != null && state.config.transform != null) {
            spanOffset = state.config.transform.apply(spanOffset);
        }

        return true;
    }

    @Transition(from = State.NAMES.ADVANCE_SPAN, to = State.NAMES.COMPLETE_SPAN)
    protected boolean spansComplete() {
        return spanOffset == null;
    }

    @Transition(from = State.NAMES.ADVANCE_SPAN, to = State.NAMES.PROCESS_SPAN)
    protected boolean spanAdvanced() {
        return spanOffset != null;
    }

    @Event(State.NAMES.PROCESS_SPAN)
    protected boolean processSpanBlock() {
        if(!spanBlockIterator.hasNext()) return true;

        PendingBlock pBlock = spanBlockIterator.next();

        if(new Vector3i().equals(spanOffset)) {
            spanBlockIterator.set(pBlock.clone());
        } else {
            // For offset (5,0,0) a base block at (11,2,-2) yields a clone at (16,2,-2), appended
            // to blocks and also collected into this span's list.
            PendingBlock copy = pBlock.clone();
            copy.x += spanOffset.x;
            copy.y += spanOffset.y;
            copy.z += spanOffset.z;

            blocks.add(copy);
            pBlock = copy;
        }

        blocksSpan.add(pBlock);

        return true;
    }

    @Transition(from = State.NAMES.PROCESS_SPAN, to = State.NAMES.INIT_SPAN_POST)
    protected boolean spanBlocksComplete() {
        // The null check keeps the guard false before ADVANCE_SPAN has created an iterator.
        return spanBlockIterator != null && !spanBlockIterator.hasNext();
    }

    @Event(State.NAMES.INIT_SPAN_POST)
    protected boolean initSpanPostAnalyzer() {
        // Analyzes only this span's blocks, with its (possibly rotated) offset.
        smartCopyPostAnalyzer =
            new FSMSmartCopyPostAnalyzer(
                world,
                state,
                blocksSpan,
                spanOffset
            );
        getScheduler().scheduleWork(smartCopyPostAnalyzer);
        return true;
    }

    @Transition(from = State.NAMES.INIT_SPAN_POST, to = State.NAMES.WAIT_SPAN_POST)
    protected boolean spanPostStarted() {
        return smartCopyPostAnalyzer != null;
    }

    @Event(State.NAMES.WAIT_SPAN_POST)
    protected boolean propagateSpanPostError() throws Throwable {
        return propagateChildError();
    }

    @Transition(from = State.NAMES.WAIT_SPAN_POST, to = State.NAMES.ADVANCE_SPAN)
    protected boolean spanPostComplete() {
        return !smartCopyPostAnalyzer.hasWork();
    }

    @Event(State.NAMES.COMPLETE_SPAN)
    protected boolean completeSpan() {
        if(state.config.transform != null) {
            state.config.transform.uncacheRotation();
        }
        return true;
    }

    @Transition(from = State.NAMES.COMPLETE_SPAN, to = State.NAMES.FINISH)
    protected boolean spanCopyFinalized() {
        return true;
    }

    @Override
    public void onScheduled(WorkScheduler scheduler) {
        super.onScheduled(scheduler);
        if(scheduler == null) return;
        if(!hasWork()) return;

        scheduler.addErrorHandler(childErrorHandler);

        if(regionAnalyzer != null && regionAnalyzer.hasWork()) {
            scheduler.scheduleWork(regionAnalyzer);
        }
        if(smartCopyApplyAnalyzer != null && smartCopyApplyAnalyzer.hasWork()) {
            scheduler.scheduleWork(smartCopyApplyAnalyzer);
        }
        if(smartCopyPostAnalyzer != null && smartCopyPostAnalyzer.hasWork()) {
            scheduler.scheduleWork(smartCopyPostAnalyzer);
        }
    }

    @Override
    public void onUnscheduled() {
        WorkScheduler scheduler = getScheduler();
        if(scheduler != null) {
            scheduler.removeErrorHandler(childErrorHandler);
        }
        unscheduleChild(regionAnalyzer);
        unscheduleChild(smartCopyApplyAnalyzer);
        unscheduleChild(smartCopyPostAnalyzer);
    }

}
