/*
 * Takes items from the player that a build works for. A build asks for a whole batch at once and
 * places as many blocks as the answer covers.
 */
package com.talvoza.matter_manipulator.common.building;

import com.talvoza.matter_manipulator.common.utils.BigItemStack;

import net.minecraft.inventory.IInventory;
import net.minecraft.item.ItemStack;

public class MMItemConsumer {

    /**
     * Takes up to the requested amount; returns what was taken, or null when none was found.
     */
    public static BigItemStack consume(BlockAnalyzer.IBlockApplyContext ctx, BigItemStack request) {
        long taken = extract(ctx.getRealPlayer().field_71071_by, request.prototype, request.stackSize, false);
        return taken == 0 ? null : BigItemStack.create(request.prototype).setStackSize(taken);
    }

    /**
     * Takes up to amount items of the prototype's kind out of the inventory, or only counts them
     * when simulating; returns how many.
     */
    public static long extract(IInventory inv, ItemStack prototype, long amount, boolean simulate) {
        long taken = 0;
        for (int slot = 0; slot < inv.func_70302_i_() && taken < amount; slot++) {
            ItemStack stack = inv.func_70301_a(slot);
            if (stack == null || !stack.func_77969_a(prototype) || !ItemStack.func_77970_a(stack, prototype)) continue;
            int take = (int) Math.min(stack.field_77994_a, amount - taken);
            taken += take;
            if (!simulate) {
                stack.field_77994_a -= take;
                if (stack.field_77994_a == 0) inv.func_70299_a(slot, null);
            }
        }
        return taken;
    }
}
