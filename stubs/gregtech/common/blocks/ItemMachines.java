/* Stand-in for GregTech's class of this name: the members the mod calls, plain; not part of the mod. */
package gregtech.common.blocks;

import gregtech.api.GregTechAPI;
import gregtech.api.metatileentity.BaseMetaTileEntity;

import net.minecraft.block.Block;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemBlock;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;

/** The machines' item: placing it gives the new tile the machine of the item's damage. */
public class ItemMachines extends ItemBlock {

    public ItemMachines(Block block) {
        super(block);
    }

    @Override
    public boolean placeBlockAt(ItemStack stack, EntityPlayer player, World world, int x, int y, int z, int side,
        float hitX, float hitY, float hitZ, int metadata) {
        if (!super.placeBlockAt(stack, player, world, x, y, z, side, hitX, hitY, hitZ, metadata)) return false;
        if (world.func_147438_o(x, y, z) instanceof BaseMetaTileEntity tile) tile.setMetaTileID(stack.func_77960_j());
        return true;
    }

    @Override
    public String func_77653_i(ItemStack stack) {
        return GregTechAPI.METATILEENTITIES[stack.func_77960_j()].getLocalName();
    }
}
