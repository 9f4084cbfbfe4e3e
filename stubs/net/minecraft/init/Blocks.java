/* Stand-in for the game's class of this name: the members the mod calls, plain; not part of the mod. */
package net.minecraft.init;

import net.minecraft.block.Block;
import net.minecraft.block.BlockAir;
import net.minecraft.block.BlockChest;
import net.minecraft.block.BlockDoor;
import net.minecraft.block.BlockTorch;
import net.minecraft.item.Item;

public class Blocks {

    public static final Block field_150350_a = Block.register("air", new BlockAir("air").func_149711_c(0), false);
    public static final Block field_150348_b = Block.register("stone", new Block("stone").func_149711_c(1.5F), true);
    public static final Block field_150346_d = Block.register("dirt", new Block("dirt").func_149711_c(0.5F), true);
    public static final Block field_150347_e = Block.register("cobblestone", new Block("cobblestone").func_149711_c(2), true);
    public static final Block field_150359_w = Block.register("glass", new Block("glass").func_149711_c(0.3F), true);
    public static final Block field_150478_aa = Block.register("torch", new BlockTorch("torch"), true);
    /**
     * The wooden door keeps the default hardness of 1 in this stub, while the game gives it 3.
     */
    public static final BlockDoor field_150466_ao = Block.register("wooden_door", new BlockDoor("wooden_door"), false);
    public static final Block field_150486_ae = Block.register("chest", new BlockChest("chest").func_149711_c(2.5F), true);

    static {
        field_150466_ao.item = new Item("wooden_door");
        Item.field_150901_e.func_82595_a("wooden_door", field_150466_ao.item);
    }
}
