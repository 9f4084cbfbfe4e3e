/*
 * Walks every cell of the inclusive box from the min to the max corner, z fastest, then y, then x,
 * keeping the cells that contains accepts. One look-ahead result is stored in next; findNext fills
 * it and next() clears it, returning null once exhausted.
 */
package com.talvoza.matter_manipulator.common.utils.voxels;

import java.util.Iterator;

import org.joml.Vector3i;

/**
 * A sphere drawn with inclusive bounds.
 * Axes that span two blocks or fewer are ignored in the distance check,
 * so the shape degenerates into a cylinder or a box.
 */
public class SphereIterator
    implements Iterator<Vector3i> {

    protected final int minX, minY, minZ,
        maxX, maxY, maxZ;

    protected final int sx, sy, sz;
    protected final double rx, ry, rz;

    protected int x, y, z;

    protected boolean exhausted;
    protected Vector3i next;

    public SphereIterator(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        this.minX = minX;
        this.minY = minY;
        this.minZ = minZ;

        this.maxX = maxX;
        this.maxY = maxY;
        this.maxZ = maxZ;

        this.sx = maxX - minX + 1;
        this.sy = maxY - minY + 1;
        this.sz = maxZ - minZ + 1;

        // Radii are half the inclusive size, so an axis 2 blocks wide has radius 1 and is left out
        // of the distance check.
        rx = sx / 2d;
        ry = sy / 2d;
        rz = sz / 2d;

        // Iteration starts at (minX, minY, minZ)
        x = minX;
        y = minY;
        z = minZ;
    }

    public int getOrder(Vector3i voxel) {
        // Returns 0 for a surface voxel, meaning one that lacks a neighbour along any axis used in
        // the distance test, and 1 otherwise.
        if (rx > 1 && !(contains(voxel.x + 1, voxel.y, voxel.z) && contains(voxel.x - 1, voxel.y, voxel.z))) return 0;
        if (ry > 1 && !(contains(voxel.x, voxel.y + 1, voxel.z) && contains(voxel.x, voxel.y - 1, voxel.z))) return 0;
        if (rz > 1 && !(contains(voxel.x, voxel.y, voxel.z + 1) && contains(voxel.x, voxel.y, voxel.z - 1))) return 0;
        return 1;
    }

    protected boolean contains(int x, int y, int z) {
        if (x < minX || x > maxX || y < minY || y > maxY || z < minZ || z > maxZ) return false;

        x -= minX;
        y -= minY;
        z -= minZ;

        // Distance from the box centre to the cell centre in radius units; with sx = 5, rx = 2.5,
        // so cell x = 0 scores 0.8 on that axis alone.
        double distance = Math.sqrt(
            (rx > 1 ? Math.pow((x - rx + 0.5) / rx, 2) : 0) +
                (ry > 1 ? Math.pow((y - ry + 0.5) / ry, 2) : 0) +
                (rz > 1 ? Math.pow((z - rz + 0.5) / rz, 2) : 0));

        return distance <= 1;
    }

    protected void findNext() {
        while (next == null && !exhausted) {
            // Saves the cursor before advancing it, so the max corner is still tested on the pass
            // that sets exhausted.
            int x = this.x,
                y = this.y,
                z = this.z;

            if (this.z < maxZ) {
                this.z++;
            } else {
                this.z = minZ;

                if (this.y < maxY) {
                    this.y++;
                } else {
                    this.y = minY;

                    if (this.x < maxX) {
                        this.x++;
                    } else {
                        exhausted = true;
                    }
                }
            }

            if (contains(x, y, z)) {
                next = new Vector3i(x, y, z);
            }
        }

    }

    @Override
    public boolean hasNext() {
        findNext();
        return next != null;
    }

    @Override
    public Vector3i next() {
        if (!hasNext()) return null;
        Vector3i result = next;
        next = null;
        return result;
    }

}
