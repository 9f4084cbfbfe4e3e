/*
 * The record of a GT machine tile: its paint colour, its front, and for cables and pipes the
 * sides that connect.
 */
package com.talvoza.matter_manipulator.common.building;

import com.talvoza.matter_manipulator.asm.Optional;
import com.talvoza.matter_manipulator.common.items.manipulator.Transform;

import gregtech.api.interfaces.tileentity.IGregTechTileEntity;
import gregtech.api.metatileentity.MetaPipeEntity;

import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.ChatComponentTranslation;
import net.minecraftforge.common.util.ForgeDirection;

public class GTAnalysisResult implements BlockAnalyzer.ITileAnalysisIntegration {

    /**
     * -1 for unpainted.
     */
    public byte mGTColour = -1;
    /**
     * One bit a side (ForgeDirection.flag).
     */
    public byte mConnections;
    /**
     * Null leaves the placed machine's front as it is.
     */
    public ForgeDirection mGTFront;

    /**
     * Null when the tile is no GT machine.
     */
    @Optional("gregtech_nh")
    public static GTAnalysisResult analyze(TileEntity tile) {
        // A tile that is not a GT machine gives null, so there is nothing GT to record.
        if (!(tile instanceof IGregTechTileEntity machine)) return null;
        GTAnalysisResult result = new GTAnalysisResult();
        result.mGTColour = machine.getColorization();
        result.mGTFront = machine.getFrontFacing();
        // Only pipes record connections; other machines keep mConnections at 0, and apply skips it
        // for them because pipe is null.
        if (machine.getMetaTileEntity() instanceof MetaPipeEntity pipe) result.mConnections = pipe.mConnections;
        return result;
    }

    @Optional("gregtech_nh")
    @Override
    public boolean apply(BlockAnalyzer.IBlockApplyContext ctx) {
        if (!(ctx.getTileEntity() instanceof IGregTechTileEntity machine)) return false;
        MetaPipeEntity pipe = machine.getMetaTileEntity() instanceof MetaPipeEntity p ? p : null;
        // Colour is compared even when the record holds -1, so an unpainted record is still
        // applied to a painted machine.
        boolean colour = machine.getColorization() != mGTColour;
        // A null recorded front never counts as a difference.
        boolean front = mGTFront != null && machine.getFrontFacing() != mGTFront;
        boolean connections = pipe != null && pipe.mConnections != mConnections;
        // When everything already matches, it returns false without paying anything.
        if (!colour && !front && !connections) return false;

        // A single action pays for all the changes together, so changing colour, front and
        // connections costs the same as changing colour alone.
        if (!ctx.tryApplyAction(1)) {
            ctx.error(new ChatComponentTranslation("mm.info.error.out_of_eu"));
            return false;
        }
        if (colour) machine.setColorization(mGTColour);
        if (front) machine.setFrontFacing(mGTFront);
        if (connections) {
            // Sets every side from its bit, connecting where the bit is set and disconnecting
            // where it is clear. For example, a mask with only the UP and DOWN flags connects
            // those two sides and disconnects the four horizontal ones.
            for (ForgeDirection side : ForgeDirection.VALID_DIRECTIONS) {
                if ((mConnections & side.flag) != 0) {
                    pipe.connect(side);
                } else {
                    pipe.disconnect(side);
                }
            }
        }
        return true;
    }

    @Override
    public void transform(Transform transform) {
        // Builds the turned mask in a fresh byte, because remapping mConnections in place could
        // move a bit onto one that had not been read yet.
        byte turned = 0;
        for (ForgeDirection side : ForgeDirection.VALID_DIRECTIONS) {
            if ((mConnections & side.flag) != 0) turned |= transform.apply(side).flag;
        }
        mConnections = turned;
        // A recorded front turns along with the connections; a null front stays null.
        if (mGTFront != null) mGTFront = transform.apply(mGTFront);
    }
}
