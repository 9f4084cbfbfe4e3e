/* Stand-in for the game's class of this name: the members the mod calls, plain; not part of the mod. */
package net.minecraft.block;

import net.minecraft.world.World;
import net.minecraftforge.common.util.ForgeDirection;

/** Air: no side of it is solid. */
public class BlockAir extends Block {

    public BlockAir(String name) {
        super(name);
    }

    @Override
    public boolean isSideSolid(World world, int x, int y, int z, ForgeDirection side) {
        return false;
    }
}
