/* Stand-in for GregTech's class of this name: the members the mod calls, plain; not part of the mod. */
package gregtech.api.metatileentity;

import gregtech.api.interfaces.metatileentity.IMetaTileEntity;

/** A machine kind with its names; new tiles get a fresh instance of the same class. */
public class MetaTileEntity implements IMetaTileEntity {

    private final String name, localName;

    public MetaTileEntity(String name, String localName) {
        this.name = name;
        this.localName = localName;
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
