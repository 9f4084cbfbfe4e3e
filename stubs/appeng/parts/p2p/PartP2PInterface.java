/* Stand-in for AE2's class of this name: the members the mod calls, plain; not part of the mod. */
package appeng.parts.p2p;

import appeng.util.inv.AppEngInternalInventory;

import net.minecraft.item.ItemStack;

/** A P2P tunnel that acts as an interface: it holds upgrades and patterns too. */
public class PartP2PInterface extends PartP2PTunnel<PartP2PInterface> {

    public PartP2PInterface(ItemStack is) {
        super(is);
        inventories.put("upgrades", new AppEngInternalInventory(4));
        inventories.put("patterns", new AppEngInternalInventory(9));
    }
}
