/*
 * A manipulator's state: its config, with the capabilities of the item it was read from. The
 * static helpers hold the geometry that the analyzers share: pinning a cylinder's points,
 * expanding a cable route into axis steps, and the GT and AE pieces that a cable route places.
 */
package com.talvoza.matter_manipulator.common.items.manipulator;

import appeng.api.implementations.parts.IPartCable;
import appeng.api.parts.IPart;
import appeng.api.parts.IPartItem;

import com.talvoza.matter_manipulator.asm.Optional;
import com.talvoza.matter_manipulator.common.building.AEAnalysisResult;
import com.talvoza.matter_manipulator.common.building.AEPartData;
import com.talvoza.matter_manipulator.common.building.BlockSpec;
import com.talvoza.matter_manipulator.common.building.GTAnalysisResult;
import com.talvoza.matter_manipulator.common.building.ImmutableBlockSpec;
import com.talvoza.matter_manipulator.common.building.PendingBlock;

import gregtech.api.GregTechAPI;
import gregtech.api.metatileentity.implementations.MTELaserMirror;
import gregtech.api.metatileentity.implementations.MTELaserPipe;
import gregtech.common.blocks.BlockMachines;

import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.item.Item;
import net.minecraft.world.World;
import net.minecraftforge.common.util.ForgeDirection;

import org.joml.Vector3i;

public class MMState {

    public MMConfig config = new MMConfig();

    /**
     * The capability flags of the manipulator's tier.
     */
    public transient long capabilities;

    public boolean hasCap(long cap) {
        return (capabilities & cap) == cap;
    }

    public enum PlaceMode {
        COPYING,
        MOVING,
        GEOMETRY,
        EXCHANGING,
        CABLES
    }

    public enum RemoveMode {
        NONE,
        REPLACEABLE,
        ALL
    }

    public enum Shape {
        LINE,
        CUBE,
        SPHERE,
        CYLINDER;

        /**
         * The cylinder's height runs toward coordC; the other shapes span A..B alone.
         */
        public boolean requiresC() {
            return this == CYLINDER;
        }
    }

    /**
     * Pins b to the plane through a across the axis on which b is closest to a, so a..b spans a
     * rectangle.
     */
    public static Vector3i pinToPlanes(Vector3i a, Vector3i b) {
        int axis = new Vector3i(b).sub(a).minComponent();
        Vector3i pinned = new Vector3i(b);
        pinned.setComponent(axis, a.get(axis));
        return pinned;
    }

    /**
     * Pins c to the line through a along the axis that pinToPlanes left flat between a and b, so
     * a..c is the cylinder's height.
     */
    public static Vector3i pinToLine(Vector3i a, Vector3i b, Vector3i c) {
        int axis = new Vector3i(b).sub(a).minComponent();
        Vector3i pinned = new Vector3i(a);
        pinned.setComponent(axis, c.get(axis));
        return pinned;
    }

    public static List<Vector3i> getCablePoints(Vector3i a, List<Vector3i> corners, Vector3i b) {
        List<Vector3i> points = new ArrayList<>();
        points.add(a);
        if (corners != null) points.addAll(corners);
        points.add(b);
        return points;
    }

    /**
     * Walks from each point to the next one axis at a time (x, then y, then z), so neighbours on
     * the path are axis-adjacent. Each segment includes both ends, so every corner appears twice.
     */
    public static List<Vector3i> getCablePath(List<Vector3i> points) {
        List<Vector3i> path = new ArrayList<>();
        for (int i = 0; i + 1 < points.size(); i++) {
            Vector3i cursor = new Vector3i(points.get(i));
            Vector3i end = points.get(i + 1);
            path.add(new Vector3i(cursor));
            for (int axis = 0; axis < 3; axis++) {
                while (cursor.get(axis) != end.get(axis)) {
                    cursor.setComponent(axis, cursor.get(axis) + Integer.signum(end.get(axis) - cursor.get(axis)));
                    path.add(new Vector3i(cursor));
                }
            }
        }
        return path;
    }

