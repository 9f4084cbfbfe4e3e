/*
 * What the player has set on a manipulator: the mode, the coordinates and the blocks for each mode.
 * It is kept as JSON in the item's NBT, so every field is a plain value. hashCode hashes those
 * values, so equal configs seed the analyzers' generators alike.
 */
package com.talvoza.matter_manipulator.common.items.manipulator;

import com.talvoza.matter_manipulator.common.building.BlockSpec;

import java.util.List;
import java.util.Objects;

import org.joml.Vector3i;

public class MMConfig {

    public MMState.PlaceMode placeMode = MMState.PlaceMode.GEOMETRY;
    public MMState.RemoveMode removeMode = MMState.RemoveMode.NONE;
    public MMState.Shape shape = MMState.Shape.CUBE;

    public Location coordA, coordB, coordC;

    /**
     * Copying: the turn and mirror of the copy, and how many more copies to lay along each axis
     * (null for none).
     */
    public Transform transform;
    public Vector3i arraySpan;

    /**
     * Geometry: the blocks of a shape's corners, edges, faces and volume.
     */
    public BlockSpecList corners = new BlockSpecList();
    public BlockSpecList edges = new BlockSpecList();
    public BlockSpecList faces = new BlockSpecList();
    public BlockSpecList volumes = new BlockSpecList();

    /**
     * Exchanging: blocks that match the whitelist are replaced with picks from replaceWith.
     */
    public BlockSpecList replaceWhitelist = new BlockSpecList();
    public BlockSpecList replaceWith = new BlockSpecList();

    /**
     * Cables: the cable to lay from coordA through the corners to coordB (null clears the path),
     * the GT laser hatches at its ends and the GT cable colour (-1 for none).
     */
    public BlockSpec cables;
    public List<Vector3i> cableCorners;
    public BlockSpec cableHatchA, cableHatchB;
    public byte cableColour = -1;

    @Override
    public int hashCode() {
        return Objects.hash(
            // Enums by name: their own hashCode is the object's identity, which differs per run.
            Objects.toString(placeMode), Objects.toString(removeMode), Objects.toString(shape),
            coordA, coordB, coordC,
            transform, arraySpan,
            corners, edges, faces, volumes,
            replaceWhitelist, replaceWith,
            cables, cableCorners, cableHatchA, cableHatchB, cableColour);
    }

}
