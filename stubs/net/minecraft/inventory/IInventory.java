/* Stand-in for the game's class of this name: the members the mod calls, plain; not part of the mod. */
package net.minecraft.inventory;

import net.minecraft.item.ItemStack;

public interface IInventory {

    /** getSizeInventory */
    int func_70302_i_();

    /** getStackInSlot */
    ItemStack func_70301_a(int slot);

    /** setInventorySlotContents */
    void func_70299_a(int slot, ItemStack stack);

    /** isItemValidForSlot */
    boolean func_94041_b(int slot, ItemStack stack);
}
