/*
 * From the item's use: exchanging whitelisted blocks, laying AE, OpenComputers and
 * GT cables (laser pipes with mirrors and hatches) or clearing a path, and turning a copied AE
 * interface into a P2P link with its source.
 */
package com.talvoza.matter_manipulator.common.building;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.util.AEColor;
import appeng.core.AppEng;
import appeng.items.parts.ItemMultiPart;
import appeng.parts.misc.PartInterface;
import appeng.parts.networking.PartCable;
import appeng.parts.p2p.PartP2PInterface;
import appeng.tile.networking.TileCableBus;

import com.talvoza.matter_manipulator.Host;
import com.talvoza.matter_manipulator.common.items.manipulator.BlockSpecList;
import com.talvoza.matter_manipulator.common.items.manipulator.ItemMatterManipulator;
import com.talvoza.matter_manipulator.common.items.manipulator.MMState;

import gregtech.api.GregTechAPI;
import gregtech.api.interfaces.tileentity.IGregTechTileEntity;
import gregtech.api.metatileentity.MetaPipeEntity;

import java.util.List;

import li.cil.oc.common.block.Cable;

import net.minecraft.block.Block;
import net.minecraft.init.Blocks;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraftforge.common.util.ForgeDirection;

import org.joml.Vector3i;
import org.junit.jupiter.api.Test;

/**
 * Cable tests share one path from cables(); AE and GT blocks are built from item metas, so a meta
 * picks the cable colour or the machine.
 */
class ExchangeCablesTest {

    /**
     * The colour's ordinal serves as the AE multipart item's meta for a cable of that colour, in
     * busWith and in the palette alike.
     */
    private static final int RED = AEColor.Red.ordinal();
    /**
     * GT machines share one block; the item's meta picks the machine, such as CABLE_TIN or
     * LASER_PIPE.
     */
    private static final Item GT = Item.func_150898_a(GregTechAPI.sBlockMachines);

    private static Host cables(BlockSpec cable) {
        Host host = new Host(ItemMatterManipulator.ManipulatorTier.TIER_3);
        host.state.config.placeMode = MMState.PlaceMode.CABLES;
        // Remove mode ALL lets the path replace what stands on it.
        host.state.config.removeMode = MMState.RemoveMode.ALL;
        host.state.config.cables = cable;
        host.state.config.coordA = host.at(0, 64, 0);
        // The path runs from A along x to the corner (3, 64, 0), then along z to B.
        host.state.config.cableCorners = List.of(new Vector3i(3, 64, 0));
        host.state.config.coordB = host.at(3, 64, 3);
        return host;
    }

    /**
     * The path's (x, z) pairs at y = 64: four along x, then three along z, seven voxels in all.
     */
    private static final int[][] PATH = { { 0, 0 }, { 1, 0 }, { 2, 0 }, { 3, 0 }, { 3, 1 }, { 3, 2 }, { 3, 3 } };

    private static TileCableBus busWith(Host host, int x, int z, int cableColour, boolean withInterface) {
        host.world.func_147465_d(x, 64, z, AppEng.BLOCK_CABLE_BUS, 0, 3);
        TileCableBus bus = (TileCableBus) host.world.func_147438_o(x, 64, z);
        // A colour below 0 means a bus without a cable; the interface goes on the north side.
        if (cableColour >= 0) bus.addPart(new ItemStack(AppEng.ITEM_MULTI_PART, 1, cableColour), ForgeDirection.UNKNOWN, null);
        if (withInterface) bus.addPart(new ItemStack(AppEng.ITEM_MULTI_PART, 1, ItemMultiPart.INTERFACE), ForgeDirection.NORTH, null);
        return bus;
    }

