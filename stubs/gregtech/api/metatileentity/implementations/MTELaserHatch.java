/* Stand-in for GregTech's class of this name: the members the mod calls, plain; not part of the mod. */
package gregtech.api.metatileentity.implementations;

import gregtech.api.interfaces.metatileentity.IMetaTileEntity;

/** A hatch that sends or takes a laser beam through its front. */
public class MTELaserHatch implements IMetaTileEntity {

    private final String name, localName;

    public MTELaserHatch(String name, String localName) {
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
        return new MTELaserHatch(name, localName);
    }
}
