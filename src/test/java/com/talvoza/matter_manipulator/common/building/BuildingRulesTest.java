/*
 * The building rules the jobs rest on: what a spec reads from the world, equivalence and sort
 * order, paying with items and charge, handing items back, and where moved blocks can stand.
 */
package com.talvoza.matter_manipulator.common.building;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talvoza.matter_manipulator.Host;
import com.talvoza.matter_manipulator.common.items.manipulator.ItemMatterManipulator;
import com.talvoza.matter_manipulator.common.items.manipulator.Location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.init.Blocks;
import net.minecraft.item.ItemStack;

import org.junit.jupiter.api.Test;

class BuildingRulesTest {

    @Test
    void specsReadTheItemThatPlacesABlockAndCompareByIt() {
        Host host = new Host(ItemMatterManipulator.ManipulatorTier.TIER_3);
        host.world.func_147465_d(0, 64, 0, Blocks.field_150466_ao, 8, 3);
        // A null spec makes fromBlock return a new one; it holds the item that places the door,
        // not the door block.
        BlockSpec door = BlockSpec.fromBlock(null, host.world, 0, 64, 0);
        assertEquals(Blocks.field_150466_ao.item, door.getItem());
        // Meta 8 is the value the move test gives a door's upper half; the spec keeps it as block
        // meta.
        assertEquals(8, door.getBlockMeta());

        // Same item and block, block meta 0 instead of 8: equivalent but not equal, so
        // isEquivalent does not tell these block metas apart where equals does.
        BlockSpec lower = new BlockSpec(door.item, 0, door.block, 0);
        assertTrue(door.isEquivalent(lower));
        assertFalse(door.equals(lower));
        assertTrue(BlockSpec.air().isEquivalent(BlockSpec.AIR));
        assertFalse(BlockSpec.AIR.isEquivalent(Host.spec(Blocks.field_150348_b)));
        // Handing door in fills that same object: reading air at (5, 64, 5) turns door itself into
        // air, which is why its item is null afterwards.
        assertTrue(BlockSpec.fromBlock(door, host.world, 5, 64, 5).isAir());
        assertNull(door.getItem());
    }

    @Test
    void sortKeysOrderByBuildOrderThenKeepEqualBlocksTogether() {
        List<PendingBlock> blocks = new ArrayList<>();
        // Stone at x = 0 and 2, dirt at 1 and 3; the first two get build order 1, the last two
        // order 0.
        String[] order = { "stone", "dirt", "stone", "dirt" };
        for (int i = 0; i < order.length; i++) {
            PendingBlock block = Host.spec(i % 2 == 0 ? Blocks.field_150348_b : Blocks.field_150346_d)
                .instantiate(0, i, 64, 0)
                .setOrders(i < 2 ? 1 : 0, 0);
            // The comparator reads sortKey, so generateSortKey must run on each block before
            // sorting.
            block.generateSortKey();
            blocks.add(block);
        }
        Collections.sort(blocks, (l, r) -> l.sortKey.compareTo(r.sortKey));
        int[] xs = blocks.stream().mapToInt(b -> b.x).toArray();
        // Order 0 comes first (x = 2, 3), then order 1 (x = 0, 1); within each pair dirt sorts
        // before stone, giving 3, 2, 1, 0.
        assertArrayEquals(new int[] { 3, 2, 1, 0 }, xs);
    }

    @Test
    void itemsAreTakenAllOrNothingAndOverflowDropsWithOneWarning() {
        Host host = new Host(ItemMatterManipulator.ManipulatorTier.TIER_3);
        AbstractBuildable buildable = new AbstractBuildable(host.player, host.state, ItemMatterManipulator.ManipulatorTier.TIER_3);
        host.give(Blocks.field_150348_b, 5);
        // The player has no dirt, so the whole request fails and none of the 3 stone is taken.
        assertFalse(buildable.tryConsumeItems(new ItemStack(Blocks.field_150348_b, 3, 0), new ItemStack(Blocks.field_150346_d, 1, 0)));
        assertEquals(5, host.count(Blocks.field_150348_b));
        assertTrue(buildable.tryConsumeItems(new ItemStack(Blocks.field_150348_b, 3, 0)));
        assertEquals(2, host.count(Blocks.field_150348_b));

        // givePlayerItems only queues; nothing reaches the player until actuallyGivePlayerStuff,
        // which here drops 5 of the 40 stacks yet warns only once.
        for (int i = 0; i < 40; i++) buildable.givePlayerItems(new ItemStack(Blocks.field_150346_d, 64, 0));
        buildable.actuallyGivePlayerStuff();
        assertEquals(5, host.player.dropped.size());
        assertEquals(List.of("Your inventory is full: the rest was dropped at your feet"), host.chat());
    }

