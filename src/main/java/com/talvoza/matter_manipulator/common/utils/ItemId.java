/*
 * An item kind as a value: item and meta, so stacks of one kind compare equal whatever their
 * sizes.
 */
package com.talvoza.matter_manipulator.common.utils;

import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;

public record ItemId(Item item, int metadata) {

    public static ItemId createWithoutNBT(ItemStack stack) {
        return new ItemId(stack.func_77973_b(), stack.func_77960_j());
    }
}
