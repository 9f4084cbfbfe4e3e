/* Stand-in for AE2's class of this name: the members the mod calls, plain; not part of the mod. */
package appeng.parts.misc;

import appeng.parts.AEBasePart;
import appeng.util.inv.AppEngInternalInventory;

import net.minecraft.item.ItemStack;

/** An interface part: upgrades and patterns. */
public class PartInterface extends AEBasePart {

    public PartInterface(ItemStack is) {
        super(is);
        inventories.put("upgrades", new AppEngInternalInventory(4));
        inventories.put("patterns", new AppEngInternalInventory(9));
    }
}
