/* Stand-in for AE2's class of this name: the members the mod calls, plain; not part of the mod. */
package appeng.api.implementations.tiles;

import net.minecraft.inventory.IInventory;

public interface ISegmentedInventory {

    /** The named inventory, or null when there is none by that name. */
    IInventory getInventoryByName(String name);
}
