/* Stand-in for AE2's class of this name: the members the mod calls, plain; not part of the mod. */
package appeng.block.networking;

import appeng.api.parts.IPart;
import appeng.api.parts.PartItemStack;
import appeng.tile.networking.TileCableBus;

import java.util.ArrayList;

import net.minecraft.block.Block;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.world.World;
import net.minecraftforge.common.util.ForgeDirection;

/** The block that holds cables and parts; it has no item of its own and drops its parts. */
public class BlockCableBus extends Block {

    public BlockCableBus() {
        super("BlockCableBus");
        solid = false;
    }

    @Override
    public boolean hasTileEntity(int meta) {
        return true;
    }

    @Override
    public TileEntity createTileEntity(World world, int meta) {
        return new TileCableBus();
    }

    @Override
    public ArrayList<ItemStack> getDrops(World world, int x, int y, int z, int meta, int fortune) {
        ArrayList<ItemStack> drops = new ArrayList<>();
        if (world.func_147438_o(x, y, z) instanceof TileCableBus bus) {
            for (ForgeDirection side : ForgeDirection.values()) {
                IPart part = bus.getPart(side);
                if (part != null) drops.add(part.getItemStack(PartItemStack.Break));
            }
        }
        return drops;
    }
}
