/*
 * From the item's use: a copy stands at C as the source does, turned by the transform
 * and repeated by the array span, paid from the player; a move carries the region to C, attached
 * blocks after their supports and both door halves, and leaves protected places alone.
 */
package com.talvoza.matter_manipulator.common.building;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talvoza.matter_manipulator.Host;
import com.talvoza.matter_manipulator.common.items.manipulator.ItemMatterManipulator;
import com.talvoza.matter_manipulator.common.items.manipulator.Location;
import com.talvoza.matter_manipulator.common.items.manipulator.MMState;
import com.talvoza.matter_manipulator.common.items.manipulator.Transform;

import net.minecraft.block.Block;
import net.minecraft.init.Blocks;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntityChest;
import net.minecraft.world.World;

import org.joml.Vector3i;
import org.junit.jupiter.api.Test;

/**
 * Each test builds its scene with copier() or mover(), adjusts config, calls use() and checks the
 * world, the inventory and the last chat line.
 */
class CopyMoveTest {

    /**
     * Source region (0, 64, 0)..(2, 65, 1): stone, dirt and a chest holding 7 glass.
     */
    private static Host copier() {
        Host host = new Host(ItemMatterManipulator.ManipulatorTier.TIER_3);
        // The 3x2x2 region has 12 voxels; only three are set, the rest are air and assertCopied
        // expects air at those copy positions too.
        host.world.func_147465_d(0, 64, 0, Blocks.field_150348_b, 0, 3);
        host.world.func_147465_d(2, 64, 1, Blocks.field_150346_d, 0, 3);
        host.world.func_147465_d(1, 65, 0, Blocks.field_150486_ae, 0, 3);
        ((TileEntityChest) host.world.func_147438_o(1, 65, 0)).func_70299_a(0, new ItemStack(Blocks.field_150359_w, 7, 0));
        host.state.config.placeMode = MMState.PlaceMode.COPYING;
        host.state.config.coordA = host.at(0, 64, 0);
        host.state.config.coordB = host.at(2, 65, 1);
        host.state.config.coordC = host.at(10, 64, 0);
        // 5 of each block and 30 glass are enough for three copies of the region, each needing one
        // stone, one dirt, one chest and 7 glass.
        for (Block block : new Block[] { Blocks.field_150348_b, Blocks.field_150346_d, Blocks.field_150486_ae }) host.give(block, 5);
        host.give(Blocks.field_150359_w, 30);
        return host;
    }

    /**
     * Checks that each source block stands at C + transform(source - A), chest contents included.
     */
    private static void assertCopied(World world, Vector3i c, Transform transform) {
        // Walks offsets 0..2, 0..1, 0..1 from A; a null transform leaves them unturned.
        for (int x = 0; x <= 2; x++) for (int y = 0; y <= 1; y++) for (int z = 0; z <= 1; z++) {
            Vector3i d = new Vector3i(x, y, z);
            if (transform != null) d = transform.apply(d);
            d.add(c);
            assertEquals(world.func_147439_a(x, 64 + y, z), world.func_147439_a(d.x, d.y, d.z), d.toString());
        }
        // The chest sits at offset (1, 1, 0) from A and is looked up at the same turned offset.
        Vector3i chest = transform == null ? new Vector3i(1, 1, 0) : transform.apply(new Vector3i(1, 1, 0));
        chest.add(c);
        assertEquals(7, ((TileEntityChest) world.func_147438_o(chest.x, chest.y, chest.z)).func_70301_a(0).field_77994_a);
    }

    @Test
    void copyStandsAtCPaidFromThePlayerAndLeavesTheSource() {
        Host host = copier();
        host.use();
        assertCopied(host.world, new Vector3i(10, 64, 0), null);
        assertEquals(Blocks.field_150348_b, host.world.func_147439_a(0, 64, 0));
        // Copying keeps the source chest and its 7 glass.
        assertEquals(7, ((TileEntityChest) host.world.func_147438_o(1, 65, 0)).func_70301_a(0).field_77994_a);
        // One chest is spent, 5 to 4, and 30 - 7 = 23 glass shows the copy's contents were paid
        // for.
        assertEquals(4, host.count(Blocks.field_150486_ae));
        assertEquals(23, host.count(Blocks.field_150359_w));
    }

    @Test
    void quarterTurnAndArraySpanShapeTheCopies() {
        Host turned = copier();
        Transform transform = new Transform();
        // rotY = 1 is a quarter turn about the vertical axis.
        transform.rotY = 1;
        turned.state.config.transform = transform;
        turned.use();
        assertCopied(turned.world, new Vector3i(10, 64, 0), transform);

        Host spanned = copier();
        // A span of 2 along x gives copies 0, 1 and 2, each stepped by the region's width of 3: C
        // at x = 10, 13 and 16.
        spanned.state.config.arraySpan = new Vector3i(2, 0, 0);
        spanned.use();
        for (int copy = 0; copy < 3; copy++) assertCopied(spanned.world, new Vector3i(10 + 3 * copy, 64, 0), null);
        // x = 19 would begin a fourth copy and stays air.
        assertTrue(spanned.world.func_147437_c(19, 64, 0));
    }

