/*
 * Geometry builds from the item's use: the cube's parts get their own blocks, the other
 * shapes stand where their iterators put them, and an invalid region places nothing.
 */
package com.talvoza.matter_manipulator.common.building;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talvoza.matter_manipulator.Host;
import com.talvoza.matter_manipulator.common.items.manipulator.BlockSpecList;
import com.talvoza.matter_manipulator.common.items.manipulator.ItemMatterManipulator;
import com.talvoza.matter_manipulator.common.items.manipulator.Location;
import com.talvoza.matter_manipulator.common.items.manipulator.MMState;
import com.talvoza.matter_manipulator.common.utils.voxels.CylinderIterator;
import com.talvoza.matter_manipulator.common.utils.voxels.LineIterator;
import com.talvoza.matter_manipulator.common.utils.voxels.SphereIterator;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import net.minecraft.block.Block;
import net.minecraft.init.Blocks;

import org.joml.Vector3i;
import org.junit.jupiter.api.Test;

/**
 * Each test builds a fresh tier 3 Host, sets region corners through host.at, calls use, then reads
 * the world back position by position and checks stock and chat through the same Host.
 */
class GeometryBuildTest {

    /**
     * Index i holds the block for a cube position that lies strictly inside the region on i axes:
     * 0 corners, 1 edges, 2 faces, 3 volume; host() assigns them in this order and the cube test
     * indexes by that count.
     */
    private final Block[] kinds = { Blocks.field_150348_b, Blocks.field_150347_e, Blocks.field_150359_w, Blocks.field_150346_d };

    /**
     * Gives each cube part a one-entry spec list and 200 of every kind, so a test can check cost
     * by subtracting from 200; the caller still sets the coordinates.
     */
    private Host host(MMState.Shape shape) {
        Host host = new Host(ItemMatterManipulator.ManipulatorTier.TIER_3);
        host.state.config.shape = shape;
        host.state.config.corners = new BlockSpecList(Host.spec(kinds[0]));
        host.state.config.edges = new BlockSpecList(Host.spec(kinds[1]));
        host.state.config.faces = new BlockSpecList(Host.spec(kinds[2]));
        host.state.config.volumes = new BlockSpecList(Host.spec(kinds[3]));
        for (Block kind : kinds) host.give(kind, 200);
        return host;
    }

    @Test
    void cubePlacesEachPartWithItsBlockAndPaysForIt() {
        Host host = host(MMState.Shape.CUBE);
        // The region runs from (0,64,0) to (4,68,4), inclusive at both ends as the loop below
        // reads it, a 5x5x5 cube.
        host.state.config.coordA = host.at(0, 64, 0);
        host.state.config.coordB = host.at(4, 68, 4);
        host.use();

        int[] counts = new int[4];
        for (int x = 0; x <= 4; x++) for (int y = 64; y <= 68; y++) for (int z = 0; z <= 4; z++) {
            // Counts the axes on which the position lies strictly between the two ends; for
            // example (0,64,2) gives 0+0+1 = 1, an edge block, and (2,66,2) gives 3, the interior.
            int inside = (x > 0 && x < 4 ? 1 : 0) + (y > 64 && y < 68 ? 1 : 0) + (z > 0 && z < 4 ? 1 : 0);
            assertEquals(kinds[inside], host.world.func_147439_a(x, y, z), x + "," + y + "," + z);
            // For this cube the counts end as 8 corners, 36 edge blocks, 54 face blocks and 27
            // interior blocks, 125 in all.
            counts[inside]++;
        }
        // Each kind's stock must fall by exactly the number of positions it filled.
        for (int i = 0; i < 4; i++) assertEquals(200 - counts[i], host.count(kinds[i]));
        // Only checks that the charge ends below 1e9, not an exact cost.
        assertTrue(ItemMatterManipulator.getCharge(host.manipulator) < 1e9);
        // Only the final chat line is checked.
        assertEquals("Finished placing", host.chat().get(host.chat().size() - 1));
    }

