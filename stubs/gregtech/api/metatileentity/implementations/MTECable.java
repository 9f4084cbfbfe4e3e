/* Stand-in for GregTech's class of this name: the members the mod calls, plain; not part of the mod. */
package gregtech.api.metatileentity.implementations;

import gregtech.api.metatileentity.MetaPipeEntity;

/** A cable. */
public class MTECable extends MetaPipeEntity {

    public MTECable(String name, String localName) {
        super(name, localName);
    }
}
