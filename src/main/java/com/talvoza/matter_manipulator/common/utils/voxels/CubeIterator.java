/*
 * Yields every voxel of the inclusive box from the min to the max corner, x fastest, then z, then
 * y. getInsideCount tells a voxel's place in the box by how many of its coordinates lie strictly
 * inside: 0 a corner, 1 an edge, 2 a face, 3 the volume.
 */
package com.talvoza.matter_manipulator.common.utils.voxels;

import java.util.Iterator;

import org.joml.Vector3i;

public class CubeIterator
    implements Iterator<Vector3i> {

    protected final int minX, minY, minZ,
        maxX, maxY, maxZ;

    protected int x, y, z;

    public CubeIterator(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        this.minX = minX;
        this.minY = minY;
        this.minZ = minZ;
        this.maxX = maxX;
        this.maxY = maxY;
        this.maxZ = maxZ;

        x = minX;
        y = minY;
        z = minZ;
    }

    public int getInsideCount(Vector3i voxel) {
        int count = 0;
        if (voxel.x > minX && voxel.x < maxX) count++;
        if (voxel.y > minY && voxel.y < maxY) count++;
        if (voxel.z > minZ && voxel.z < maxZ) count++;
        return count;
    }

    @Override
    public boolean hasNext() {
        return y <= maxY;
    }

    @Override
    public Vector3i next() {
        if (y > maxY) return null;
        Vector3i voxel = new Vector3i(x, y, z);
        if (++x > maxX) {
            x = minX;
            if (++z > maxZ) {
                z = minZ;
                y++;
            }
        }
        return voxel;
    }
}
