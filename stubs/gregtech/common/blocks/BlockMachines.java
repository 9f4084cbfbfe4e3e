/* Stand-in for GregTech's class of this name: the members the mod calls, plain; not part of the mod. */
package gregtech.common.blocks;

import gregtech.api.interfaces.tileentity.IGregTechTileEntity;

import net.minecraft.block.Block;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.world.World;

import gregtech.api.metatileentity.BaseMetaTileEntity;

/** The one block of every machine, cable and pipe; the item's damage is the machine's id. */
public class BlockMachines extends Block {

    public BlockMachines() {
        super("gt.blockmachines");
        func_149711_c(2);
    }

    @Override
    public boolean hasTileEntity(int meta) {
        return true;
    }

    @Override
    public TileEntity createTileEntity(World world, int meta) {
        return new BaseMetaTileEntity();
    }

    @Override
    public int func_149643_k(World world, int x, int y, int z) {
        return world.func_147438_o(x, y, z) instanceof IGregTechTileEntity tile ? tile.getMetaTileID() : 0;
    }
}
