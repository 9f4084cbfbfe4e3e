/*
 * Yields the voxels of an elliptical cylinder whose cross-section fills the rectangle between
 * coordA and coordB after MMState.pinToPlanes, and whose height runs toward the pinned coordC. The
 * constructor takes the axis that minComponent picks for the radial span as the cylinder axis and
 * builds signed unit step vectors, so each voxel has local coordinates (a, b, h) mapped to origin
 * + a·vecA + b·vecB + h·vecH. findNext walks that local box, h fastest, filtering through
 * contains, and caches one look-ahead result in next, which next() hands out and clears; getOrder
 * classifies voxels with the same test.
 */
package com.talvoza.matter_manipulator.common.utils.voxels;

import com.talvoza.matter_manipulator.common.items.manipulator.MMState;
import com.talvoza.matter_manipulator.common.utils.MMUtils;

import java.util.Iterator;

import org.joml.Vector3i;

public class CylinderIterator
    implements Iterator<Vector3i> {

    protected final Vector3i origin;
    protected final Vector3i vecA, vecB, vecH;
    protected final int absA, absB, absH;
    protected final float rA, rB;

    protected int a, b, h;
    protected boolean exhausted;
    protected Vector3i next;

    /**
     * @param coordA Origin of the cylinder
     * @param coordB Radial extent
     * @param coordC Axial extent
     */
    public CylinderIterator(Vector3i coordA, Vector3i coordB, Vector3i coordC) {
        origin = new Vector3i(coordA);

        Vector3i pinnedB = MMState.pinToPlanes(coordA, coordB);
        Vector3i axialOffset = MMState.pinToLine(coordA, pinnedB, coordC).sub(coordA);
        Vector3i diff = new Vector3i(pinnedB).sub(coordA);

        // Widens each nonzero component by one in its own direction so the span includes both
        // ends: a difference of 4 becomes 5 blocks.
        diff.x += MMUtils.signum(diff.x);
        diff.y += MMUtils.signum(diff.y);
        diff.z += MMUtils.signum(diff.z);

        int primaryRadialMagnitude, secondaryRadialMagnitude, axialMagnitude;

        switch (diff.minComponent()) {
            // x is the smallest component
            case 0:
                primaryRadialMagnitude = diff.y;
                secondaryRadialMagnitude = diff.z;
                axialMagnitude = axialOffset.x;

                vecA = new Vector3i(0, MMUtils.signum(diff.y), 0);
                vecB = new Vector3i(0, 0, MMUtils.signum(diff.z));
                vecH = new Vector3i(MMUtils.signum(axialOffset.x), 0, 0);

                break;
            // y is the smallest component
            case 1:
                primaryRadialMagnitude = diff.x;
                secondaryRadialMagnitude = diff.z;
                axialMagnitude = axialOffset.y;

                vecA = new Vector3i(MMUtils.signum(diff.x), 0, 0);
                vecB = new Vector3i(0, 0, MMUtils.signum(diff.z));
                vecH = new Vector3i(0, MMUtils.signum(axialOffset.y), 0);

                break;
            // z is the smallest component
            case 2:
                primaryRadialMagnitude = diff.x;
                secondaryRadialMagnitude = diff.y;
                axialMagnitude = axialOffset.z;

                vecA = new Vector3i(MMUtils.signum(diff.x), 0, 0);
                vecB = new Vector3i(0, MMUtils.signum(diff.y), 0);
                vecH = new Vector3i(0, 0, MMUtils.signum(axialOffset.z));

                break;
            default:
                throw new AssertionError();
        }

        absA = Math.abs(primaryRadialMagnitude);
        absB = Math.abs(secondaryRadialMagnitude);
        // The axial count includes both ends, so an axial offset of 0 still gives one layer.
        absH = Math.abs(axialMagnitude) + 1;
        rA = absA / 2f;
        rB = absB / 2f;
    }

    public int getOrder(Vector3i voxel) {
        int dx = voxel.x - origin.x,
            dy = voxel.y - origin.y,
            dz = voxel.z - origin.z;

        // Projects the world offset onto the local axes; because each vec is a signed unit axis,
        // this inverts the mapping findNext uses.
        int a = dx * vecA.x + dy * vecA.y + dz * vecA.z,
            b = dx * vecB.x + dy * vecB.y + dz * vecB.z,
            h = dx * vecH.x + dy * vecH.y + dz * vecH.z;

        boolean hasAllSideNeighbors = contains(a - 1, b, h) && contains(a + 1, b, h) && contains(a, b - 1, h)
            && contains(a, b + 1, h);

        // Returns 0 for the curved rim, 1 for cells that have all four radial neighbours but lack
        // a neighbour above or below, and 2 for the interior.
        if (!hasAllSideNeighbors) return 0;

        boolean hasBothHeightNeighbors = contains(a, b, h - 1) && contains(a, b, h + 1);

        return hasBothHeightNeighbors ? 2 : 1;
    }

    protected boolean contains(int a, int b, int h) {
        if (a < 0 || a >= absA || b < 0 || b >= absB || h < 0 || h >= absH) return false;

        // Ellipse test on cell centres: with absA = 5, rA = 2.5, so cell a = 0 gives ((0 - 2.5 +
        // 0.5) / 2.5)^2 = 0.64 and a = 2 gives 0.
        double distance = Math.pow((a - rA + .5) / rA, 2) + Math.pow((b - rB + .5) / rB, 2);

        return distance <= 1;
    }

    protected void findNext() {
        while (next == null && !exhausted) {
            // Tests the saved position after advancing the cursor, so the final cell is still
            // checked on the pass that sets exhausted.
            int a = this.a,
                b = this.b,
                h = this.h;

            if (this.h + 1 < absH) {
                this.h++;
            } else {
                this.h = 0;

                if (this.b + 1 < absB) {
                    this.b++;
                } else {
                    this.b = 0;

                    if (this.a + 1 < absA) {
                        this.a++;
                    } else {
                        exhausted = true;
                    }
                }
            }

            if (contains(a, b, h)) next = new Vector3i(
                a * vecA.x + b * vecB.x + h * vecH.x + origin.x,
                a * vecA.y + b * vecB.y + h * vecH.y + origin.y,
                a * vecA.z + b * vecB.z + h * vecH.z + origin.z);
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
