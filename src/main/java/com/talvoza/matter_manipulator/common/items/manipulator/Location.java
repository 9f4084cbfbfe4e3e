/*
 * A block position in one world, named by its dimension id. Configs keep their coordinates as
 * Locations, and PendingBlock extends it, so range checks and world checks read the same fields.
 */
package com.talvoza.matter_manipulator.common.items.manipulator;

import java.util.Objects;

import net.minecraft.world.World;

import org.joml.Vector3i;

public class Location {

    public int worldId;
    public int x, y, z;

    public Location(World world, int x, int y, int z) {
        this(world.field_73011_w.field_76574_g, x, y, z);
    }

    public Location(int worldId, int x, int y, int z) {
        this.worldId = worldId;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * True when every location is set and all lie in one world; an unset coordinate makes the
     * set incompatible.
     */
    public static boolean areCompatible(Location... locations) {
        for (Location location : locations) {
            if (location == null || location.worldId != locations[0].worldId) return false;
        }
        return true;
    }

    public boolean isInWorld(World world) {
        return world != null && world.field_73011_w.field_76574_g == worldId;
    }

    public Vector3i toVec() {
        return new Vector3i(x, y, z);
    }

    /**
     * The squared distance, so range checks need no square root.
     */
    public long distanceTo2(Location other) {
        long dx = x - other.x, dy = y - other.y, dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }


    /**
     * By value, so MMConfig.hashCode seeds equal configs alike.
     */
    @Override
    public int hashCode() {
        return Objects.hash(worldId, x, y, z);
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ", " + z + " in " + worldId + ")";
    }
}
