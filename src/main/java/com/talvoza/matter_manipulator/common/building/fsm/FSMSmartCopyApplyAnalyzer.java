/*
 * Records the smart copy of each AE interface in a copied region before it is transformed: the
 * interface's record in the copy becomes a P2P output on a new frequency, and the block keeps a
 * P2PInfo naming the source interface, which FSMBuild later turns into the P2P input. Blocks
 * without interfaces are left as they are.
 */
package com.talvoza.matter_manipulator.common.building.fsm;

import appeng.api.parts.IPart;
import appeng.api.parts.IPartItem;
import appeng.parts.misc.PartInterface;
import appeng.parts.p2p.PartP2PTunnel;

import com.talvoza.matter_manipulator.common.building.AEPartData;
import com.talvoza.matter_manipulator.common.building.InteropConstants;
import com.talvoza.matter_manipulator.common.building.PendingBlock;
import com.talvoza.matter_manipulator.common.building.PortableItemStack;
import com.talvoza.matter_manipulator.common.building.SmartCopyIntegration;
import com.talvoza.matter_manipulator.common.items.manipulator.MMState;
import com.talvoza.matter_manipulator.common.utils.Mods;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.item.ItemStack;
import net.minecraft.world.World;
import net.minecraftforge.common.util.ForgeDirection;

public class FSMSmartCopyApplyAnalyzer extends FSMBlockListAnalyzer<FSMSmartCopyApplyAnalyzer> {

    public final World world;
    public final MMState state;
    /**
     * The blocks are still relative to coordA, as FSMRegionAnalyzer left them.
     */
    public FSMSmartCopyApplyAnalyzer(World world, MMState state, List<PendingBlock> blocks) {
        super(blocks);
        this.world = world;
        this.state = state;
    }

    @Override
    protected void processBlock(PendingBlock block) {
        if (!Mods.AppliedEnergistics2.isModLoaded() || block.ae == null || block.ae.mAEParts == null) {
            return;
        }

        List<SmartCopyIntegration.P2PInfo> infos = new ArrayList<>();
        for (ForgeDirection side : ForgeDirection.VALID_DIRECTIONS) {
            AEPartData data = block.ae.mAEParts[side.ordinal()];
            if (data == null || !(createPart(data.getPartStack()) instanceof PartInterface)) continue;

            ItemStack p2pStack = InteropConstants.AE_PART_P2P_INTERFACE.toStack(1);
            if (!(createPart(p2pStack) instanceof PartP2PTunnel<?> tunnel)) continue;
            tunnel.output = true;
            tunnel.setFrequency(world.field_73012_v.nextLong());

            SmartCopyIntegration.P2PInfo info = new SmartCopyIntegration.P2PInfo();
            info.srcX = block.x + state.config.coordA.x;
            info.srcY = block.y + state.config.coordA.y;
            info.srcZ = block.z + state.config.coordA.z;
            info.srcSide = side;
            info.freq = tunnel.getFrequency();
            info.sourcePart = data.mPart;
            info.p2pItem = new PortableItemStack(p2pStack);
            infos.add(info);

            // The copy's P2P keeps the interface's settings; the source's P2P gets them when it is
            // converted.
            AEPartData output = new AEPartData(tunnel);
            output.mSettings = data.mSettings;
            block.ae.mAEParts[side.ordinal()] = output;
        }

        if (!infos.isEmpty()) {
            block.smartCopy = new SmartCopyIntegration(SmartCopyIntegration.SmartCopyAction.INTERFACE_TO_P2P, infos);
        }
    }

    private static IPart createPart(ItemStack stack) {
        return stack != null && stack.func_77973_b() instanceof IPartItem item ? item.createPartFromItemStack(stack) : null;
    }
}
