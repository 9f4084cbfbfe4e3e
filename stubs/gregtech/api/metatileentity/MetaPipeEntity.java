/* Stand-in for GregTech's class of this name: the members the mod calls, plain; not part of the mod. */
package gregtech.api.metatileentity;

import net.minecraftforge.common.util.ForgeDirection;

/** A cable or pipe: which of its sides connect, one bit a side. */
public class MetaPipeEntity extends MetaTileEntity {

    public byte mConnections;

    public MetaPipeEntity(String name, String localName) {
        super(name, localName);
    }

    public void connect(ForgeDirection side) {
        mConnections |= side.flag;
    }

    public void disconnect(ForgeDirection side) {
        mConnections &= ~side.flag;
    }
}
