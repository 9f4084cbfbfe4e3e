/*
 * The shape of the analyzers that visit a list of pending blocks once each: one block per
 * PROCESS_BLOCK event, finishing when the list is done. Subclasses say what a visit does.
 */
package com.talvoza.matter_manipulator.common.building.fsm;

import com.talvoza.matter_manipulator.common.building.PendingBlock;
import com.talvoza.matter_manipulator.common.utils.scheduler.FSM;

import java.util.Iterator;
import java.util.List;

public abstract class FSMBlockListAnalyzer<T extends FSMBlockListAnalyzer<T>> extends FSM<FSMBlockListAnalyzer.State, T> {

    public enum State {

        INIT_BLOCK_ITERATOR,
        PROCESS_BLOCK,
        FINISH;

        public static class NAMES {

            public static final String INIT_BLOCK_ITERATOR = "INIT_BLOCK_ITERATOR";
            public static final String PROCESS_BLOCK = "PROCESS_BLOCK";
            public static final String FINISH = "FINISH";
        }
    }

    /**
     * Visited in the list's own iteration order, each block once.
     */
    public final List<PendingBlock> blocks;

    protected Iterator<PendingBlock> blockIterator;

    protected FSMBlockListAnalyzer(List<PendingBlock> blocks) {
        super(State.INIT_BLOCK_ITERATOR, State.FINISH);
        this.blocks = blocks;
    }

    protected abstract void processBlock(PendingBlock block);

    @Event(State.NAMES.INIT_BLOCK_ITERATOR)
    protected boolean initBlockIterator() {
        // Each run of this event makes a fresh iterator, so the walk always starts from the list's
        // first block.
        blockIterator = blocks.iterator();
        return true;
    }

    @Transition(from = State.NAMES.INIT_BLOCK_ITERATOR, to = State.NAMES.PROCESS_BLOCK)
    protected boolean blockIteratorInitialized() {
        return blockIterator != null;
    }

    @Event(State.NAMES.PROCESS_BLOCK)
    protected boolean processNextBlock() {
        // The guard lets the event run again after the last block, or on an empty list, without
        // calling next on an exhausted iterator.
        if (blockIterator.hasNext()) {
            processBlock(blockIterator.next());
        }
        return true;
    }

    @Transition(from = State.NAMES.PROCESS_BLOCK, to = State.NAMES.FINISH)
    protected boolean blocksComplete() {
        // An empty list reaches FINISH without any processBlock call.
        return !blockIterator.hasNext();
    }
}
