/* Stand-in for GregTech's class of this name: the members the mod calls, plain; not part of the mod. */
package gregtech.api.metatileentity.implementations;

import gregtech.api.metatileentity.MetaPipeEntity;

/** The mirror that turns a laser pipe's beam. */
public class MTELaserMirror extends MetaPipeEntity {

    public MTELaserMirror(String name, String localName) {
        super(name, localName);
    }
}