    @Test
    void exchangeReplacesOnlyWhitelistedBlocks() {
        Host host = new Host(ItemMatterManipulator.ManipulatorTier.TIER_3);
        host.state.config.placeMode = MMState.PlaceMode.EXCHANGING;
        host.state.config.removeMode = MMState.RemoveMode.ALL;
        host.state.config.coordA = host.at(0, 64, 0);
        host.state.config.coordB = host.at(3, 64, 0);
        // Cobblestone is what the exchange puts in place of matched blocks.
        host.state.config.replaceWith = new BlockSpecList(Host.spec(Blocks.field_150347_e));
        host.world.func_147465_d(0, 64, 0, Blocks.field_150348_b, 0, 3);
        host.world.func_147465_d(1, 64, 0, Blocks.field_150346_d, 0, 3);
        host.world.func_147465_d(2, 64, 0, Blocks.field_150359_w, 0, 3);
        host.give(Blocks.field_150347_e, 10);

        // With no whitelist set, the stone at x = 0 is left as it is.
        host.use();
        assertEquals(Blocks.field_150348_b, host.world.func_147439_a(0, 64, 0));

        // Once stone and dirt are whitelisted, both are swapped for cobblestone, the glass stays
        // and the empty x = 3 stays empty.
        host.state.config.replaceWhitelist = new BlockSpecList(Host.spec(Blocks.field_150348_b), Host.spec(Blocks.field_150346_d));
        host.use();
        assertEquals(Blocks.field_150347_e, host.world.func_147439_a(0, 64, 0));
        assertEquals(Blocks.field_150347_e, host.world.func_147439_a(1, 64, 0));
        assertEquals(Blocks.field_150359_w, host.world.func_147439_a(2, 64, 0));
        assertTrue(host.world.func_147437_c(3, 64, 0));
        // 10 - 2 = 8 cobblestone remain, and each replaced block comes back to the player.
        assertEquals(8, host.count(Blocks.field_150347_e));
        assertEquals(1, host.count(Blocks.field_150348_b));
        assertEquals(1, host.count(Blocks.field_150346_d));
    }

    @Test
    void aeCableIsLaidAlongThePathKeepingPartsOnExistingBuses() {
        Host host = cables(new BlockSpec(AppEng.ITEM_MULTI_PART, RED, AppEng.BLOCK_CABLE_BUS, 0));
        // An existing bus at the corner carries an interface but no cable.
        busWith(host, 3, 0, -1, true);
        host.give(AppEng.ITEM_MULTI_PART, RED, 10);
        host.use();
        for (int[] p : PATH) {
            TileCableBus bus = (TileCableBus) host.world.func_147438_o(p[0], 64, p[1]);
            assertEquals(AEColor.Red, ((PartCable) bus.getPart(ForgeDirection.UNKNOWN)).getCableColor());
        }
        assertInstanceOf(PartInterface.class, ((TileCableBus) host.world.func_147438_o(3, 64, 0)).getPart(ForgeDirection.NORTH));
        // Seven path voxels take seven of the ten cables, the corner bus's included, leaving 3;
        // the interface on that bus is kept.
        assertEquals(3, host.count(AppEng.ITEM_MULTI_PART, RED));
    }

    @Test
    void openComputersCableIsLaidAlongThePath() {
        Host host = cables(Host.spec(Cable.INSTANCE));
        host.give(Cable.INSTANCE, 10);
        host.use();
        for (int[] p : PATH) assertEquals(Cable.INSTANCE, host.world.func_147439_a(p[0], 64, p[1]));
        // Seven placed from ten leaves 3.
        assertEquals(3, host.count(Cable.INSTANCE));
    }

    @Test
    void aTierWithoutTheCableCapabilityLaysNoCable() {
        // TIER_2 with the same settings: every voxel stays air and all 10 cables stay with the
        // player.
        Host host = new Host(ItemMatterManipulator.ManipulatorTier.TIER_2);
        host.state.config.placeMode = MMState.PlaceMode.CABLES;
        host.state.config.cables = Host.spec(Cable.INSTANCE);
        host.state.config.coordA = host.at(0, 64, 0);
        host.state.config.coordB = host.at(3, 64, 0);
        host.give(Cable.INSTANCE, 10);
        host.use();
        for (int x = 0; x <= 3; x++) assertTrue(host.world.func_147437_c(x, 64, 0));
        assertEquals(10, host.count(Cable.INSTANCE));
    }

