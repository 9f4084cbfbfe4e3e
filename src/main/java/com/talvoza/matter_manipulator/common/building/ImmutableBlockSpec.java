/*
 * A read-only block spec: the item a player spends for a block, and the block and block meta that
 * it places. The two differ for blocks such as doors, GT machines and AE cables.
 */
package com.talvoza.matter_manipulator.common.building;

import net.minecraft.block.Block;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.IChatComponent;
import net.minecraft.world.World;

public interface ImmutableBlockSpec {

    /**
     * Null for blocks that no item places, such as air or an AE cable bus.
     */
    Item getItem();

    int getItemMeta();

    Block getBlock();

    int getBlockMeta();

    boolean isAir();

    /**
     * The spent item for amount blocks, or null when no item places this block.
     */
    ItemStack toStack(int amount);

    /**
     * True when both specs are paid for with the same item, or both are air: such blocks can be
     * placed from one batch of items.
     */
    boolean isEquivalent(ImmutableBlockSpec other);

    IChatComponent getChatComponent();

    default PendingBlock instantiate(World world, int x, int y, int z) {
        return instantiate(world.field_73011_w.field_76574_g, x, y, z);
    }

    default PendingBlock instantiate(int worldId, int x, int y, int z) {
        return new PendingBlock(worldId, x, y, z, this);
    }
}
