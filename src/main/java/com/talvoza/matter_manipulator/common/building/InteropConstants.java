/*
 * The other mods' blocks and items that the manipulator names, looked up by registry name once
 * the mod is loaded.
 */
package com.talvoza.matter_manipulator.common.building;

import com.talvoza.matter_manipulator.common.utils.Mods;

import net.minecraft.block.Block;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;

public class InteropConstants {

    public static final LazyBlock AE_BLOCK_CABLE = new LazyBlock(Mods.AppliedEnergistics2, "appliedenergistics2:tile.BlockCableBus", 0);
    public static final LazyBlock OC_CABLE = new LazyBlock(Mods.OpenComputers, "OpenComputers:cable", 0);

    /**
     * The P2P tunnel that an AE interface's copy becomes, and which replaces the source interface.
     */
    public static final LazyItem AE_PART_P2P_INTERFACE = new LazyItem(Mods.AppliedEnergistics2, "appliedenergistics2:item.ItemMultiPart", 200);

    public static class LazyBlock {

        public final Mods mod;
        public final String name;
        public final int meta;

        public LazyBlock(Mods mod, String name, int meta) {
            this.mod = mod;
            this.name = name;
            this.meta = meta;
        }

        /**
         * Null while the mod is not loaded.
         */
        public Block getBlock() {
            return mod.isModLoaded() ? (Block) Block.field_149771_c.func_82594_a(name) : null;
        }

        public boolean matches(Block block, int meta) {
            return block != null && block == getBlock() && meta == this.meta;
        }

        public boolean matches(ImmutableBlockSpec spec) {
            return matches(spec.getBlock(), spec.getBlockMeta());
        }

        /**
         * A spec of the block alone, with the item that places it if there is one.
         */
        public ImmutableBlockSpec toSpec() {
            Block block = getBlock();
            return new BlockSpec(Item.func_150898_a(block), meta, block, meta);
        }
    }

    public static class LazyItem {

        public final Mods mod;
        public final String name;
        public final int meta;

        public LazyItem(Mods mod, String name, int meta) {
            this.mod = mod;
            this.name = name;
            this.meta = meta;
        }

        /**
         * Null while the mod is not loaded.
         */
        public ItemStack toStack(int amount) {
            return mod.isModLoaded() ? new ItemStack((Item) Item.field_150901_e.func_82594_a(name), amount, meta) : null;
        }
    }
}
