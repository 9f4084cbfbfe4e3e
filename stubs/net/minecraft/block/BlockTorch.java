/* Stand-in for the game's class of this name: the members the mod calls, plain; not part of the mod. */
package net.minecraft.block;

import net.minecraft.world.World;
import net.minecraftforge.common.util.ForgeDirection;

/** A torch stands on the side of a solid neighbour. */
public class BlockTorch extends Block {

    public BlockTorch(String name) {
        super(name);
        solid = false;
        hardness = 0;
    }

    @Override
    public boolean func_149742_c(World world, int x, int y, int z) {
        if (!super.func_149742_c(world, x, y, z)) return false;
        for (ForgeDirection dir : ForgeDirection.VALID_DIRECTIONS) {
            if (dir == ForgeDirection.UP) continue;
            Block neighbour = world.func_147439_a(x + dir.offsetX, y + dir.offsetY, z + dir.offsetZ);
            if (!neighbour.isAir(world, x + dir.offsetX, y + dir.offsetY, z + dir.offsetZ)
                && neighbour.isSideSolid(world, x + dir.offsetX, y + dir.offsetY, z + dir.offsetZ, dir.getOpposite())) {
                return true;
            }
        }
        return false;
    }
}
