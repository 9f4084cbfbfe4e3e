/* Stand-in for the game's class of this name: the members the mod calls, plain; not part of the mod. */
package net.minecraft.item;

import net.minecraft.block.Block;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.RegistryNamespaced;
import net.minecraft.world.World;

public class Item {

    /** Item registry: name to item. */
    public static final RegistryNamespaced field_150901_e = new RegistryNamespaced();

    protected String name;
    protected int maxStackSize = 64;

    public Item(String name) {
        this.name = name;
    }

    /** getItemFromBlock: the item registered under the block's name, if any. */
    public static Item func_150898_a(Block block) {
        String name = Block.field_149771_c.func_148750_c(block);
        return name == null ? null : (Item) field_150901_e.func_82594_a(name);
    }

    /** getItemStackDisplayName */
    public String func_77653_i(ItemStack stack) {
        return name + (stack.func_77960_j() == 0 ? "" : "@" + stack.func_77960_j());
    }

    public int getItemStackLimit(ItemStack stack) {
        return maxStackSize;
    }

    /** onItemRightClick */
    public ItemStack func_77659_a(ItemStack stack, World world, EntityPlayer player) {
        return stack;
    }

    /** getMaxItemUseDuration */
    public int func_77626_a(ItemStack stack) {
        return 0;
    }

    public void onUsingTick(ItemStack stack, EntityPlayer player, int count) {}

    /** onPlayerStoppedUsing */
    public void func_77615_a(ItemStack stack, World world, EntityPlayer player, int itemInUseCount) {}

    @Override
    public String toString() {
        return name;
    }
}
