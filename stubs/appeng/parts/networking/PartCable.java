/* Stand-in for AE2's class of this name: the members the mod calls, plain; not part of the mod. */
package appeng.parts.networking;

import appeng.api.implementations.parts.IPartCable;
import appeng.api.util.AEColor;
import appeng.parts.AEBasePart;

import net.minecraft.item.ItemStack;

/** A cable; its item's damage is its colour. */
public class PartCable extends AEBasePart implements IPartCable {

    public PartCable(ItemStack is) {
        super(is);
    }

    @Override
    public AEColor getCableColor() {
        return AEColor.values()[is.func_77960_j()];
    }
}
