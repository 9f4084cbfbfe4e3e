/* Stand-in for GregTech's class of this name: the members the mod calls, plain; not part of the mod. */
package gregtech.api.metatileentity;

import gregtech.api.GregTechAPI;
import gregtech.api.interfaces.metatileentity.IMetaTileEntity;
import gregtech.api.interfaces.tileentity.IGregTechTileEntity;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.tileentity.TileEntity;
import net.minecraftforge.common.util.ForgeDirection;

/** The tile of every machine block; the meta tile entity gives it its kind. */
public class BaseMetaTileEntity extends TileEntity implements IGregTechTileEntity {

    private int id;
    private IMetaTileEntity meta;
    private byte colour = -1;
    private ForgeDirection front = ForgeDirection.NORTH;

    public void setMetaTileID(int id) {
        this.id = id;
        this.meta = GregTechAPI.METATILEENTITIES[id] == null ? null : GregTechAPI.METATILEENTITIES[id].newMetaEntity();
    }

    @Override
    public IMetaTileEntity getMetaTileEntity() {
        return meta;
    }

    @Override
    public int getMetaTileID() {
        return id;
    }

    @Override
    public byte getColorization() {
        return colour;
    }

    @Override
    public void setColorization(byte colour) {
        this.colour = colour;
    }

    @Override
    public ForgeDirection getFrontFacing() {
        return front;
    }

    @Override
    public void setFrontFacing(ForgeDirection side) {
        front = side;
    }

    @Override
    public void func_145841_b(NBTTagCompound tag) {
        super.func_145841_b(tag);
        tag.func_74768_a("mID", id);
        tag.func_74768_a("mColor", colour);
        tag.func_74768_a("mFacing", front.ordinal());
        if (meta instanceof MetaPipeEntity pipe) tag.func_74768_a("mConnections", pipe.mConnections);
    }

    @Override
    public void func_145839_a(NBTTagCompound tag) {
        super.func_145839_a(tag);
        setMetaTileID(tag.func_74762_e("mID"));
        colour = (byte) tag.func_74762_e("mColor");
        front = ForgeDirection.values()[tag.func_74762_e("mFacing")];
        if (meta instanceof MetaPipeEntity pipe) pipe.mConnections = (byte) tag.func_74762_e("mConnections");
    }
}
