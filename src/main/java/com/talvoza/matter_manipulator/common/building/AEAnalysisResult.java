/*
 * The record of an AE cable bus: the part on each side and the cable in the middle (slot UNKNOWN),
 * and the bus's colour. Applying it removes parts that differ, pays for and adds the missing ones,
 * and gives each its recorded settings.
 */
package com.talvoza.matter_manipulator.common.building;

import appeng.api.implementations.tiles.ISegmentedInventory;
import appeng.api.parts.IPart;
import appeng.api.parts.IPartHost;
import appeng.api.parts.PartItemStack;
import appeng.api.util.AEColor;

import com.gtnewhorizon.gtnhlib.chat.customcomponents.ChatComponentItemName;
import com.talvoza.matter_manipulator.asm.Optional;
import com.talvoza.matter_manipulator.common.items.manipulator.Transform;
import com.talvoza.matter_manipulator.common.utils.BigItemStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.inventory.IInventory;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.ChatComponentTranslation;
import net.minecraftforge.common.util.ForgeDirection;

public class AEAnalysisResult implements BlockAnalyzer.ITileAnalysisIntegration {

    /**
     * Indexed by ForgeDirection ordinal; UNKNOWN holds the cable.
     */
    public AEPartData[] mAEParts;
    public AEColor mAEColour;

    /**
     * Null when the tile is no part host.
     */
    @Optional("appliedenergistics2")
    public static AEAnalysisResult analyze(TileEntity tile) {
        // A tile that is not an IPartHost gives null, so a caller can take null to mean there is
        // nothing AE to record.
        if (!(tile instanceof IPartHost host)) return null;
        AEAnalysisResult result = new AEAnalysisResult();
        // There are seven slots because ForgeDirection.values() includes UNKNOWN along with the
        // six sides. A side with no part stays null, and apply reads null as "this side should be
        // empty".
        result.mAEParts = new AEPartData[7];
        for (ForgeDirection side : ForgeDirection.values()) {
            IPart part = host.getPart(side);
            if (part != null) result.mAEParts[side.ordinal()] = new AEPartData(part);
        }
        return result;
    }

    /**
     * Takes a part off its host and gives its item to the player, with the contents of its
     * inventories when giveContents is set.
     */
    @Optional("appliedenergistics2")
    public static void removePart(AbstractBuildable buildable, IPartHost host, ForgeDirection side, boolean giveContents) {
        IPart part = host.getPart(side);
        if (part == null) return;
        // The items only join the buildable's pending queue, and this happens before the part is
        // taken off. They reach the player when actuallyGivePlayerStuff runs.
        for (ItemStack stack : takeParts(part, giveContents)) buildable.givePlayerItems(stack);
        host.removePart(side, false);
    }

    private static List<ItemStack> takeParts(IPart part, boolean withContents) {
        List<ItemStack> items = new ArrayList<>();
        // The part's own item comes first, in the form it takes when broken.
        items.add(part.getItemStack(PartItemStack.Break));
        // Only ISegmentedInventory parts with withContents set give up their "upgrades" and
        // "patterns" contents. An inventory name the part lacks yields null, and the inv != null
        // test skips it.
        if (withContents && part instanceof ISegmentedInventory segmented) {
            for (String name : new String[] { "upgrades", "patterns" }) {
                IInventory inv = segmented.getInventoryByName(name);
                // Each slot is cleared once it has been read, so its items are not both handed out
                // and left inside the part.
                for (int slot = 0; inv != null && slot < inv.func_70302_i_(); slot++) {
                    if (inv.func_70301_a(slot) != null) items.add(inv.func_70301_a(slot));
                    inv.func_70299_a(slot, null);
                }
            }
        }
        return items;
    }

    @Optional("appliedenergistics2")
    @Override
    public boolean apply(BlockAnalyzer.IBlockApplyContext ctx) {
        // Returns false and does nothing when the tile is not a part host or when no parts were
        // recorded.
        if (!(ctx.getTileEntity() instanceof IPartHost host) || mAEParts == null) return false;
        boolean didSomething = false;
        for (ForgeDirection side : ForgeDirection.values()) {
            AEPartData want = mAEParts[side.ordinal()];
            IPart have = host.getPart(side);
            // A placed part that is unwanted, or whose item differs from the record, is removed
            // first. For example, a recorded import bus facing a placed export bus on the same
            // side costs two actions: one to remove and one to add.
            if (have != null && (want == null || !want.isSamePart(have))) {
                // outOfPower returns didSomething, so changes already made on earlier sides still
                // count as done.
                if (!ctx.tryApplyAction(1)) return outOfPower(ctx, didSomething);
                List<BigItemStack> items = new ArrayList<>();
                for (ItemStack stack : takeParts(have, true)) items.add(BigItemStack.create(stack));
                ctx.givePlayerItems(items);
                host.removePart(side, false);
                // Clearing have sends this side into the placing step below, so the wanted part
                // goes in where the old one was.
                have = null;
                didSomething = true;
            }
            // With nothing recorded for the side, it is left empty once any old part has gone.
            if (want == null) continue;
            if (have == null) {
                ItemStack stack = want.getPartStack();
                // The action is paid for before items are taken, so a side that cannot be paid for
                // takes nothing from the player.
                if (!ctx.tryApplyAction(1)) return outOfPower(ctx, didSomething);
                // When the player lacks the part, this side is skipped with a warning, and the
                // loop still goes on to the remaining sides.
                if (!ctx.tryConsumeItems(List.of(BigItemStack.create(stack)), 0).leftBoolean()) {
                    ctx.warn(new ChatComponentTranslation("mm.info.warning.could_not_find_item", new ChatComponentItemName(stack)));
                    continue;
                }
                // A null from addPart means the host did not take the part, so the item already
                // consumed goes back into the player's queue.
                if (host.addPart(stack, side, ctx.getRealPlayer()) == null) {
                    ctx.givePlayerItems(List.of(BigItemStack.create(stack)));
                    continue;
                }
                // Reads the part back from the host so that applyTo configures the part that is
                // now actually placed.
                have = host.getPart(side);
                didSomething = true;
            }
            // This also runs for parts that were kept, so a matching part whose settings differ
            // still gets reconfigured.
            didSomething |= want.applyTo(have);
        }
        return didSomething;
    }

    private static boolean outOfPower(BlockAnalyzer.IBlockApplyContext ctx, boolean didSomething) {
        ctx.error(new ChatComponentTranslation("mm.info.error.out_of_eu"));
        return didSomething;
    }

    @Override
    public void transform(Transform transform) {
        // There is nothing to turn when no parts were recorded.
        if (mAEParts == null) return;
        // Builds a new array instead of turning in place, because writing into mAEParts directly
        // would overwrite a side before it had been read.
        AEPartData[] turned = new AEPartData[7];
        // UNKNOWN holds the cable in the middle, which a turn does not move, so it is copied as it
        // is. Each of the six valid sides moves to wherever the transform sends it.
        turned[ForgeDirection.UNKNOWN.ordinal()] = mAEParts[ForgeDirection.UNKNOWN.ordinal()];
        for (ForgeDirection side : ForgeDirection.VALID_DIRECTIONS) {
            turned[transform.apply(side).ordinal()] = mAEParts[side.ordinal()];
        }
        mAEParts = turned;
    }
}
