/* Stand-in for GregTech's class of this name: the members the mod calls, plain; not part of the mod. */
package gregtech.api.interfaces.tileentity;

import gregtech.api.interfaces.metatileentity.IMetaTileEntity;

import net.minecraftforge.common.util.ForgeDirection;

public interface IGregTechTileEntity {

    IMetaTileEntity getMetaTileEntity();

    int getMetaTileID();

    /** -1 when unpainted. */
    byte getColorization();

    void setColorization(byte colour);

    ForgeDirection getFrontFacing();

    void setFrontFacing(ForgeDirection side);
}
