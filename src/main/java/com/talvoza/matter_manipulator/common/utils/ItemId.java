/*
 * An item kind as a value: item, meta and NBT, so stacks of one kind compare equal whatever their
 * sizes.
 */
package com.talvoza.matter_manipulator.common.utils;

import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;

public record ItemId(Item item, int metadata, NBTTagCompound tag) {

    public static ItemId createWithoutNBT(ItemStack stack) {
        return new ItemId(stack.func_77973_b(), stack.func_77960_j(), null);
    }
}
