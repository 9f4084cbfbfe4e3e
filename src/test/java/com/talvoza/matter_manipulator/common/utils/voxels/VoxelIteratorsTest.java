/*
 * The voxel iterators yield exactly the voxels of their shape, each once and in their stated
 * order where it matters: boxes with negative deltas, spheres, cylinders along the pinned axis,
 * cube parts, lines and array offsets.
 */
package com.talvoza.matter_manipulator.common.utils.voxels;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talvoza.matter_manipulator.common.items.manipulator.Location;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.joml.Vector3i;
import org.junit.jupiter.api.Test;

class VoxelIteratorsTest {

    /**
     * Collects every voxel, then also checks that next() on an exhausted iterator returns null
     * instead of throwing.
     */
    private static List<Vector3i> drain(Iterator<Vector3i> iterator) {
        List<Vector3i> voxels = new ArrayList<>();
        while (iterator.hasNext()) voxels.add(iterator.next());
        assertNull(iterator.next());
        return voxels;
    }

    private static Set<Vector3i> distinct(List<Vector3i> voxels) {
        Set<Vector3i> set = new HashSet<>(voxels);
        // Relies on Vector3i comparing by value in equals and hashCode. A smaller set means two
        // equal voxels were yielded.
        assertEquals(voxels.size(), set.size(), "a voxel was yielded twice");
        return set;
    }

    @Test
    void boundingBoxWithNegativeDeltas() {
        // Deltas (-2, 1, -1) from (5, 5, 5) span x 3..5, y 5..6 and z 4..5, twelve voxels. The
        // order is still ascending on each axis, with y outermost and x innermost.
        List<Vector3i> voxels = drain(new BoundingBoxIterator(new Location(0, 5, 5, 5), new Vector3i(-2, 1, -1)));
        List<Vector3i> expected = new ArrayList<>();
        for (int y = 5; y <= 6; y++) for (int z = 4; z <= 5; z++) for (int x = 3; x <= 5; x++) expected.add(new Vector3i(x, y, z));
        assertEquals(expected, voxels);
    }

    @Test
    void sphereFillsTheEllipsoidAndDropsThinAxes() {
        // Each axis spans 5 blocks, so the box is centred on (12, 22, 32) with radius 2.5, hence
        // the 6.25 bound on squared offsets.
        Set<Vector3i> sphere = distinct(drain(new SphereIterator(10, 20, 30, 14, 24, 34)));
        Set<Vector3i> expected = new HashSet<>();
        for (int x = -2; x <= 2; x++) for (int y = -2; y <= 2; y++) for (int z = -2; z <= 2; z++) {
            if (x * x + y * y + z * z <= 6.25) expected.add(new Vector3i(x + 12, y + 22, z + 32));
        }
        assertEquals(expected, sphere);

        // A 2-block-thick axis is left out of the distance test: a disc of 21 columns, 2 high.
        Set<Vector3i> disc = distinct(drain(new SphereIterator(0, 0, 0, 4, 1, 4)));
        // x and z span 0..4 while y spans only 0..1, so the 21 columns of the disc times 2 layers
        // give 42 voxels.
        assertEquals(42, disc.size());
        // (0, 1, 2) is at squared distance 4 from the column centre (2, 2) and is kept. The corner
        // (0, 0, 0), at 4 + 4 = 8, falls outside 6.25.
        assertTrue(disc.contains(new Vector3i(0, 1, 2)) && !disc.contains(new Vector3i(0, 0, 0)));
    }

    /** The 21 cells of a 5x5 ellipse, as (a, b) offsets from the first corner. */
    private static boolean inDisc(int a, int b) {
        // Keeps 21 of the 25 cells: only the four corners, at 2² + 2² = 8, exceed 6, while (±2,
        // ±1) at 5 still fits.
        return (a - 2) * (a - 2) + (b - 2) * (b - 2) <= 6;
    }

