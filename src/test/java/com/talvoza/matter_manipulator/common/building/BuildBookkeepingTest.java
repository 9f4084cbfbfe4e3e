/*
 * What every build does besides placing: items taken and missing, charge spent and short,
 * blocks in the way by remove mode and capability, the tier's range, configuring in place, and the
 * build status sent to the player.
 */
package com.talvoza.matter_manipulator.common.building;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talvoza.matter_manipulator.Host;
import com.talvoza.matter_manipulator.common.items.manipulator.BlockSpecList;
import com.talvoza.matter_manipulator.common.items.manipulator.ItemMatterManipulator;
import com.talvoza.matter_manipulator.common.items.manipulator.MMState;
import com.talvoza.matter_manipulator.common.networking.Messages;

import net.minecraft.block.Block;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Blocks;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntityChest;
import net.minecraft.world.World;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * Tests read their results from the world, the player's inventory, the chat lines of the last use
 * and the messages the player received.
 */
class BuildBookkeepingTest {

    /**
     * A 3x1x3 plane of stone at y = 64.
     */
    private static Host plane(ItemMatterManipulator.ManipulatorTier tier, int stone) {
        Host host = new Host(tier);
        BlockSpecList stoneOnly = new BlockSpecList(Host.spec(Blocks.field_150348_b));
        // One list serves corners, edges and faces, so each voxel asks for stone whichever kind it
        // is; a single-layer box has no voxel strictly inside on all three axes, so no volume
        // voxel arises.
        host.state.config.corners = host.state.config.edges = host.state.config.faces = stoneOnly;
        host.state.config.coordA = host.at(0, 64, 0);
        host.state.config.coordB = host.at(2, 64, 2);
        // The stone count is the test's budget: 9 covers the whole plane, fewer leaves blocks
        // missing.
        host.give(Blocks.field_150348_b, stone);
        return host;
    }

    private static int stoneIn(Host host) {
        int placed = 0;
        // Checks only the nine plane positions at y = 64.
        for (int x = 0; x <= 2; x++) for (int z = 0; z <= 2; z++) {
            if (host.world.func_147439_a(x, 64, z) == Blocks.field_150348_b) placed++;
        }
        return placed;
    }

    @Test
    void missingItemsAreReportedAndPlacedOnALaterUse() {
        Host host = plane(ItemMatterManipulator.ManipulatorTier.TIER_3, 5);
        // With 5 stone for 9 voxels, 5 are placed and the other 4 are reported by count and item
        // name.
        host.use();
        assertEquals(5, stoneIn(host));
        assertTrue(host.chat().contains("Could not find the items for 4 blocks:"), host.chat().toString());
        assertTrue(host.chat().contains("missing 4 of stone"), host.chat().toString());

        // The second use is given exactly the 4 still missing; ending with 9 placed and 0 left
        // shows it does not pay again for the 5 already standing.
        host.give(Blocks.field_150348_b, 4);
        host.use();
        assertEquals(9, stoneIn(host));
        assertEquals(0, host.count(Blocks.field_150348_b));
        // The last message sent to the player is expected to be the build status.
        assertInstanceOf(Messages.BuildStatus.class, host.player.received.get(host.player.received.size() - 1));
    }

    /** A block whose placement stands a copy of itself east of it. */
    static class Twin extends Block {

        static final Block TWIN = Block.register("twin", new Twin(), true);

        Twin() {
            super("twin");
        }

        @Override
        public void func_149689_a(World world, int x, int y, int z, EntityPlayer player, ItemStack stack) {
            // Placing at (0, 64, 0) thus fills (1, 64, 0), the line's other voxel, before the
            // build reaches it.
            world.func_147465_d(x + 1, y, z, this, 0, 3);
        }
    }

    @Test
    void itemsLeftOverByABatchComeBackOnce() {
        Host host = new Host(ItemMatterManipulator.ManipulatorTier.TIER_3);
        host.state.config.shape = MMState.Shape.LINE;
        host.state.config.edges = new BlockSpecList(Host.spec(Twin.TWIN));
        host.state.config.coordA = host.at(0, 64, 0);
        host.state.config.coordB = host.at(1, 64, 0);
        // Two twins for a two-voxel line: the first placement fills both spots, so one item goes
        // unused and must be returned exactly once, giving 1, not 0 or 2.
        host.give(Twin.TWIN, 2);
        host.use();
        assertEquals(Twin.TWIN, host.world.func_147439_a(1, 64, 0));
        assertEquals(1, host.count(Twin.TWIN));
    }

