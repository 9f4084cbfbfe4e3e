/*
 * The host's part for the job tests: a world, a player holding a manipulator, and the loop that
 * uses the item and ticks the world until the work is done, as the game does.
 */
package com.talvoza.matter_manipulator;

import com.talvoza.matter_manipulator.common.building.BlockSpec;
import com.talvoza.matter_manipulator.common.hooks.MMTickHandler;
import com.talvoza.matter_manipulator.common.items.manipulator.ItemMatterManipulator;
import com.talvoza.matter_manipulator.common.items.manipulator.Location;
import com.talvoza.matter_manipulator.common.items.manipulator.MMState;

import cpw.mods.fml.common.event.FMLInitializationEvent;
import cpw.mods.fml.common.gameevent.TickEvent;

import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.block.Block;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.WorldServer;

/**
 * Each test builds its own Host, so the world, player, manipulator and state start fresh; only the
 * static scheduler and the mod's registration are shared between instances.
 */
public class Host {

    static {
        // Runs the mod's init once, when the class first loads, so it has run before any
        // constructor reads MMMod.MANIPULATORS.
        new MMMod().init(new FMLInitializationEvent());
    }

    public final WorldServer world = new WorldServer(0);
    public final EntityPlayerMP player = new EntityPlayerMP(world);
    public final ItemStack manipulator;
    /**
     * Tests edit state.config and then call use(), which copies it onto the manipulator stack.
     */
    public final MMState state = new MMState();

    public Host(ItemMatterManipulator.ManipulatorTier tier) {
        // The scheduler is reached through static calls and outlives any one Host; resetting it
        // keeps an earlier test's pending work out of this host's tick loop.
        MMTickHandler.resetScheduler();
        player.field_70163_u = 64;
        manipulator = new ItemStack(MMMod.MANIPULATORS.get(tier), 1, 0);
        // A charge of 1e9 keeps builds from running short unless a test lowers it, as the
        // low-charge test does with 10.
        ItemMatterManipulator.setCharge(manipulator, 1e9);
    }

    public static BlockSpec spec(Block block) {
        return new BlockSpec(Item.func_150898_a(block), 0, block, 0);
    }

    public Location at(int x, int y, int z) {
        return new Location(world, x, y, z);
    }

    public void give(Item item, int meta, int amount) {
        player.field_71071_by.func_70441_a(new ItemStack(item, amount, meta));
    }

    public void give(Block block, int amount) {
        give(Item.func_150898_a(block), 0, amount);
    }

    /**
     * Sums stack sizes over the main inventory for one item and meta, skipping empty slots; gives
     * 0 when nothing matches.
     */
    public int count(Item item, int meta) {
        int count = 0;
        for (ItemStack stack : player.field_71071_by.field_70462_a) {
            if (stack != null && stack.func_77973_b() == item && stack.func_77960_j() == meta) count += stack.field_77994_a;
        }
        return count;
    }

    public int count(Block block) {
        return count(Item.func_150898_a(block), 0);
    }

    /**
     * Saves the state on the manipulator, uses it and ticks until the work is done, then lets go.
     */
    public void use() {
        // Writing the state on each call lets a second use() see config changed since the first,
        // such as a new whitelist.
        ItemMatterManipulator.setState(manipulator, state);
        // Cleared first, so chat() shows only this use's lines.
        player.chat.clear();
        manipulator.func_77973_b().func_77659_a(manipulator, world, player);
        MinecraftServer server = MinecraftServer.func_71276_C();
        // Ticks until the scheduler has nothing left, capped at 2000 ticks so a job that never
        // ends cannot hang a test; each tick advances the server counter, updates the player, then
        // fires the world tick's END phase.
        for (int tick = 0; tick < 2000 && MMTickHandler.getScheduler().iterator().hasNext(); tick++) {
            server.field_71315_w++;
            player.func_70071_h_();
            MMTickHandler.onWorldTick(new TickEvent.WorldTickEvent(world, TickEvent.Phase.END));
        }
        player.func_71034_by();
    }

    public List<String> chat() {
        return player.chat.stream().map(c -> c.func_150260_c()).collect(Collectors.toList());
    }
}