    @Test
    void gtCablesConnectToTheirPathNeighbours() {
        Host host = cables(new BlockSpec(GT, GregTechAPI.CABLE_TIN, GregTechAPI.sBlockMachines, 0));
        // Colour 4 is set on the pipes; the last one is checked for it.
        host.state.config.cableColour = 4;
        // Exactly seven cables, one per voxel.
        host.give(GT, GregTechAPI.CABLE_TIN, 7);
        host.use();
        // Ends connect only inward, straight pieces both ways, and the corner west and south: in
        // ForgeDirection +x is EAST, +z SOUTH and -z NORTH.
        assertEquals(ForgeDirection.EAST.flag, connections(host, 0, 0));
        assertEquals(ForgeDirection.EAST.flag | ForgeDirection.WEST.flag, connections(host, 1, 0));
        assertEquals(ForgeDirection.WEST.flag | ForgeDirection.SOUTH.flag, connections(host, 3, 0));
        assertEquals(ForgeDirection.NORTH.flag, connections(host, 3, 3));
        assertEquals(4, ((IGregTechTileEntity) host.world.func_147438_o(3, 64, 3)).getColorization());
    }

    private static int connections(Host host, int x, int z) {
        IGregTechTileEntity tile = (IGregTechTileEntity) host.world.func_147438_o(x, 64, z);
        // mConnections is a bit set of ForgeDirection flags.
        return ((MetaPipeEntity) tile.getMetaTileEntity()).mConnections;
    }

    @Test
    void laserPipeGetsMirrorsAtTurnsAndHatchesAtItsEnds() {
        Host host = cables(new BlockSpec(GT, GregTechAPI.LASER_PIPE, GregTechAPI.sBlockMachines, 0));
        // Hatch A goes at the A end, hatch B at the B end.
        host.state.config.cableHatchA = new BlockSpec(GT, GregTechAPI.LASER_SOURCE_HATCH, GregTechAPI.sBlockMachines, 0);
        host.state.config.cableHatchB = new BlockSpec(GT, GregTechAPI.LASER_TARGET_HATCH, GregTechAPI.sBlockMachines, 0);
        // Six pipes for seven voxels, since the turn takes a mirror instead.
        host.give(GT, GregTechAPI.LASER_PIPE, 6);
        host.give(GT, GregTechAPI.LASER_MIRROR, 1);
        host.give(GT, GregTechAPI.LASER_SOURCE_HATCH, 1);
        host.give(GT, GregTechAPI.LASER_TARGET_HATCH, 1);
        host.use();
        // The turn at (3, 64, 0) holds the mirror, a straight voxel holds pipe.
        assertEquals(GregTechAPI.LASER_MIRROR, ((IGregTechTileEntity) host.world.func_147438_o(3, 64, 0)).getMetaTileID());
        assertEquals(GregTechAPI.LASER_PIPE, ((IGregTechTileEntity) host.world.func_147438_o(3, 64, 2)).getMetaTileID());
        // The source hatch stands one step past A, at x = -1, facing EAST along the path; the
        // target stands one past B, at z = 4, facing NORTH back along it.
        IGregTechTileEntity source = (IGregTechTileEntity) host.world.func_147438_o(-1, 64, 0);
        assertEquals(GregTechAPI.LASER_SOURCE_HATCH, source.getMetaTileID());
        assertEquals(ForgeDirection.EAST, source.getFrontFacing());
        IGregTechTileEntity target = (IGregTechTileEntity) host.world.func_147438_o(3, 64, 4);
        assertEquals(GregTechAPI.LASER_TARGET_HATCH, target.getMetaTileID());
        assertEquals(ForgeDirection.NORTH, target.getFrontFacing());
        // The first pipe connects west to the hatch as well as east along the path.
        assertEquals(ForgeDirection.EAST.flag | ForgeDirection.WEST.flag, connections(host, 0, 0));
    }

    @Test
    void noCableClearsThePathKeepingOtherParts() {
        // A null cable clears the path instead of laying one.
        Host host = cables(null);
        // A bus with only a cable at x = 0, and one with cable and interface at the corner.
        busWith(host, 0, 0, RED, false);
        busWith(host, 3, 0, RED, true);
        host.world.func_147465_d(3, 64, 2, Blocks.field_150348_b, 0, 3);
        host.use();
        // The cable-only bus is gone entirely, and the stone on the path is removed too.
        assertTrue(host.world.func_147437_c(0, 64, 0));
        assertTrue(host.world.func_147437_c(3, 64, 2));
        TileCableBus kept = (TileCableBus) host.world.func_147438_o(3, 64, 0);
        assertNull(kept.getPart(ForgeDirection.UNKNOWN));
        assertInstanceOf(PartInterface.class, kept.getPart(ForgeDirection.NORTH));
        // Both red cables and the stone come back to the player.
        assertEquals(2, host.count(AppEng.ITEM_MULTI_PART, RED));
        assertEquals(1, host.count(Blocks.field_150348_b));
    }

