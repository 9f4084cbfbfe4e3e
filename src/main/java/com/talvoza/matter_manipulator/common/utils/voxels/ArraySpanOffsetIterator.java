/*
 * Enumerates offsets for a grid of repeated copies: counters ax, ay, az each walk from min(span,
 * 0) to max(span, 0) inclusive, x fastest, then z, then y, and each count is scaled by a step per
 * axis.
 */
package com.talvoza.matter_manipulator.common.utils.voxels;

import java.util.Iterator;

import org.joml.Vector3i;

public class ArraySpanOffsetIterator
    implements Iterator<Vector3i> {

    public final Vector3i arraySpan;
    public final Vector3i deltas;

    protected int ax, ay, az;

    public ArraySpanOffsetIterator(Vector3i arraySpan, Vector3i deltas) {
        this.arraySpan = arraySpan;
        this.deltas = deltas;

        ax = Math.min(arraySpan.x, 0);
        ay = Math.min(arraySpan.y, 0);
        az = Math.min(arraySpan.z, 0);
    }

    @Override
    public boolean hasNext() {
        return ay <= Math.max(arraySpan.y, 0);
    }

    @Override
    public Vector3i next() {
        if (ay > Math.max(arraySpan.y, 0)) return null;

        // The step is delta widened by one away from zero, and a zero delta counts as +1: deltas.x
        // = 3 gives step 4, so span.x = 2 yields x offsets 0, 4 and 8, while deltas.x = -3 gives
        // step -4.
        int dx = ax * (deltas.x + (deltas.x < 0 ? -1 : 1)),
            dy = ay * (deltas.y + (deltas.y < 0 ? -1 : 1)),
            dz = az * (deltas.z + (deltas.z < 0 ? -1 : 1));

        ax += 1;

        if (ax > Math.max(arraySpan.x, 0)) {
            ax = Math.min(arraySpan.x, 0);
            az += 1;
        }
        if (az > Math.max(arraySpan.z, 0)) {
            az = Math.min(arraySpan.z, 0);
            ay += 1;
        }

        return new Vector3i(dx, dy, dz);
    }

}
