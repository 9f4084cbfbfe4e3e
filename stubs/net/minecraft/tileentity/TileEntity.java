/* Stand-in for the game's class of this name: the members the mod calls, plain; not part of the mod. */
package net.minecraft.tileentity;

import net.minecraft.nbt.NBTTagCompound;

public class TileEntity {

    /** writeToNBT: a plain tile keeps nothing; subclasses add their contents. */
    public void func_145841_b(NBTTagCompound tag) {}

    /** readFromNBT */
    public void func_145839_a(NBTTagCompound tag) {}
}