    @Test
    void copyFromAnotherWorldPlacesNothing() {
        Host host = copier();
        // A moves to world 1 while B and C stay in host.world, so the corners do not share a
        // world; nothing is placed, yet the use still ends with the finished message.
        host.state.config.coordA = new Location(1, 0, 64, 0);
        host.use();
        assertTrue(host.world.func_147437_c(10, 64, 0));
        assertEquals("Finished placing", host.chat().get(host.chat().size() - 1));
    }

    /**
     * Region (0, 64, 0)..(2, 65, 0) on a stone floor: a stone wall, a torch on it and a door,
     * moved to (10, 64, 0), which has a floor too.
     */
    private static Host mover() {
        Host host = new Host(ItemMatterManipulator.ManipulatorTier.TIER_3);
        // Floor at y = 63 under both the source x = 0..2 and the target x = 10..12.
        for (int x : new int[] { 0, 1, 2, 10, 11, 12 }) host.world.func_147465_d(x, 63, 0, Blocks.field_150348_b, 0, 3);
        host.world.func_147465_d(0, 64, 0, Blocks.field_150348_b, 0, 3);
        host.world.func_147465_d(0, 65, 0, Blocks.field_150348_b, 0, 3);
        // The torch stands beside the wall's upper stone at (0, 65, 0).
        host.world.func_147465_d(1, 65, 0, Blocks.field_150478_aa, 1, 3);
        // Door halves: meta 0 below, meta 8 above.
        host.world.func_147465_d(2, 64, 0, Blocks.field_150466_ao, 0, 3);
        host.world.func_147465_d(2, 65, 0, Blocks.field_150466_ao, 8, 3);
        host.state.config.placeMode = MMState.PlaceMode.MOVING;
        host.state.config.coordA = host.at(0, 64, 0);
        host.state.config.coordB = host.at(2, 65, 0);
        host.state.config.coordC = host.at(10, 64, 0);
        return host;
    }

    @Test
    void moveCarriesTheRegionWithAttachedBlocksAndBothDoorHalves() {
        Host host = mover();
        host.use();
        // Each block lands 10 further along x: the wall, the torch keeping meta 1, and both door
        // halves.
        assertEquals(Blocks.field_150348_b, host.world.func_147439_a(10, 65, 0));
        assertEquals(Blocks.field_150478_aa, host.world.func_147439_a(11, 65, 0));
        assertEquals(1, host.world.func_72805_g(11, 65, 0));
        assertEquals(Blocks.field_150466_ao, host.world.func_147439_a(12, 64, 0));
        assertEquals(8, host.world.func_72805_g(12, 65, 0));
        // Every source voxel is emptied.
        for (int x = 0; x <= 2; x++) for (int y = 64; y <= 65; y++) assertTrue(host.world.func_147437_c(x, y, 0));
        assertEquals("Finished moving", host.chat().get(host.chat().size() - 1));
    }

    @Test
    void theDoorsOtherHalfStaysOutOfAProtectedPlace() {
        Host host = mover();
        // Protects (12, 65, 0), the spot the door's upper half would take.
        host.world.protectedPositions.add(World.pos(12, 65, 0));
        host.use();
        assertTrue(host.world.func_147437_c(12, 65, 0));
        // The upper half stays where it was, at (2, 65, 0).
        assertEquals(Blocks.field_150466_ao, host.world.func_147439_a(2, 65, 0));
    }

    @Test
    void moveInAnotherWorldLeavesThePlayersWorldAlone() {
        Host host = mover();
        // A, B and C all move to world 7, so the player's world keeps its blocks and gets nothing
        // at C.
        for (Location corner : new Location[] { host.state.config.coordA, host.state.config.coordB, host.state.config.coordC }) corner.worldId = 7;
        host.use();
        assertEquals(Blocks.field_150348_b, host.world.func_147439_a(0, 64, 0));
        assertTrue(host.world.func_147437_c(10, 64, 0));
        assertEquals("Finished moving", host.chat().get(host.chat().size() - 1));
    }

    @Test
    void moveIntoAProtectedPlaceIsRefusedAndLeavesTheBlock() {
        Host host = mover();
        // Protects the target of the stone at (0, 64, 0).
        host.world.protectedPositions.add(World.pos(10, 64, 0));
        host.use();
        assertEquals(Blocks.field_150348_b, host.world.func_147439_a(0, 64, 0));
        assertTrue(host.world.func_147437_c(10, 64, 0));
        // The refusal is reported by block name and source position.
        assertTrue(host.chat().stream().anyMatch(line -> line.startsWith("Could not move stone at 0, 64, 0")), host.chat().toString());
    }
}
