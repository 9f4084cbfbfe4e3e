/* Stand-in for AE2's class of this name: the members the mod calls, plain; not part of the mod. */
package appeng.api.parts;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraftforge.common.util.ForgeDirection;

/** Holds a part on each side and a cable in the middle (UNKNOWN). */
public interface IPartHost {

    IPart getPart(ForgeDirection side);

    /** The side the part went on, or null when it could not be added. */
    ForgeDirection addPart(ItemStack stack, ForgeDirection side, EntityPlayer owner);

    void removePart(ForgeDirection side, boolean suppressUpdate);
}
