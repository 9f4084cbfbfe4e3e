/*
 * The rules under every job that a plain reading can get wrong: configs that seed their picks by
 * value, the geometry of cable paths and turns, and the item's claim on its own failed work.
 */
package com.talvoza.matter_manipulator.common.items.manipulator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talvoza.matter_manipulator.Host;
import com.talvoza.matter_manipulator.common.building.fsm.FSMBuild;
import com.talvoza.matter_manipulator.common.utils.scheduler.FSMSort;
import com.talvoza.matter_manipulator.common.utils.scheduler.WorkScheduler;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.init.Blocks;
import net.minecraftforge.common.util.ForgeDirection;

import org.joml.Vector3i;
import org.junit.jupiter.api.Test;

class ManipulatorRulesTest {

    /**
     * Configs made with the same x are equal by value; only coordA's second argument changes
     * between different x.
     */
    private static MMConfig config(int x) {
        MMConfig config = new MMConfig();
        config.coordA = new Location(0, x, 64, 0);
        config.faces = new BlockSpecList(Host.spec(Blocks.field_150348_b), Host.spec(Blocks.field_150346_d), Host.spec(Blocks.field_150359_w));
        return config;
    }

    @Test
    void equalConfigsHashAlikeSoTheySeedTheSamePicks() {
        // Two separate instances must hash alike, so the hash has to come from field values, not
        // identity.
        assertEquals(config(1).hashCode(), config(1).hashCode());
        // Changing only coordA's second argument from 1 to 2 must change the hash.
        assertNotEquals(config(1).hashCode(), config(2).hashCode());
    }

    @Test
    void transformTurnsCoordinatesAndSidesAlike() {
        Transform transform = new Transform();
        transform.rotY = 1;
        // With rotY = 1 the map is (x, y, z) to (z, y, -x): (1,2,3) becomes (3,2,-1).
        assertEquals(new Vector3i(3, 2, -1), transform.apply(new Vector3i(1, 2, 3)));
        // The same map sends EAST, +x, to a step of -1 on z, which is NORTH, so sides turn with
        // coordinates.
        assertEquals(ForgeDirection.NORTH, transform.apply(ForgeDirection.EAST));
        transform.flipY = true;
        // flipY mirrors the vertical axis on top of the turn, so UP becomes DOWN.
        assertEquals(ForgeDirection.DOWN, transform.apply(ForgeDirection.UP));
        // UNKNOWN is no direction and passes through unchanged.
        assertEquals(ForgeDirection.UNKNOWN, transform.apply(ForgeDirection.UNKNOWN));
    }

    @Test
    void cablePathStepsAlongAxesAndRepeatsCorners() {
        // Each step changes one axis by one, x first, then y, then z.
        List<Vector3i> path = MMState.getCablePath(MMState.getCablePoints(
            new Vector3i(0, 0, 0), List.of(new Vector3i(2, 1, 0)), new Vector3i(2, 1, 2)));
        // The corner (2,1,0) appears twice, once ending the first leg and once starting the
        // second.
        assertEquals(List.of(new Vector3i(0, 0, 0), new Vector3i(1, 0, 0), new Vector3i(2, 0, 0), new Vector3i(2, 1, 0),
            new Vector3i(2, 1, 0), new Vector3i(2, 1, 1), new Vector3i(2, 1, 2)), path);
        // Only a difference along a single axis gives a direction: +z is SOUTH, while a diagonal
        // or a zero difference gives UNKNOWN.
        assertEquals(ForgeDirection.SOUTH, MMState.getAxisDirection(new Vector3i(), new Vector3i(0, 0, 1)));
        assertEquals(ForgeDirection.UNKNOWN, MMState.getAxisDirection(new Vector3i(), new Vector3i(1, 0, 1)));
        assertEquals(ForgeDirection.UNKNOWN, MMState.getAxisDirection(new Vector3i(), new Vector3i()));
        // True only for two flags on different axes; two opposite flags or a single flag is not a
        // turn.
        assertTrue(MMState.isTurn((byte) (ForgeDirection.UP.flag | ForgeDirection.EAST.flag)));
        assertFalse(MMState.isTurn((byte) (ForgeDirection.WEST.flag | ForgeDirection.EAST.flag)));
        assertFalse(MMState.isTurn((byte) ForgeDirection.EAST.flag));
    }

    @Test
    void theItemClaimsOnlyItsOwnWorkAndTellsThePlayer() throws Throwable {
        Host host = new Host(ItemMatterManipulator.ManipulatorTier.TIER_3);
        // A build whose player is in no world fails in its analysis; the failure climbs to the build.
        host.player.field_70170_p = null;
        FSMBuild build = new FSMBuild(host.state, host.player, host.manipulator, ItemMatterManipulator.ManipulatorTier.TIER_3);
        // The loop gives the build up to 19 ticks to reach its failure.
        WorkScheduler scheduler = new WorkScheduler(0);
        // Only the item's handler is registered, so the chat message must come from it.
        scheduler.addErrorHandler(ItemMatterManipulator.SCHEDULER_ERROR_HANDLER);
        scheduler.scheduleWork(build);
        for (int tick = 1; tick < 20; tick++) scheduler.tryDoWork(tick);
        assertTrue(host.chat().get(0).startsWith("The manipulator's work stopped with an error"), host.chat().toString());
        // The failed build is removed once the handler has told the player.
        assertFalse(scheduler.iterator().hasNext());
        // An FSMSort is not the item's own work, so the handler returns false and leaves the error
        // unclaimed.
        assertFalse(ItemMatterManipulator.SCHEDULER_ERROR_HANDLER.test(new FSMSort<>(new ArrayList<Integer>(), Integer::compare), new Error()));
    }
}
