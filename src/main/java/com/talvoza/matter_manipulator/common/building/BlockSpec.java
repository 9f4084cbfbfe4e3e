/*
 * The plain, changeable block spec. Analyzers keep one as a pooled scratch value and refill it
 * from the world with fromBlock, so reading a block allocates nothing.
 */
package com.talvoza.matter_manipulator.common.building;

import com.gtnewhorizon.gtnhlib.chat.customcomponents.ChatComponentItemName;

import java.util.Objects;

import net.minecraft.block.Block;
import net.minecraft.init.Blocks;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ChatComponentTranslation;
import net.minecraft.util.IChatComponent;
import net.minecraft.world.World;

public class BlockSpec implements ImmutableBlockSpec {

    /**
     * AIR is exposed only as ImmutableBlockSpec, so its public fields cannot be reached without a
     * cast.
     */
    public static final ImmutableBlockSpec AIR = air();

    public Item item;
    public int itemMeta;
    /**
     * The block defaults to air, so new BlockSpec() is already air; air() depends on this.
     */
    public Block block = Blocks.field_150350_a;
    public int blockMeta;

    public BlockSpec() {}

    public BlockSpec(Item item, int itemMeta, Block block, int blockMeta) {
        this.item = item;
        this.itemMeta = itemMeta;
        this.block = block;
        this.blockMeta = blockMeta;
    }

    public static BlockSpec air() {
        return new BlockSpec();
    }

    /**
     * Reads the block at a position into pooled, or into a new spec when pooled is null.
     */
    public static BlockSpec fromBlock(BlockSpec pooled, World world, int x, int y, int z) {
        // Reusing pooled means the caller gets back the same object, which the next fromBlock call
        // will overwrite.
        BlockSpec spec = pooled == null ? new BlockSpec() : pooled;
        spec.block = world.func_147439_a(x, y, z);
        spec.blockMeta = world.func_72805_g(x, y, z);
        // Uses the block's own air check for this position. Any block that reports itself as air
        // is stored as plain air with every other field reset, so a pooled spec does not keep the
        // item from the previous block it read.
        if (spec.block.isAir(world, x, y, z)) {
            spec.block = Blocks.field_150350_a;
            spec.blockMeta = 0;
            spec.item = null;
            spec.itemMeta = 0;
        } else {
            spec.item = spec.block.func_149694_d(world, x, y, z);
            // Item meta is asked for only when the block yields an item; otherwise it stays 0.
            spec.itemMeta = spec.item == null ? 0 : spec.block.func_149643_k(world, x, y, z);
        }
        return spec;
    }

    @Override
    public Item getItem() {
        return item;
    }

    @Override
    public int getItemMeta() {
        return itemMeta;
    }

    @Override
    public Block getBlock() {
        return block;
    }

    @Override
    public int getBlockMeta() {
        return blockMeta;
    }

    @Override
    public boolean isAir() {
        return block == Blocks.field_150350_a;
    }

    @Override
    public ItemStack toStack(int amount) {
        // Gives null for air and for blocks without an item, so callers have to check before
        // paying.
        return item == null ? null : new ItemStack(item, amount, itemMeta);
    }

    @Override
    public boolean isEquivalent(ImmutableBlockSpec other) {
        if (other == null) return false;
        // Air is equivalent only to air.
        if (isAir() || other.isAir()) return isAir() && other.isAir();
        // When there is no item, specs match only on block and block meta. For example, the same
        // itemless block with metas 2 and 3 does not match.
        if (item == null) return other.getItem() == null && block == other.getBlock() && blockMeta == other.getBlockMeta();
        // When there is an item, only the item and its meta count, so block metas 2 and 5 placed
        // from the same item and item meta are equivalent and can be paid for from one batch.
        return item == other.getItem() && itemMeta == other.getItemMeta();
    }

    @Override
    public IChatComponent getChatComponent() {
        // Uses the item's name when the spec has an item; otherwise it uses the block's
        // unlocalized name key with ".name" appended.
        return item != null ? new ChatComponentItemName(toStack(1))
            : new ChatComponentTranslation(block.func_149739_a() + ".name");
    }

    @Override
    public boolean equals(Object o) {
        // Checks all four fields by identity, which is stricter than isEquivalent, and it accepts
        // any ImmutableBlockSpec, not only a BlockSpec.
        return o instanceof ImmutableBlockSpec other && item == other.getItem() && itemMeta == other.getItemMeta()
            && block == other.getBlock() && blockMeta == other.getBlockMeta();
    }

    /**
     * Hashes registry names rather than identities, so a config's seed is the same in every run.
     */
    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so specs that are equal also hash the
        // same.
        return Objects.hash(
            Item.field_150901_e.func_148750_c(item),
            itemMeta,
            Block.field_149771_c.func_148750_c(block),
            blockMeta);
    }

    @Override
    public String toString() {
        // For example, a spec with block meta 3 and item meta 1 prints as block:3 from item@1;
        // without an item, the " from" part is left off.
        return block + ":" + blockMeta + (item == null ? "" : " from " + item + "@" + itemMeta);
    }
}
