/* Stand-in for the game's class of this name: the members the mod calls, plain; not part of the mod. */
package net.minecraft.block;

import net.minecraft.item.Item;
import net.minecraft.world.World;
import net.minecraftforge.common.util.ForgeDirection;

/** A two-block door: meta bit 8 marks the upper half, which stands on the lower one. */
public class BlockDoor extends Block {

    public Item item;

    public BlockDoor(String name) {
        super(name);
        solid = false;
    }

    @Override
    public boolean func_149742_c(World world, int x, int y, int z) {
        return y < 255 && world.func_147439_a(x, y - 1, z).isSideSolid(world, x, y - 1, z, ForgeDirection.UP)
            && super.func_149742_c(world, x, y, z) && super.func_149742_c(world, x, y + 1, z);
    }

    @Override
    public Item func_149694_d(World world, int x, int y, int z) {
        return item;
    }
}
