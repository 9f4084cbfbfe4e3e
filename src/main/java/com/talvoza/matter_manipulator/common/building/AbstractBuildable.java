/*
 * What a build or a move does to the player and the world besides placing: paying with the
 * manipulator's charge, taking and returning items, removing blocks, and batching sounds. Items for
 * the player are queued and handed over together by actuallyGivePlayerStuff.
 */
package com.talvoza.matter_manipulator.common.building;

import com.talvoza.matter_manipulator.common.items.manipulator.ItemMatterManipulator;
import com.talvoza.matter_manipulator.common.items.manipulator.MMState;
import com.talvoza.matter_manipulator.common.networking.SoundResource;
import com.talvoza.matter_manipulator.common.utils.BigFluidStack;
import com.talvoza.matter_manipulator.common.utils.BigItemStack;
import com.talvoza.matter_manipulator.common.utils.MMUtils;

import it.unimi.dsi.fastutil.booleans.BooleanObjectImmutablePair;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Blocks;
import net.minecraft.inventory.IInventory;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.world.World;

import org.joml.Vector3d;

public class AbstractBuildable {

    /**
     * The cost of a block of hardness 0 next to the player; harder and further blocks cost more.
     */
    public static final double EU_PER_BLOCK = 128.0;

    public final EntityPlayer player;
    public final MMState state;
    public final ItemMatterManipulator.ManipulatorTier tier;

    public final List<BigItemStack> pendingItems = new ArrayList<>();
    public final List<BigFluidStack> pendingFluids = new ArrayList<>();

    /**
     * The charge this build may still spend; refillPower reloads it from the manipulator.
     */
    protected double energy;
    protected boolean warnedInventoryFull;
    protected final Map<SoundResource, List<Vector3d>> sounds = new EnumMap<>(SoundResource.class);

    public AbstractBuildable(EntityPlayer player, MMState state, ItemMatterManipulator.ManipulatorTier tier) {
        this.player = player;
        this.state = state;
        this.tier = tier;
    }

    public void refillPower(ItemStack stack) {
        energy = ItemMatterManipulator.getCharge(stack);
    }

    /**
     * Warnings are sent once per batch; a new batch may send them again.
     */
    public void resetWarnings() {
        warnedInventoryFull = false;
    }

    /**
     * The host's protection answer for this player: may it place at, or remove from, the position.
     */
    public boolean isEditable(World world, int x, int y, int z, boolean placing) {
        return placing ? player.func_82247_a(x, y, z, 0, null) : world.func_72962_a(player, x, y, z);
    }

    /**
     * Pays for placing or removing the block of spec: harder blocks cost more.
     */
    public boolean tryConsumePower(ItemStack stack, World world, int x, int y, int z, ImmutableBlockSpec spec) {
        float hardness = spec.getBlock().func_149712_f(world, x, y, z);
        return tryConsumePower(stack, x, y, z, EU_PER_BLOCK * (1 + Math.max(0, hardness)));
    }

    /**
     * Pays eu, raised by one part for every 16 blocks between the player and the position, from the
     * manipulator's charge; false, paying nothing, when the charge can't cover it.
     */
    public boolean tryConsumePower(ItemStack stack, int x, int y, int z, double eu) {
        double distance = Math.sqrt(
            Math.pow(x - player.field_70165_t, 2) + Math.pow(y - player.field_70163_u, 2)
                + Math.pow(z - player.field_70161_v, 2));
        eu *= 1 + distance / 16;
        if (energy < eu) return false;
        energy -= eu;
        ItemMatterManipulator.setCharge(stack, energy);
        return true;
    }

    /**
     * Takes every requested stack from the player's inventory, or nothing when any is short.
     */
    public BooleanObjectImmutablePair<List<BigItemStack>> tryConsumeItems(List<BigItemStack> requested, int flags) {
        IInventory inv = player.field_71071_by;
        for (BigItemStack request : requested) {
            if (MMItemConsumer.extract(inv, request.prototype, request.stackSize, true) < request.stackSize) {
                return BooleanObjectImmutablePair.of(false, List.of());
            }
        }
        for (BigItemStack request : requested) {
            MMItemConsumer.extract(inv, request.prototype, request.stackSize, false);
        }
        return BooleanObjectImmutablePair.of(true, requested);
    }

    public boolean tryConsumeItems(ItemStack... items) {
        List<BigItemStack> requested = new ArrayList<>();
        for (ItemStack item : items) requested.add(BigItemStack.create(item));
        return tryConsumeItems(requested, 0).leftBoolean();
    }

    public void givePlayerItems(ItemStack... items) {
        for (ItemStack item : items) {
            if (item != null) pendingItems.add(BigItemStack.create(item));
        }
    }

    public void givePlayerItems(List<BigItemStack> items) {
        pendingItems.addAll(items);
    }

    public void givePlayerFluids(List<BigFluidStack> fluids) {
        pendingFluids.addAll(fluids);
    }

    /**
     * Hands the queued items to the player; what the inventory can't hold drops at the player's
     * feet, with a warning once per batch. A player carries no fluids, so queued fluids are voided.
     */
    public void actuallyGivePlayerStuff() {
        for (BigItemStack item : pendingItems) {
            for (ItemStack stack : item.toStacks()) {
                if (!player.field_71071_by.func_70441_a(stack)) {
                    player.func_71019_a(stack, false);
                    if (!warnedInventoryFull) {
                        warnedInventoryFull = true;
                        MMUtils.sendWarningToPlayer(player, "mm.info.warning.inventory_full");
                    }
                }
            }
        }
        pendingItems.clear();
        pendingFluids.clear();
    }

    public void removeBlock(World world, int x, int y, int z, ImmutableBlockSpec spec) {
        removeBlock(world, x, y, z, spec, true);
    }

    /**
     * Gives the block's drops and its inventory's contents to the player, then leaves air;
     * notify says whether the neighbours hear of it.
     */
    public void removeBlock(World world, int x, int y, int z, ImmutableBlockSpec spec, boolean notify) {
        TileEntity tile = world.func_147438_o(x, y, z);
        if (tile instanceof IInventory inv) {
            for (int slot = 0; slot < inv.func_70302_i_(); slot++) {
                givePlayerItems(inv.func_70301_a(slot));
                inv.func_70299_a(slot, null);
            }
        }
        givePlayerItems(
            spec.getBlock().getDrops(world, x, y, z, world.func_72805_g(x, y, z), 0).toArray(new ItemStack[0]));
        world.func_147465_d(x, y, z, Blocks.field_150350_a, 0, notify ? 3 : 2);
    }

    public void playSound(World world, int x, int y, int z, SoundResource sound) {
        sounds.computeIfAbsent(sound, s -> new ArrayList<>()).add(new Vector3d(x + 0.5, y + 0.5, z + 0.5));
    }

    /**
     * Plays each batched sound once, at the middle of where it was asked for.
     */
    public void playSounds() {
        World world = player.field_70170_p;
        sounds.forEach((sound, positions) -> {
            Vector3d middle = new Vector3d();
            positions.forEach(middle::add);
            middle.div(positions.size());
            world.func_72908_a(middle.x, middle.y, middle.z, sound.resource, 1, 1);
        });
        sounds.clear();
    }
}