    @Test
    void tooLittleChargePlacesNothingAndKeepsTheItems() {
        Host host = plane(ItemMatterManipulator.ManipulatorTier.TIER_3, 9);
        // 10 charge cannot pay for the plane: the test expects no stone placed and all 9 kept, not
        // a partial build.
        ItemMatterManipulator.setCharge(host.manipulator, 10);
        host.use();
        assertEquals(0, stoneIn(host));
        assertEquals(9, host.count(Blocks.field_150348_b));
        assertTrue(host.chat().contains("The manipulator is out of charge"), host.chat().toString());
    }

    /**
     * TIER_1 with NONE keeps the dirt, TIER_0 with ALL lacks the capability and keeps it, and only
     * TIER_1 with ALL swaps it; a swap hands the dirt to the player and spends a ninth stone,
     * otherwise 8 stones stand around it.
     */
    @ParameterizedTest
    @CsvSource({ "TIER_1, NONE", "TIER_0, ALL", "TIER_1, ALL" })
    void blocksInTheWayGoOnlyWithRemoveModeAllAndTheCapability(ItemMatterManipulator.ManipulatorTier tier, MMState.RemoveMode mode) {
        Host host = plane(tier, 9);
        host.state.config.removeMode = mode;
        // Dirt at the plane's centre is the block in the way.
        host.world.func_147465_d(1, 64, 1, Blocks.field_150346_d, 0, 3);
        host.use();
        boolean replaced = mode == MMState.RemoveMode.ALL && tier == ItemMatterManipulator.ManipulatorTier.TIER_1;
        assertEquals(replaced ? Blocks.field_150348_b : Blocks.field_150346_d, host.world.func_147439_a(1, 64, 1));
        assertEquals(replaced ? 1 : 0, host.count(Blocks.field_150346_d));
        assertEquals(replaced ? 9 : 8, stoneIn(host));
    }

    @Test
    void blocksBeyondTheTiersRangeAreLeftOut() {
        Host host = plane(ItemMatterManipulator.ManipulatorTier.TIER_0, 9);
        // The line x = 31..33 on TIER_0: two of nine stones are spent, x = 32 gets stone and x =
        // 33 stays air, so the tier's range ends between 32 and 33 for this player.
        host.state.config.coordA = host.at(31, 64, 0);
        host.state.config.coordB = host.at(33, 64, 0);
        host.use();
        assertEquals(Blocks.field_150348_b, host.world.func_147439_a(32, 64, 0));
        assertTrue(host.world.func_147437_c(33, 64, 0));
        assertEquals(7, host.count(Blocks.field_150348_b));
    }

    @Test
    void aMatchingChestIsFilledInPlaceOnlyWhenConfiguringIsAllowed() {
        // Same setup on two tiers: only TIER_2 fills the chest in place.
        for (ItemMatterManipulator.ManipulatorTier tier : new ItemMatterManipulator.ManipulatorTier[] {
            ItemMatterManipulator.ManipulatorTier.TIER_1, ItemMatterManipulator.ManipulatorTier.TIER_2 }) {
            Host host = new Host(tier);
            // The source chest at the origin holds 5 dirt in slot 3; an empty chest already stands
            // at C, so the copied block matches what is there and only its contents differ.
            host.world.func_147465_d(0, 64, 0, Blocks.field_150486_ae, 0, 3);
            ((TileEntityChest) host.world.func_147438_o(0, 64, 0)).func_70299_a(3, new ItemStack(Blocks.field_150346_d, 5, 0));
            host.world.func_147465_d(10, 64, 0, Blocks.field_150486_ae, 0, 3);
            host.give(Blocks.field_150346_d, 5);
            // A and B are the same point, so the copy is that single chest, placed at C.
            host.state.config.placeMode = MMState.PlaceMode.COPYING;
            host.state.config.coordA = host.at(0, 64, 0);
            host.state.config.coordB = host.at(0, 64, 0);
            host.state.config.coordC = host.at(10, 64, 0);
            host.use();

            ItemStack slot = ((TileEntityChest) host.world.func_147438_o(10, 64, 0)).func_70301_a(3);
            // TIER_2 puts 5 dirt into slot 3, paid from the player's 5; TIER_1 leaves the slot
            // empty and the dirt in the inventory.
            if (tier == ItemMatterManipulator.ManipulatorTier.TIER_2) {
                assertEquals(5, slot.field_77994_a);
                assertEquals(0, host.count(Blocks.field_150346_d));
            } else {
                assertNull(slot);
                assertEquals(5, host.count(Blocks.field_150346_d));
            }
        }
    }
}
