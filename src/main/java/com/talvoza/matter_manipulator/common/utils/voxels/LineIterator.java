/*
 * Yields the voxels of the straight line from the first point to the second, both ends included,
 * one voxel for each step along the longest axis; the other axes follow by rounding.
 */
package com.talvoza.matter_manipulator.common.utils.voxels;

import java.util.Iterator;

import org.joml.Vector3i;

public class LineIterator
    implements Iterator<Vector3i> {

    protected final int x1, y1, z1;
    protected final int dx, dy, dz;
    protected final int steps;

    protected int step;

    public LineIterator(int x1, int y1, int z1, int x2, int y2, int z2) {
        this.x1 = x1;
        this.y1 = y1;
        this.z1 = z1;
        dx = x2 - x1;
        dy = y2 - y1;
        dz = z2 - z1;
        steps = Math.max(Math.abs(dx), Math.max(Math.abs(dy), Math.abs(dz)));
    }

    @Override
    public boolean hasNext() {
        return step <= steps;
    }

    @Override
    public Vector3i next() {
        if (step > steps) return null;
        // A zero-length line has one voxel; otherwise each step moves one along the longest axis.
        double t = steps == 0 ? 0 : step / (double) steps;
        step++;
        return new Vector3i(
            x1 + (int) Math.round(dx * t),
            y1 + (int) Math.round(dy * t),
            z1 + (int) Math.round(dz * t));
    }
}
