/*
 * The record of parts that hang on their neighbours: an AE cable bus with no cable holds its side
 * parts up against the blocks beside it, so it can only stand where those blocks are.
 */
package com.talvoza.matter_manipulator.common.building;

import appeng.api.parts.IPartHost;

import com.talvoza.matter_manipulator.common.items.manipulator.Transform;
import com.talvoza.matter_manipulator.common.utils.Mods;

import net.minecraft.tileentity.TileEntity;
import net.minecraft.world.World;
import net.minecraftforge.common.util.ForgeDirection;

public class MultipartAnalysisResult implements BlockAnalyzer.ITileAnalysisIntegration {

    /**
     * The sides whose neighbours hold a part up, one bit a side (ForgeDirection.flag).
     */
    public int mSupportSides;

    /**
     * Null when nothing at the tile hangs on a neighbour.
     */
    public static MultipartAnalysisResult analyze(TileEntity tile) {
        if (!Mods.AppliedEnergistics2.isModLoaded() || !(tile instanceof IPartHost host)
            || host.getPart(ForgeDirection.UNKNOWN) != null) {
            return null;
        }
        MultipartAnalysisResult result = new MultipartAnalysisResult();
        for (ForgeDirection side : ForgeDirection.VALID_DIRECTIONS) {
            if (host.getPart(side) != null) result.mSupportSides |= side.flag;
        }
        return result.mSupportSides == 0 ? null : result;
    }

    /**
     * True when each supporting side of (x, y, z) has a solid neighbour facing it.
     */
    public boolean hasSupport(World world, int x, int y, int z) {
        for (ForgeDirection side : ForgeDirection.VALID_DIRECTIONS) {
            if ((mSupportSides & side.flag) == 0) continue;
            int nx = x + side.offsetX, ny = y + side.offsetY, nz = z + side.offsetZ;
            if (!world.func_147439_a(nx, ny, nz).isSideSolid(world, nx, ny, nz, side.getOpposite())) return false;
        }
        return true;
    }

    /**
     * The parts themselves are placed by the AE record; this one only decides when they can go.
     */
    @Override
    public boolean apply(BlockAnalyzer.IBlockApplyContext ctx) {
        return false;
    }

    @Override
    public void transform(Transform transform) {
        int turned = 0;
        for (ForgeDirection side : ForgeDirection.VALID_DIRECTIONS) {
            if ((mSupportSides & side.flag) != 0) turned |= transform.apply(side).flag;
        }
        mSupportSides = turned;
    }
}
