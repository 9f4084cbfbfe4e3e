/*
 * Yields every integer point of the inclusive box spanned by loc and loc + deltas, x fastest, then
 * z, then y. The fields x, y and z are offsets from the min corner, and next() returns null once
 * the walk is done.
 */
package com.talvoza.matter_manipulator.common.utils.voxels;

import com.talvoza.matter_manipulator.common.items.manipulator.Location;

import java.util.Iterator;

import org.joml.Vector3i;

public class BoundingBoxIterator
    implements Iterator<Vector3i> {

    public final Location loc;
    public final Vector3i deltas;

    protected final int minX, minY, minZ,
        maxX, maxY, maxZ,
        dX, dY, dZ;

    protected int x, y, z;

    public BoundingBoxIterator(Location l, Vector3i deltas) {
        this.loc = l;
        this.deltas = deltas;

        minX = Math.min(l.x, l.x + deltas.x);
        minY = Math.min(l.y, l.y + deltas.y);
        minZ = Math.min(l.z, l.z + deltas.z);
        // Max bounds are exclusive, so deltas.x = -2 from l.x = 5 gives minX 3, maxX 6 and dX 3,
        // covering x = 3, 4 and 5.
        maxX = Math.max(l.x, l.x + deltas.x) + 1;
        maxY = Math.max(l.y, l.y + deltas.y) + 1;
        maxZ = Math.max(l.z, l.z + deltas.z) + 1;

        dX = maxX - minX;
        dY = maxY - minY;
        dZ = maxZ - minZ;
    }

    @Override
    public boolean hasNext() {
        return y < dY;
    }

    @Override
    public Vector3i next() {
        if (y >= dY) return null;
        Vector3i voxel = new Vector3i(minX + x, minY + y, minZ + z);
        x++;
        if (x >= dX) {
            x = 0;
            z++;
        }
        if (z >= dZ) {
            z = 0;
            y++;
        }
        return voxel;
    }

}