    @Test
    void cylinderRunsAlongTheFlattestAxisOfAToB() {
        // B - A is flattest along x, so the disc lies in y/z and C's x gives the height, downward.
        Set<Vector3i> cylinder = distinct(drain(new CylinderIterator(
            new Vector3i(0, 0, 0), new Vector3i(1, 4, 4), new Vector3i(-2, 9, 9))));
        Set<Vector3i> expected = new HashSet<>();
        for (int h = 0; h < 3; h++) for (int a = 0; a < 5; a++) for (int b = 0; b < 5; b++) {
            if (inDisc(a, b)) expected.add(new Vector3i(-h, a, b));
        }
        assertEquals(expected, cylinder);

        // Flattest along y with B below and behind A: the disc spreads toward -x/-z, height up y.
        CylinderIterator up = new CylinderIterator(new Vector3i(5, 5, 5), new Vector3i(1, 6, 1), new Vector3i(0, 8, 0));
        Set<Vector3i> upward = distinct(drain(up));
        expected.clear();
        for (int h = 0; h < 4; h++) for (int a = 0; a < 5; a++) for (int b = 0; b < 5; b++) {
            if (inDisc(a, b)) expected.add(new Vector3i(5 - a, 5 + h, 5 - b));
        }
        assertEquals(expected, upward);
        // (5, 6, 3) lies on the disc's rim (a = 0, b = 2) in a middle layer and gives 0. (3, 8, 3)
        // is the disc centre on the top layer and gives 1. (3, 6, 3) is the centre in a middle
        // layer and gives 2.
        assertEquals(0, up.getOrder(new Vector3i(5, 6, 3)));
        assertEquals(1, up.getOrder(new Vector3i(3, 8, 3)));
        assertEquals(2, up.getOrder(new Vector3i(3, 6, 3)));
    }

    @Test
    void cubeClassifiesCornersEdgesFacesAndVolume() {
        CubeIterator cube = new CubeIterator(-2, 0, 3, 2, 4, 7);
        List<Vector3i> voxels = drain(cube);
        assertEquals(125, distinct(voxels).size());
        int[] counts = new int[4];
        for (Vector3i voxel : voxels) counts[cube.getInsideCount(voxel)]++;
        // The cube is 5x5x5, 125 voxels. The counts match the number of axes on which a voxel lies
        // strictly inside: 8 corners, 12 edges of 3 (36), 6 faces of 9 (54) and a 3x3x3 core of
        // 27.
        assertArrayEquals(new int[] { 8, 36, 54, 27 }, counts);
    }

    @Test
    void lineIncludesBothEndsAndStepsOneVoxelAtATime() {
        // x changes most (6, against 2 and 3), so the line has 6 + 1 = 7 voxels and each step
        // moves exactly 1 on x.
        List<Vector3i> line = drain(new LineIterator(0, 0, 0, 6, -2, 3));
        distinct(line);
        assertEquals(7, line.size());
        assertEquals(new Vector3i(0, 0, 0), line.get(0));
        assertEquals(new Vector3i(6, -2, 3), line.get(6));
        for (int i = 1; i < line.size(); i++) {
            Vector3i step = new Vector3i(line.get(i)).sub(line.get(i - 1)).absolute();
            assertEquals(1, step.x);
            assertTrue(step.y <= 1 && step.z <= 1);
        }

        // Deltas of magnitude 2 on every axis give a pure diagonal of three voxels.
        assertEquals(List.of(new Vector3i(3, 3, 3), new Vector3i(2, 2, 4), new Vector3i(1, 1, 5)),
            drain(new LineIterator(3, 3, 3, 1, 1, 5)));
        // Equal ends yield the single point once.
        assertEquals(List.of(new Vector3i(1, 2, 3)), drain(new LineIterator(1, 2, 3, 1, 2, 3)));
    }

    @Test
    void arraySpanOffsetsWalkNegativeSpansWithWidenedSteps() {
        // Span (-1, 1, 2) gives 2, 2 and 3 copies, with the x copies going toward negative. Steps
        // 3, 0 and -2 are widened by one away from zero to 4, 1 and -3, as the expected loops
        // encode.
        List<Vector3i> offsets = drain(new ArraySpanOffsetIterator(new Vector3i(-1, 1, 2), new Vector3i(3, 0, -2)));
        List<Vector3i> expected = new ArrayList<>();
        for (int y = 0; y <= 1; y++) for (int z = 0; z <= 2; z++) for (int x = -1; x <= 0; x++) {
            expected.add(new Vector3i(x * 4, y, z * -3));
        }
        assertEquals(expected, offsets);
    }
}
