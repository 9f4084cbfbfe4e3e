/*
 * A block that a build will place: where, which spec, in what order, and what its tile should hold
 * (the inventory and each mod's integration record). Analysis fills the record from an existing
 * tile, and apply makes the placed tile match it.
 */
package com.talvoza.matter_manipulator.common.building;

import appeng.api.parts.IPartHost;

import com.gtnewhorizon.gtnhlib.chat.customcomponents.ChatComponentItemName;
import com.talvoza.matter_manipulator.common.items.manipulator.Location;
import com.talvoza.matter_manipulator.common.items.manipulator.Transform;
import com.talvoza.matter_manipulator.common.utils.BigItemStack;
import com.talvoza.matter_manipulator.common.utils.Mods;

import gregtech.api.interfaces.tileentity.IGregTechTileEntity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import net.minecraft.block.Block;
import net.minecraft.inventory.IInventory;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.ChatComponentTranslation;
import net.minecraft.util.IChatComponent;
import net.minecraft.world.World;

public class PendingBlock extends Location implements Cloneable {

    /**
     * analyze flags: the tile's inventory, and the mods' integration records. -1 records all.
     */
    public static final int ANALYZE_INVENTORY = 1, ANALYZE_INTEGRATIONS = 2;

    public ImmutableBlockSpec spec;
    /**
     * The order in which blocks are built, and the order in which a preview shows them.
     */
    public int buildOrder, renderOrder;
    public SortKey sortKey;

    /**
     * The tile's slots, null entries for empty slots; null when the tile has no inventory.
     */
    public PortableItemStack[] inventory;
    public GTAnalysisResult gt;
    public AEAnalysisResult ae;
    public BlockAnalyzer.ITileAnalysisIntegration mp;
    public SmartCopyIntegration smartCopy;

    public PendingBlock(int worldId, int x, int y, int z, ImmutableBlockSpec spec) {
        super(worldId, x, y, z);
        this.spec = spec;
    }

    public static PendingBlock fromBlock(World world, int x, int y, int z) {
        return BlockSpec.fromBlock(null, world, x, y, z).instantiate(world, x, y, z);
    }

    /**
     * Equivalent blocks put the same block and meta in the world, and are spent with the same
     * item when both name one; the tile's record is then configured in place.
     */
    public static boolean areEquivalent(PendingBlock a, PendingBlock b) {
        if (a.getBlock() != b.getBlock() || a.spec.getBlockMeta() != b.spec.getBlockMeta()) return false;
        return a.getItem() == null || b.getItem() == null
            || a.getItem() == b.getItem() && a.spec.getItemMeta() == b.spec.getItemMeta();
    }

    public PendingBlock setOrders(int buildOrder, int renderOrder) {
        this.buildOrder = buildOrder;
        this.renderOrder = renderOrder;
        return this;
    }

    /**
     * Orders by build order, then by the item spent, so equal blocks sort next to each other and
     * build in long batches.
     */
    public void generateSortKey() {
        sortKey = new SortKey(
            buildOrder,
            Objects.toString(Item.field_150901_e.func_148750_c(getItem()), ""),
            spec.getItemMeta(),
            Objects.toString(Block.field_149771_c.func_148750_c(getBlock()), ""),
            spec.getBlockMeta());
    }

    public record SortKey(int order, String item, int itemMeta, String block, int blockMeta)
        implements Comparable<SortKey> {

        private static final Comparator<SortKey> ORDER = Comparator.comparingInt(SortKey::order)
            .thenComparing(SortKey::item)
            .thenComparingInt(SortKey::itemMeta)
            .thenComparing(SortKey::block)
            .thenComparingInt(SortKey::blockMeta);

        @Override
        public int compareTo(SortKey other) {
            return ORDER.compare(this, other);
        }
    }

