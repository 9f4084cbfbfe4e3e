/*
 * Finishes the smart copy of one placed copy after its blocks were transformed and shifted: each
 * block gets its own P2PInfo records, whose destSide is the source side turned with the copy, so
 * FSMBuild finds the P2P output where the copy put it. One block per PROCESS_BLOCK event.
 */
package com.talvoza.matter_manipulator.common.building.fsm;

import com.talvoza.matter_manipulator.common.building.PendingBlock;
import com.talvoza.matter_manipulator.common.building.SmartCopyIntegration;
import com.talvoza.matter_manipulator.common.items.manipulator.MMState;
import com.talvoza.matter_manipulator.common.utils.scheduler.FSM;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.world.World;

import org.joml.Vector3i;

public class FSMSmartCopyPostAnalyzer extends FSM<FSMSmartCopyPostAnalyzer.State, FSMSmartCopyPostAnalyzer> {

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

    public final World world;
    public final MMState state;
    public final List<PendingBlock> blocks;
    /**
     * This copy's offset from the first copy; zero for the first.
     */
    public final Vector3i offset;

    protected Iterator<PendingBlock> blockIterator;

    public FSMSmartCopyPostAnalyzer(World world, MMState state, List<PendingBlock> blocks, Vector3i offset) {
        super(State.INIT_BLOCK_ITERATOR, State.FINISH);
        this.world = world;
        this.state = state;
        this.blocks = blocks;
        this.offset = offset;
    }

    @Event(State.NAMES.INIT_BLOCK_ITERATOR)
    protected boolean initBlockIterator() {
        blockIterator = blocks.iterator();
        return true;
    }

    @Transition(from = State.NAMES.INIT_BLOCK_ITERATOR, to = State.NAMES.PROCESS_BLOCK)
    protected boolean blockIteratorInitialized() {
        return blockIterator != null;
    }

    @Event(State.NAMES.PROCESS_BLOCK)
    protected boolean processBlock() {
        if (!blockIterator.hasNext()) {
            return true;
        }

        PendingBlock block = blockIterator.next();
        if (block.smartCopy == null || block.smartCopy.p2pActions == null) {
            return true;
        }

        // Clones of one base block share its record, so each copy gets records of its own.
        List<SmartCopyIntegration.P2PInfo> infos = new ArrayList<>();
        for (SmartCopyIntegration.P2PInfo info : block.smartCopy.p2pActions) {
            SmartCopyIntegration.P2PInfo copy = info.copy();
            copy.destSide = state.config.transform == null ? info.srcSide : state.config.transform.apply(info.srcSide);
            infos.add(copy);
        }
        block.smartCopy = new SmartCopyIntegration(block.smartCopy.action, infos);
        return true;
    }

    @Transition(from = State.NAMES.PROCESS_BLOCK, to = State.NAMES.FINISH)
    protected boolean blocksComplete() {
        return !blockIterator.hasNext();
    }
}