    @Test
    void lineSphereAndCylinderStandAsTheirIteratorsGive() {
        Host line = host(MMState.Shape.LINE);
        line.state.config.coordA = line.at(0, 64, 0);
        // The ends differ by 6, 3 and 2 on the three axes, so the expected set comes from
        // LineIterator itself rather than a hand-written list.
        line.state.config.coordB = line.at(6, 67, 2);
        line.use();
        assertStandsExactly(line, new LineIterator(0, 64, 0, 6, 67, 2));

        Host sphere = host(MMState.Shape.SPHERE);
        sphere.state.config.coordA = sphere.at(0, 64, 0);
        sphere.state.config.coordB = sphere.at(4, 68, 4);
        sphere.use();
        assertStandsExactly(sphere, new SphereIterator(0, 64, 0, 4, 68, 4));

        Host cylinder = host(MMState.Shape.CYLINDER);
        cylinder.state.config.coordA = cylinder.at(0, 64, 0);
        cylinder.state.config.coordB = cylinder.at(4, 64, 4);
        // coordA and coordB lie in the plane y = 64 and coordC is 3 above coordA; the same three
        // points go to CylinderIterator in the same order.
        cylinder.state.config.coordC = cylinder.at(0, 67, 0);
        cylinder.use();
        assertStandsExactly(cylinder, new CylinderIterator(new Vector3i(0, 64, 0), new Vector3i(4, 64, 4), new Vector3i(0, 67, 0)));
    }

    /**
     * Scans a box at least one block wider than every test region on each side, so a block placed
     * outside the shape fails as surely as a missing one.
     */
    private static void assertStandsExactly(Host host, Iterator<Vector3i> voxels) {
        Set<Vector3i> expected = new HashSet<>();
        voxels.forEachRemaining(expected::add);
        for (int x = -1; x <= 7; x++) for (int y = 63; y <= 69; y++) for (int z = -1; z <= 7; z++) {
            // A position counts as placed when func_147437_c is false there; each failure message
            // names the coordinate.
            boolean placed = !host.world.func_147437_c(x, y, z);
            assertEquals(expected.contains(new Vector3i(x, y, z)), placed, x + "," + y + "," + z);
        }
    }

    @Test
    void aLineOfChestsKeptInTheItemIsPlaced() {
        Host host = new Host(ItemMatterManipulator.ManipulatorTier.TIER_3);
        host.state.config.shape = MMState.Shape.LINE;
        // Only the edges list is set, and the test expects the line to draw its chests from it.
        host.state.config.edges = new BlockSpecList(Host.spec(Blocks.field_150486_ae));
        host.state.config.coordA = host.at(0, 64, 0);
        host.state.config.coordB = host.at(2, 64, 0);
        host.give(Blocks.field_150486_ae, 5);
        host.use();
        for (int x = 0; x <= 2; x++) assertEquals(Blocks.field_150486_ae, host.world.func_147439_a(x, 64, 0));
        // Three positions, x from 0 to 2, are filled, so 5 - 3 = 2 remain.
        assertEquals(2, host.count(Blocks.field_150486_ae));
    }

    @Test
    void regionAcrossWorldsOrUnsetPlacesNothingAndFinishes() {
        Host host = host(MMState.Shape.CUBE);
        host.state.config.coordA = host.at(0, 64, 0);
        // coordB is built directly as a Location with first argument 1 instead of through host.at,
        // which the test treats as a corner in another world.
        host.state.config.coordB = new Location(1, 2, 66, 2);
        host.use();
        // Both uses run before any check, so the checks below cover the cross-world case and the
        // unset case together.
        host.state.config.coordB = null;
        host.use();
        for (int x = 0; x <= 2; x++) assertTrue(host.world.func_147437_c(x, 64, 0));
        // Only the corner kind's stock is checked as untouched.
        assertEquals(200, host.count(kinds[0]));
        // The final message is the same as for a completed build even though nothing was placed.
        assertEquals("Finished placing", host.chat().get(host.chat().size() - 1));
    }
}
