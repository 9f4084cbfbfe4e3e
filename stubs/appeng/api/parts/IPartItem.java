/* Stand-in for AE2's class of this name: the members the mod calls, plain; not part of the mod. */
package appeng.api.parts;

import net.minecraft.item.ItemStack;

public interface IPartItem {

    IPart createPartFromItemStack(ItemStack stack);
}
