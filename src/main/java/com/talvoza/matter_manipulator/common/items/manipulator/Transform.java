/*
 * An axis-aligned turn and mirror of a region's coordinates relative to its origin: quarter turns
 * about x, then y, then z, then a flip of the chosen axes. The matrix is computed on each apply,
 * or once between cacheRotation and uncacheRotation.
 */
package com.talvoza.matter_manipulator.common.items.manipulator;

import java.util.Objects;

import net.minecraftforge.common.util.ForgeDirection;

import org.joml.Vector3i;

public class Transform {

    /**
     * Counter-clockwise quarter turns about each axis, looking from its positive end.
     */
    public int rotX, rotY, rotZ;
    public boolean flipX, flipY, flipZ;

    private transient int[][] cached;

    public void cacheRotation() {
        if (cached == null) cached = getRotation();
    }

    public void uncacheRotation() {
        cached = null;
    }

    public Vector3i apply(Vector3i v) {
        int[][] m = cached != null ? cached : getRotation();
        return new Vector3i(
            m[0][0] * v.x + m[0][1] * v.y + m[0][2] * v.z,
            m[1][0] * v.x + m[1][1] * v.y + m[1][2] * v.z,
            m[2][0] * v.x + m[2][1] * v.y + m[2][2] * v.z);
    }

    /**
     * Turns a side the way apply turns coordinates; UNKNOWN stays UNKNOWN.
     */
    public ForgeDirection apply(ForgeDirection dir) {
        return MMState.getAxisDirection(new Vector3i(), apply(new Vector3i(dir.offsetX, dir.offsetY, dir.offsetZ)));
    }

    protected int[][] getRotation() {
        int[][] m = { { 1, 0, 0 }, { 0, 1, 0 }, { 0, 0, 1 } };
        m = times(power(new int[][] { { 1, 0, 0 }, { 0, 0, -1 }, { 0, 1, 0 } }, rotX), m);
        m = times(power(new int[][] { { 0, 0, 1 }, { 0, 1, 0 }, { -1, 0, 0 } }, rotY), m);
        m = times(power(new int[][] { { 0, -1, 0 }, { 1, 0, 0 }, { 0, 0, 1 } }, rotZ), m);
        int[][] flip = { { flipX ? -1 : 1, 0, 0 }, { 0, flipY ? -1 : 1, 0 }, { 0, 0, flipZ ? -1 : 1 } };
        return times(flip, m);
    }

    private static int[][] power(int[][] m, int n) {
        int[][] result = { { 1, 0, 0 }, { 0, 1, 0 }, { 0, 0, 1 } };
        for (int i = 0; i < Math.floorMod(n, 4); i++) result = times(m, result);
        return result;
    }

    private static int[][] times(int[][] a, int[][] b) {
        int[][] c = new int[3][3];
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                for (int k = 0; k < 3; k++) c[i][j] += a[i][k] * b[k][j];
            }
        }
        return c;
    }


    /**
     * By value, so MMConfig.hashCode seeds equal configs alike.
     */
    @Override
    public int hashCode() {
        return Objects.hash(rotX, rotY, rotZ, flipX, flipY, flipZ);
    }
}
