/* Stand-in for the game's class of this name: the members the mod calls, plain; not part of the mod. */
package net.minecraft.block;

import net.minecraft.tileentity.TileEntity;
import net.minecraft.tileentity.TileEntityChest;
import net.minecraft.world.World;

/** A chest: a block with an inventory tile. */
public class BlockChest extends Block {

    public BlockChest(String name) {
        super(name);
    }

    @Override
    public boolean hasTileEntity(int meta) {
        return true;
    }

    @Override
    public TileEntity createTileEntity(World world, int meta) {
        return new TileEntityChest();
    }
}