    /**
     * The records are shared: copies are shifted, and analyzers give a copy new records rather
     * than changing them.
     */
    @Override
    public PendingBlock clone() {
        try {
            return (PendingBlock) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public void transform(Transform transform) {
        for (BlockAnalyzer.ITileAnalysisIntegration integration : getIntegrations()) {
            integration.transform(transform);
        }
    }

    /**
     * Records what the tile holds; flags choose the parts (see ANALYZE_*).
     */
    public void analyze(TileEntity tile, int flags) {
        if (tile == null) return;
        if ((flags & ANALYZE_INVENTORY) != 0 && tile instanceof IInventory inv) {
            inventory = new PortableItemStack[inv.func_70302_i_()];
            for (int slot = 0; slot < inventory.length; slot++) {
                ItemStack stack = inv.func_70301_a(slot);
                inventory[slot] = stack == null ? null : new PortableItemStack(stack);
            }
        }
        if ((flags & ANALYZE_INTEGRATIONS) != 0) {
            if (Mods.GregTech.isModLoaded()) gt = GTAnalysisResult.analyze(tile);
            if (Mods.AppliedEnergistics2.isModLoaded()) ae = AEAnalysisResult.analyze(tile);
            mp = MultipartAnalysisResult.analyze(tile);
        }
    }

    /**
     * Keeps only the records that the new block's tile can take.
     */
    public void migrate() {
        TileEntity prototype = getBlock().hasTileEntity(spec.getBlockMeta())
            ? getBlock().createTileEntity(null, spec.getBlockMeta())
            : null;
        if (!(prototype instanceof IInventory)) inventory = null;
        if (Mods.GregTech.isModLoaded() && !(prototype instanceof IGregTechTileEntity)) gt = null;
        if (Mods.AppliedEnergistics2.isModLoaded() && !(prototype instanceof IPartHost)) {
            ae = null;
            mp = null;
        }
    }

    /**
     * Makes the tile at this position hold the recorded inventory, then applies each integration.
     * Items taken out go to the player, and items put in are paid from the player's inventory.
     */
    public boolean apply(BlockAnalyzer.IBlockApplyContext ctx, World world) {
        boolean didSomething = false;
        TileEntity tile = ctx.getTileEntity();
        if (inventory != null && tile instanceof IInventory inv) {
            for (int slot = 0; slot < Math.min(inventory.length, inv.func_70302_i_()); slot++) {
                ItemStack want = inventory[slot] == null ? null : inventory[slot].toStack();
                ItemStack have = inv.func_70301_a(slot);
                if (have == null ? want == null
                    : have.func_77969_a(want) && have.field_77994_a == want.field_77994_a && ItemStack.func_77970_a(have, want)) {
                    continue;
                }
                if (!ctx.tryApplyAction(1)) {
                    ctx.error(new ChatComponentTranslation("mm.info.error.out_of_eu"));
                    return didSomething;
                }
                if (have != null) {
                    ctx.givePlayerItems(List.of(BigItemStack.create(have)));
                    inv.func_70299_a(slot, null);
                    didSomething = true;
                }
                if (want != null) {
                    if (ctx.tryConsumeItems(List.of(BigItemStack.create(want)), 0).leftBoolean()) {
                        inv.func_70299_a(slot, want);
                        didSomething = true;
                    } else {
                        ctx.warn(new ChatComponentTranslation(
                            "mm.info.warning.could_not_find_item",
                            new ChatComponentItemName(want)));
                    }
                }
            }
        }
        for (BlockAnalyzer.ITileAnalysisIntegration integration : getIntegrations()) {
            didSomething |= integration.apply(ctx);
        }
        return didSomething;
    }

    public List<BlockAnalyzer.ITileAnalysisIntegration> getIntegrations() {
        List<BlockAnalyzer.ITileAnalysisIntegration> integrations = new ArrayList<>();
        if (gt != null) integrations.add(gt);
        if (ae != null) integrations.add(ae);
        if (mp != null) integrations.add(mp);
        return integrations;
    }

    public ItemStack getStack() {
        return spec.toStack(1);
    }

    /**
     * Free blocks take no items: air, blocks that no item places, and AE cable buses, whose parts
     * the AE record pays for as it installs them.
     */
    public boolean isFree() {
        return spec.isAir() || getItem() == null || ae != null;
    }

    public Block getBlock() {
        return spec.getBlock();
    }

    public Item getItem() {
        return spec.getItem();
    }

    public IChatComponent getDisplayNameChat() {
        return spec.getChatComponent();
    }

    @Override
    public String toString() {
        return spec + " at " + super.toString();
    }
}
