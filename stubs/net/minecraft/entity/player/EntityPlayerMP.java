/* Stand-in for the game's class of this name: the members the mod calls, plain; not part of the mod. */
package net.minecraft.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.World;

/** The server-side player; network messages sent to it are kept in received. */
public class EntityPlayerMP extends EntityPlayer {

    public final List<Object> received = new ArrayList<>();

    public EntityPlayerMP(World world) {
        super(world);
    }
}