    /**
     * The side of a that faces b, or UNKNOWN when b is not on one of a's axes or equals a.
     */
    public static ForgeDirection getAxisDirection(Vector3i a, Vector3i b) {
        int dx = Integer.signum(b.x - a.x), dy = Integer.signum(b.y - a.y), dz = Integer.signum(b.z - a.z);
        if (Math.abs(dx) + Math.abs(dy) + Math.abs(dz) != 1) return ForgeDirection.UNKNOWN;
        for (ForgeDirection dir : ForgeDirection.VALID_DIRECTIONS) {
            if (dir.offsetX == dx && dir.offsetY == dy && dir.offsetZ == dz) return dir;
        }
        return ForgeDirection.UNKNOWN;
    }

    @Optional("gregtech_nh")
    public static boolean isLaserPipe(ImmutableBlockSpec spec) {
        return spec != null && spec.getBlock() instanceof BlockMachines
            && GregTechAPI.METATILEENTITIES[spec.getItemMeta()] instanceof MTELaserPipe;
    }

    /**
     * True for two connections on different axes: a pipe that bends there.
     */
    public static boolean isTurn(byte connections) {
        if (Integer.bitCount(connections & 0x3F) != 2) return false;
        for (ForgeDirection dir : ForgeDirection.VALID_DIRECTIONS) {
            if ((connections & dir.flag) != 0 && (connections & dir.getOpposite().flag) != 0) return false;
        }
        return true;
    }

    @Optional("gregtech_nh")
    public static ImmutableBlockSpec getLaserMirrorSpec() {
        for (int id = 0; id < GregTechAPI.METATILEENTITIES.length; id++) {
            if (GregTechAPI.METATILEENTITIES[id] instanceof MTELaserMirror) {
                return new BlockSpec(Item.func_150898_a(GregTechAPI.sBlockMachines), id, GregTechAPI.sBlockMachines, 0);
            }
        }
        return null;
    }

    /**
     * Puts a laser hatch beyond the end of the path at voxel, facing the pipe, and connects the
     * end pipe to it. Nothing is added without a hatch or when the path has no direction there.
     */
    @Optional("gregtech_nh")
    public void addCableHatch(World world, Vector3i voxel, ImmutableBlockSpec hatchSpec,
        Object2IntOpenHashMap<Vector3i> connections, List<PendingBlock> blocks) {
        if (hatchSpec == null) return;
        int flags = connections.getInt(voxel);
        ForgeDirection out = ForgeDirection.UNKNOWN;
        for (ForgeDirection dir : ForgeDirection.VALID_DIRECTIONS) {
            if (flags == dir.flag) out = dir.getOpposite();
        }
        if (out == ForgeDirection.UNKNOWN) return;
        connections.put(voxel, flags | out.flag);

        PendingBlock hatch = hatchSpec.instantiate(world, voxel.x + out.offsetX, voxel.y + out.offsetY, voxel.z + out.offsetZ);
        hatch.gt = new GTAnalysisResult();
        hatch.gt.mGTFront = out.getOpposite();
        hatch.gt.mGTColour = config.cableColour;
        blocks.add(hatch);
    }

    /**
     * Takes the cable out of an analysed cable bus; a bus with no part left becomes air.
     */
    @Optional("appliedenergistics2")
    public void clearAECable(PendingBlock pendingBlock) {
        AEAnalysisResult ae = pendingBlock.ae;
        if (ae == null || ae.mAEParts == null) return;
        ae.mAEParts[ForgeDirection.UNKNOWN.ordinal()] = null;
        for (AEPartData part : ae.mAEParts) {
            if (part != null) return;
        }
        pendingBlock.ae = null;
        pendingBlock.spec = BlockSpec.AIR;
    }

    /**
     * Puts the cable of cableSpec into the cable bus that pendingBlock places, keeping the parts
     * that its analysis found there.
     */
    @Optional("appliedenergistics2")
    public void placingAECable(PendingBlock pendingBlock, ImmutableBlockSpec cableSpec) {
        if (!(cableSpec.getItem() instanceof IPartItem partItem)) return;
        IPart part = partItem.createPartFromItemStack(cableSpec.toStack(1));
        if (!(part instanceof IPartCable cable)) return;
        if (pendingBlock.ae == null) pendingBlock.ae = new AEAnalysisResult();
        if (pendingBlock.ae.mAEParts == null) pendingBlock.ae.mAEParts = new AEPartData[7];
        pendingBlock.ae.mAEParts[ForgeDirection.UNKNOWN.ordinal()] = new AEPartData(cable);
        pendingBlock.ae.mAEColour = cable.getCableColor();
    }
}