    /**
     * Copies the buses at x = 0..lastX, y = 64 to x = 5, with a cable for each bus and two P2P
     * items to pay.
     */
    private static void copyBusesTo5(Host host, int lastX) {
        host.state.config.placeMode = MMState.PlaceMode.COPYING;
        host.state.config.coordA = host.at(0, 64, 0);
        host.state.config.coordB = host.at(lastX, 64, 0);
        host.state.config.coordC = host.at(5, 64, 0);
        // One cable per bus copied and two P2P items, one for each end of a link.
        host.give(AppEng.ITEM_MULTI_PART, RED, lastX + 1);
        host.give(AppEng.ITEM_MULTI_PART, ItemMultiPart.P2P_INTERFACE, 2);
        host.use();
    }

    private static Object northPart(Host host, int x) {
        return ((TileCableBus) host.world.func_147438_o(x, 64, 0)).getPart(ForgeDirection.NORTH);
    }

    @Test
    void copiedInterfaceBecomesAP2PLinkedToItsSource() {
        Host host = new Host(ItemMatterManipulator.ManipulatorTier.TIER_3);
        TileCableBus source = busWith(host, 0, 0, RED, true);
        PartInterface iface = (PartInterface) source.getPart(ForgeDirection.NORTH);
        // Glass in upgrade slot 0 and dirt in pattern slot 2 show what carries over to the P2P.
        iface.getInventoryByName("upgrades").func_70299_a(0, new ItemStack(Blocks.field_150359_w, 1, 0));
        iface.getInventoryByName("patterns").func_70299_a(2, new ItemStack(Blocks.field_150346_d, 1, 0));
        copyBusesTo5(host, 0);

        PartP2PInterface output = (PartP2PInterface) northPart(host, 5);
        // The source's north side now holds a P2P input on the copy's frequency.
        PartP2PInterface input = (PartP2PInterface) source.getPart(ForgeDirection.NORTH);
        assertTrue(output.isOutput());
        assertEquals(false, input.isOutput());
        assertEquals(output.getFrequency(), input.getFrequency());
        // The upgrade stays in slot 0, while the pattern from slot 2 ends up in slot 0.
        assertEquals(Blocks.field_150359_w, blockOf(input.getInventoryByName("upgrades").func_70301_a(0)));
        assertEquals(Blocks.field_150346_d, blockOf(input.getInventoryByName("patterns").func_70301_a(0)));
        // Both P2P items are spent and the replaced interface returns to the player.
        assertEquals(0, host.count(AppEng.ITEM_MULTI_PART, ItemMultiPart.P2P_INTERFACE));
        assertEquals(1, host.count(AppEng.ITEM_MULTI_PART, ItemMultiPart.INTERFACE));
    }

    @Test
    void copiedP2PLinkGetsItsOwnFrequency() {
        Host host = new Host(ItemMatterManipulator.ManipulatorTier.TIER_3);
        for (int x = 0; x <= 1; x++) {
            TileCableBus bus = busWith(host, x, 0, RED, false);
            // Two P2P parts on frequency 42: x = 0 the input, x = 1 the output.
            bus.addPart(new ItemStack(AppEng.ITEM_MULTI_PART, 1, ItemMultiPart.P2P_INTERFACE), ForgeDirection.NORTH, null);
            ((PartP2PInterface) bus.getPart(ForgeDirection.NORTH)).output = x == 1;
            ((PartP2PInterface) bus.getPart(ForgeDirection.NORTH)).setFrequency(42);
        }
        copyBusesTo5(host, 1);

        long input = ((PartP2PInterface) northPart(host, 5)).getFrequency();
        long output = ((PartP2PInterface) northPart(host, 6)).getFrequency();
        // The copies pair with each other on a new frequency, and the source pair keeps 42.
        assertEquals(input, output);
        assertTrue(input != 42);
        assertEquals(42, ((PartP2PInterface) northPart(host, 0)).getFrequency());
    }

    /**
     * Gives the block whose item the stack holds.
     */
    private static Block blockOf(ItemStack stack) {
        return Block.func_149634_a(stack.func_77973_b());
    }
}
