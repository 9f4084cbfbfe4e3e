/* Stand-in for AE2's class of this name: the members the mod calls, plain; not part of the mod. */
package appeng.api.parts;

import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;

public interface IPart {

    ItemStack getItemStack(PartItemStack type);

    void writeToNBT(NBTTagCompound tag);

    void readFromNBT(NBTTagCompound tag);
}
