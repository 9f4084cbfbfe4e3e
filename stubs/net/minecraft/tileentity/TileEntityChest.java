/* Stand-in for the game's class of this name: the members the mod calls, plain; not part of the mod. */
package net.minecraft.tileentity;

import net.minecraft.inventory.IInventory;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;

/** A chest: 27 slots that are saved with the tile. */
public class TileEntityChest extends TileEntity implements IInventory {

    private final ItemStack[] slots = new ItemStack[27];

    @Override
    public int func_70302_i_() {
        return slots.length;
    }

    @Override
    public ItemStack func_70301_a(int slot) {
        return slots[slot];
    }

    @Override
    public void func_70299_a(int slot, ItemStack stack) {
        slots[slot] = stack;
    }

    @Override
    public boolean func_94041_b(int slot, ItemStack stack) {
        return true;
    }

    @Override
    public void func_145841_b(NBTTagCompound tag) {
        super.func_145841_b(tag);
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null) tag.func_74782_a("Slot" + i, slots[i].func_77955_b(new NBTTagCompound()));
        }
    }

    @Override
    public void func_145839_a(NBTTagCompound tag) {
        super.func_145839_a(tag);
        for (int i = 0; i < slots.length; i++) {
            slots[i] = tag.func_74764_b("Slot" + i) ? ItemStack.func_77949_a(tag.func_74775_l("Slot" + i)) : null;
        }
    }
}
