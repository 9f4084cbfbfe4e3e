/* Stand-in for the game's class of this name: the members the mod calls, plain; not part of the mod. */
package net.minecraft.item;

import java.util.Objects;

import net.minecraft.block.Block;
import net.minecraft.nbt.NBTTagCompound;

public final class ItemStack {

    public int field_77994_a;
    public NBTTagCompound field_77990_d;
    private final Item item;
    private int damage;

    public ItemStack(Item item, int size, int damage) {
        this.item = item;
        this.field_77994_a = size;
        this.damage = damage;
    }

    public ItemStack(Block block, int size, int meta) {
        this(Item.func_150898_a(block), size, meta);
    }

    /** getItem */
    public Item func_77973_b() {
        return item;
    }

    /** getItemDamage */
    public int func_77960_j() {
        return damage;
    }

    /** getMaxStackSize */
    public int func_77976_d() {
        return item.getItemStackLimit(this);
    }

    /** copy */
    public ItemStack func_77946_l() {
        ItemStack copy = new ItemStack(item, field_77994_a, damage);
        if (field_77990_d != null) copy.field_77990_d = field_77990_d.func_74737_b();
        return copy;
    }

    /** getDisplayName */
    public String func_82833_r() {
        return item.func_77653_i(this);
    }

    /** isItemEqual: same item and damage */
    public boolean func_77969_a(ItemStack other) {
        return other != null && item == other.item && damage == other.damage;
    }

    /** areItemStackTagsEqual */
    public static boolean func_77970_a(ItemStack a, ItemStack b) {
        return Objects.equals(a.field_77990_d, b.field_77990_d);
    }

    /** getTagCompound */
    public NBTTagCompound func_77978_p() {
        return field_77990_d;
    }

    /** setTagCompound */
    public void func_77982_d(NBTTagCompound tag) {
        field_77990_d = tag;
    }

    /** writeToNBT: the item by registry name, its count and damage. */
    public NBTTagCompound func_77955_b(NBTTagCompound tag) {
        // This stub writes the id as a registry name and Count and Damage as ints; the game writes
        // a numeric short id, a byte Count and a short Damage.
        tag.func_74778_a("id", Item.field_150901_e.func_148750_c(item));
        tag.func_74768_a("Count", field_77994_a);
        tag.func_74768_a("Damage", damage);
        if (field_77990_d != null) tag.func_74782_a("tag", field_77990_d.func_74737_b());
        return tag;
    }

    /** loadItemStackFromNBT */
    public static ItemStack func_77949_a(NBTTagCompound tag) {
        // An unknown id yields a stack with a null item here; the game's loader returns null.
        ItemStack stack = new ItemStack((Item) Item.field_150901_e.func_82594_a(tag.func_74779_i("id")),
            tag.func_74762_e("Count"), tag.func_74762_e("Damage"));
        if (tag.func_74764_b("tag")) stack.field_77990_d = tag.func_74775_l("tag").func_74737_b();
        return stack;
    }

    @Override
    public String toString() {
        return field_77994_a + "x" + item + "@" + damage;
    }
}
