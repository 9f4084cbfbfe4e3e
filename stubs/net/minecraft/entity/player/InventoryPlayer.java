/* Stand-in for the game's class of this name: the members the mod calls, plain; not part of the mod. */
package net.minecraft.entity.player;

import net.minecraft.inventory.IInventory;
import net.minecraft.item.ItemStack;

public class InventoryPlayer implements IInventory {

    /** mainInventory */
    public ItemStack[] field_70462_a = new ItemStack[36];

    @Override
    public int func_70302_i_() {
        return field_70462_a.length;
    }

    @Override
    public ItemStack func_70301_a(int slot) {
        return field_70462_a[slot];
    }

    @Override
    public void func_70299_a(int slot, ItemStack stack) {
        field_70462_a[slot] = stack;
    }

    @Override
    public boolean func_94041_b(int slot, ItemStack stack) {
        return true;
    }

    /** addItemStackToInventory: merges into equal stacks, then empty slots; what fits is taken off the stack. */
    public boolean func_70441_a(ItemStack stack) {
        for (int pass = 0; pass < 2 && stack.field_77994_a > 0; pass++) {
            for (int i = 0; i < field_70462_a.length && stack.field_77994_a > 0; i++) {
                ItemStack slot = field_70462_a[i];
                if (pass == 0 && slot != null && slot.func_77969_a(stack) && ItemStack.func_77970_a(slot, stack)) {
                    int moved = Math.min(stack.field_77994_a, slot.func_77976_d() - slot.field_77994_a);
                    slot.field_77994_a += moved;
                    stack.field_77994_a -= moved;
                } else if (pass == 1 && slot == null) {
                    int moved = Math.min(stack.field_77994_a, stack.func_77976_d());
                    field_70462_a[i] = stack.func_77946_l();
                    field_70462_a[i].field_77994_a = moved;
                    stack.field_77994_a -= moved;
                }
            }
        }
        return stack.field_77994_a == 0;
    }
}
