/*
 * Yields every voxel of the inclusive box from the min to the max corner, in BoundingBoxIterator's
 * order. getInsideCount tells a voxel's place in the box by how many of its coordinates lie
 * strictly inside: 0 a corner, 1 an edge, 2 a face, 3 the volume.
 */
package com.talvoza.matter_manipulator.common.utils.voxels;

import com.talvoza.matter_manipulator.common.items.manipulator.Location;

import org.joml.Vector3i;

public class CubeIterator extends BoundingBoxIterator {

    public CubeIterator(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        super(new Location(0, minX, minY, minZ), new Vector3i(maxX - minX, maxY - minY, maxZ - minZ));
    }

    /**
     * The inherited max bounds are exclusive, so the box's last voxel on an axis is max - 1.
     */
    public int getInsideCount(Vector3i voxel) {
        int count = 0;
        if (voxel.x > minX && voxel.x < maxX - 1) count++;
        if (voxel.y > minY && voxel.y < maxY - 1) count++;
        if (voxel.z > minZ && voxel.z < maxZ - 1) count++;
        return count;
    }
}
