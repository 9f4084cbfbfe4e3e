/*
 * Finishes the smart copy of one placed copy after its blocks were transformed and shifted: each
 * block gets its own P2PInfo records, whose destSide is the source side turned with the copy, so
 * FSMBuild finds the P2P output where the copy put it.
 */
package com.talvoza.matter_manipulator.common.building.fsm;

import com.talvoza.matter_manipulator.common.building.PendingBlock;
import com.talvoza.matter_manipulator.common.building.SmartCopyIntegration;
import com.talvoza.matter_manipulator.common.items.manipulator.MMState;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.World;

import org.joml.Vector3i;

public class FSMSmartCopyPostAnalyzer extends FSMBlockListAnalyzer<FSMSmartCopyPostAnalyzer> {

    public final World world;
    public final MMState state;
    /**
     * This copy's offset from the first copy; zero for the first.
     */
    public final Vector3i offset;

    public FSMSmartCopyPostAnalyzer(World world, MMState state, List<PendingBlock> blocks, Vector3i offset) {
        super(blocks);
        this.world = world;
        this.state = state;
        this.offset = offset;
    }

    @Override
    protected void processBlock(PendingBlock block) {
        if (block.smartCopy == null || block.smartCopy.p2pActions == null) {
            return;
        }

        // Clones of one base block share its record, so each copy gets records of its own.
        List<SmartCopyIntegration.P2PInfo> infos = new ArrayList<>();
        for (SmartCopyIntegration.P2PInfo info : block.smartCopy.p2pActions) {
            SmartCopyIntegration.P2PInfo copy = info.copy();
            copy.destSide = state.config.transform == null ? info.srcSide : state.config.transform.apply(info.srcSide);
            infos.add(copy);
        }
        block.smartCopy = new SmartCopyIntegration(block.smartCopy.action, infos);
    }
}
