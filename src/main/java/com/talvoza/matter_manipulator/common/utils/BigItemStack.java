/*
 * An item stack whose size may pass an int and any stack limit: a build asks for all items of a
 * batch at once, and toStacks splits the answer back into stacks a player can hold.
 */
package com.talvoza.matter_manipulator.common.utils;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.item.ItemStack;

public class BigItemStack {

    /**
     * One item of the kind, with its meta and NBT; its own size is ignored.
     */
    public ItemStack prototype;
    public long stackSize;

    public static BigItemStack create(ItemStack stack) {
        BigItemStack big = new BigItemStack();
        big.prototype = stack.func_77946_l();
        big.prototype.field_77994_a = 1;
        big.stackSize = stack.field_77994_a;
        return big;
    }

    public BigItemStack setStackSize(long stackSize) {
        this.stackSize = stackSize;
        return this;
    }

    /**
     * A stack of amount items of this kind.
     */
    public ItemStack toStack(int amount) {
        ItemStack stack = prototype.func_77946_l();
        stack.field_77994_a = amount;
        return stack;
    }

    public List<ItemStack> toStacks() {
        List<ItemStack> stacks = new ArrayList<>();
        int max = prototype.func_77976_d();
        for (long left = stackSize; left > 0; left -= max) {
            stacks.add(toStack((int) Math.min(left, max)));
        }
        return stacks;
    }
}
