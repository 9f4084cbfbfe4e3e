/*
 * An item stack kept by registry name, so a record of it survives serialisation and outlives the
 * stack it was taken from.
 */
package com.talvoza.matter_manipulator.common.building;

import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;

public class PortableItemStack {

    public String item;
    public int metadata;
    public int amount;
    public NBTTagCompound tag;

    public PortableItemStack(ItemStack stack) {
        this.item = Item.field_150901_e.func_148750_c(stack.func_77973_b());
        this.metadata = stack.func_77960_j();
        this.amount = stack.field_77994_a;
        this.tag = stack.func_77978_p() == null ? null : stack.func_77978_p().func_74737_b();
    }

    public ItemStack toStack() {
        ItemStack stack = new ItemStack((Item) Item.field_150901_e.func_82594_a(item), amount, metadata);
        if (tag != null) stack.func_77982_d(tag.func_74737_b());
        return stack;
    }
}
