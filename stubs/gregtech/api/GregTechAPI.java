/* Stand-in for GregTech's class of this name: the members the mod calls, plain; not part of the mod. */
package gregtech.api;

import gregtech.api.interfaces.metatileentity.IMetaTileEntity;
import gregtech.api.metatileentity.MetaPipeEntity;
import gregtech.api.metatileentity.MetaTileEntity;
import gregtech.api.metatileentity.implementations.MTELaserMirror;
import gregtech.api.metatileentity.implementations.MTELaserPipe;
import gregtech.common.blocks.BlockMachines;
import gregtech.common.blocks.ItemMachines;

import net.minecraft.block.Block;
import net.minecraft.item.Item;

/** The mod's registration: the machine block and item, and the machines by id. */
public class GregTechAPI {

    public static final IMetaTileEntity[] METATILEENTITIES = new IMetaTileEntity[16];
    public static final BlockMachines sBlockMachines = Block.register("gregtech:gt.blockmachines", new BlockMachines(), false);

    public static final int CABLE_TIN = 1, LASER_PIPE = 2, LASER_MIRROR = 3, LASER_SOURCE_HATCH = 4, LASER_TARGET_HATCH = 5;

    static {
        Item.field_150901_e.func_82595_a("gregtech:gt.blockmachines", new ItemMachines(sBlockMachines));
        METATILEENTITIES[CABLE_TIN] = new MetaPipeEntity("cable.tin.01", "1x Tin Cable");
        METATILEENTITIES[LASER_PIPE] = new MTELaserPipe("pipe.laser", "Laser Vacuum Pipe");
        METATILEENTITIES[LASER_MIRROR] = new MTELaserMirror("pipe.laser.mirror", "Laser Vacuum Mirror");
        METATILEENTITIES[LASER_SOURCE_HATCH] = new MetaTileEntity("hatch.laser.source", "Laser Source Hatch");
        METATILEENTITIES[LASER_TARGET_HATCH] = new MetaTileEntity("hatch.laser.target", "Laser Target Hatch");
    }
}
