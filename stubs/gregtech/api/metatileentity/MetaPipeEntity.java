/* Stand-in for GregTech's class of this name: the members the mod calls, plain; not part of the mod. */
package gregtech.api.metatileentity;

import gregtech.api.interfaces.metatileentity.IMetaTileEntity;

import net.minecraftforge.common.util.ForgeDirection;

/** A cable or pipe: which of its sides connect, one bit a side. */
public class MetaPipeEntity implements IMetaTileEntity {

    private final String name, localName;
    public byte mConnections;

    public MetaPipeEntity(String name, String localName) {
        this.name = name;
        this.localName = localName;
    }

    public void connect(ForgeDirection side) {
        mConnections |= (byte) side.flag;
    }

    public void disconnect(ForgeDirection side) {
        mConnections &= (byte) ~side.flag;
    }

    @Override
    public String getMetaName() {
        return name;
    }

    @Override
    public String getLocalName() {
        return localName;
    }

    @Override
    public IMetaTileEntity newMetaEntity() {
        try {
            return getClass().getConstructor(String.class, String.class).newInstance(name, localName);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
