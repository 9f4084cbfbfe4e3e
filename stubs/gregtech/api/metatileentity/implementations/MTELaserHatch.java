/* Stand-in for GregTech's class of this name: the members the mod calls, plain; not part of the mod. */
package gregtech.api.metatileentity.implementations;

import gregtech.api.metatileentity.MetaTileEntity;

/** A hatch that sends or takes a laser beam through its front. */
public class MTELaserHatch extends MetaTileEntity {

    public MTELaserHatch(String name, String localName) {
        super(name, localName);
    }
}
