/* Stand-in for the game's class of this name: the members the mod calls, plain; not part of the mod. */
package net.minecraft.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.Entity;
import net.minecraft.item.ItemStack;
import net.minecraft.util.IChatComponent;
import net.minecraft.world.World;

/** A player with an inventory, the chat it received, the items dropped at its feet and an item in use. */
public class EntityPlayer extends Entity {

    /** inventory */
    public InventoryPlayer field_71071_by = new InventoryPlayer();
    public final List<IChatComponent> chat = new ArrayList<>();
    public final List<ItemStack> dropped = new ArrayList<>();
    private ItemStack itemInUse;
    private int itemInUseCount;

    public EntityPlayer(World world) {
        super(world);
    }

    /** addChatComponentMessage */
    public void func_145747_a(IChatComponent message) {
        chat.add(message);
    }

    /** dropPlayerItemWithRandomChoice */
    public void func_71019_a(ItemStack stack, boolean randomly) {
        dropped.add(stack);
    }

    /** canPlayerEdit: the world's protection answer. */
    public boolean func_82247_a(int x, int y, int z, int side, ItemStack stack) {
        return field_70170_p.func_72962_a(this, x, y, z);
    }

    /** setItemInUse */
    public void func_71008_a(ItemStack stack, int duration) {
        itemInUse = stack;
        itemInUseCount = duration;
    }

    /** onUpdate: ticks the item in use. */
    public void func_70071_h_() {
        if (itemInUse != null) {
            itemInUse.func_77973_b().onUsingTick(itemInUse, this, --itemInUseCount);
        }
    }

    /** stopUsingItem: letting go of the item in use. */
    public void func_71034_by() {
        if (itemInUse != null) {
            ItemStack stack = itemInUse;
            itemInUse = null;
            stack.func_77973_b().func_77615_a(stack, field_70170_p, this, itemInUseCount);
        }
    }
}