    @Test
    void powerCostsMoreFurtherAwayAndIsRefusedWhenShort() {
        Host host = new Host(ItemMatterManipulator.ManipulatorTier.TIER_3);
        AbstractBuildable buildable = new AbstractBuildable(host.player, host.state, ItemMatterManipulator.ManipulatorTier.TIER_3);
        ItemMatterManipulator.setCharge(host.manipulator, 1000);
        // refillPower runs before tryConsumePower so the buildable knows the stack's 1000 charge.
        buildable.refillPower(host.manipulator);
        assertTrue(buildable.tryConsumePower(host.manipulator, 0, 64, 0, 100));
        assertEquals(900, ItemMatterManipulator.getCharge(host.manipulator), 1e-9);
        // The same 100 at x = 16 costs 200, taking the charge from 900 to 700.
        assertTrue(buildable.tryConsumePower(host.manipulator, 16, 64, 0, 100));
        assertEquals(700, ItemMatterManipulator.getCharge(host.manipulator), 1e-9);
        // 701 exceeds the 700 left, so the request is refused whole and the charge stays put.
        assertFalse(buildable.tryConsumePower(host.manipulator, 0, 64, 0, 701));
        assertEquals(700, ItemMatterManipulator.getCharge(host.manipulator), 1e-9);
    }

    @Test
    void movedBlocksStandOnlyWhereTheirSupportIs() {
        Host host = new Host(ItemMatterManipulator.ManipulatorTier.TIER_3);
        host.world.func_147465_d(0, 64, 0, Blocks.field_150478_aa, 1, 3);
        host.world.func_147465_d(5, 64, 0, Blocks.field_150466_ao, 0, 3);
        host.world.func_147465_d(5, 65, 0, Blocks.field_150466_ao, 8, 3);
        Location torch = host.at(0, 64, 0), lower = host.at(5, 64, 0), upper = host.at(5, 65, 0);

        // Alone at (20, 64, 0) the torch cannot stay; with stone at (21, 64, 0) it can.
        assertFalse(PendingMove.canStayAt(host.world, torch, host.at(20, 64, 0), Blocks.field_150478_aa));
        host.world.func_147465_d(21, 64, 0, Blocks.field_150348_b, 0, 3);
        assertTrue(PendingMove.canStayAt(host.world, torch, host.at(20, 64, 0), Blocks.field_150478_aa));

        // getOtherHalf gives the offset to a door's other half: up from meta 0, down from meta 8,
        // and null for a block that is not a door.
        assertArrayEquals(new int[] { 0, 1, 0 }, PendingMove.getOtherHalf(host.world, 5, 64, 0));
        assertArrayEquals(new int[] { 0, -1, 0 }, PendingMove.getOtherHalf(host.world, 5, 65, 0));
        assertNull(PendingMove.getOtherHalf(host.world, 21, 64, 0));
        // The upper half may stand at (30, 65, 0) only once a lower half is below it; the lower
        // half is refused at (40, 64, 0), where nothing has been placed.
        assertFalse(PendingMove.canStayAt(host.world, upper, host.at(30, 65, 0), Blocks.field_150466_ao));
        host.world.func_147465_d(30, 64, 0, Blocks.field_150466_ao, 0, 3);
        assertTrue(PendingMove.canStayAt(host.world, upper, host.at(30, 65, 0), Blocks.field_150466_ao));
        assertFalse(PendingMove.canStayAt(host.world, lower, host.at(40, 64, 0), Blocks.field_150466_ao));
    }
}
