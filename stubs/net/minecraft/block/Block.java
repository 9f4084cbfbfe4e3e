/* Stand-in for the game's class of this name: the members the mod calls, plain; not part of the mod. */
package net.minecraft.block;

import java.util.ArrayList;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Blocks;
import net.minecraft.item.Item;
import net.minecraft.item.ItemBlock;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.RegistryNamespaced;
import net.minecraft.world.World;
import net.minecraftforge.common.util.ForgeDirection;

public class Block {

    /** Block registry: name to block. */
    public static final RegistryNamespaced field_149771_c = new RegistryNamespaced();

    protected final String name;
    protected float hardness = 1.0F;
    protected boolean solid = true;

    public Block(String name) {
        this.name = name;
    }

    /** Registers the block and, unless it has none, its ItemBlock under the same name. */
    public static <B extends Block> B register(String name, B block, boolean withItem) {
        field_149771_c.func_82595_a(name, block);
        if (withItem) Item.field_150901_e.func_82595_a(name, new ItemBlock(block));
        return block;
    }

    public Block func_149711_c(float hardness) {
        this.hardness = hardness;
        return this;
    }

    /** getBlockFromItem: the block an ItemBlock places, else null. */
    public static Block func_149634_a(Item item) {
        return item instanceof ItemBlock ? ((ItemBlock) item).field_150939_a : null;
    }

    /** getUnlocalizedName */
    public String func_149739_a() {
        return "tile." + name;
    }

    /** getLocalizedName */
    public String func_149732_F() {
        return name;
    }

    /** getBlockHardness: negative means unbreakable. */
    public float func_149712_f(World world, int x, int y, int z) {
        return hardness;
    }

    public boolean isAir(World world, int x, int y, int z) {
        return this == Blocks.field_150350_a;
    }

    public boolean isReplaceable(World world, int x, int y, int z) {
        return isAir(world, x, y, z);
    }

    public boolean isSideSolid(World world, int x, int y, int z, ForgeDirection side) {
        return solid;
    }

    /** canPlaceBlockAt: the position holds air or something replaceable. */
    public boolean func_149742_c(World world, int x, int y, int z) {
        return world.func_147439_a(x, y, z).isReplaceable(world, x, y, z);
    }

    /** onBlockPlacedBy */
    public void func_149689_a(World world, int x, int y, int z, EntityPlayer player, ItemStack stack) {}

    /** onPostBlockPlaced */
    public void func_149714_e(World world, int x, int y, int z, int meta) {}

    /** onNeighborBlockChange */
    public void func_149695_a(World world, int x, int y, int z, Block neighbour) {}

    /** damageDropped */
    public int func_149692_a(int meta) {
        return 0;
    }

    /** getItem: the item a player picks for the block at this position. */
    public Item func_149694_d(World world, int x, int y, int z) {
        return Item.func_150898_a(this);
    }

    /** getDamageValue: the item damage a player picks for the block at this position. */
    public int func_149643_k(World world, int x, int y, int z) {
        return func_149692_a(world.func_72805_g(x, y, z));
    }

    public ArrayList<ItemStack> getDrops(World world, int x, int y, int z, int meta, int fortune) {
        ArrayList<ItemStack> drops = new ArrayList<>();
        Item item = func_149694_d(world, x, y, z);
        if (item != null) drops.add(new ItemStack(item, 1, func_149643_k(world, x, y, z)));
        return drops;
    }

    public boolean hasTileEntity(int meta) {
        return false;
    }

    public TileEntity createTileEntity(World world, int meta) {
        return null;
    }

    @Override
    public String toString() {
        return name;
    }
}
