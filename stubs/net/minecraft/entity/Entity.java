/* Stand-in for the game's class of this name: the members the mod calls, plain; not part of the mod. */
package net.minecraft.entity;

import net.minecraft.world.World;

public class Entity {

    /** worldObj */
    public World field_70170_p;
    /** posX, posY, posZ */
    public double field_70165_t, field_70163_u, field_70161_v;

    public Entity(World world) {
        this.field_70170_p = world;
    }

    /** getEntityWorld */
    public World func_130014_f_() {
        return field_70170_p;
    }
}
