/* Stand-in for GregTech's class of this name: the members the mod calls, plain; not part of the mod. */
package gregtech.api.interfaces.metatileentity;

/** What a machine tile is: its behaviour, chosen by the id its item carries. */
public interface IMetaTileEntity {

    String getMetaName();

    String getLocalName();

    /** A fresh instance for a new tile. */
    IMetaTileEntity newMetaEntity();
}
