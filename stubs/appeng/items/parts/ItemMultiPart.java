/* Stand-in for AE2's class of this name: the members the mod calls, plain; not part of the mod. */
package appeng.items.parts;

import appeng.api.parts.IPart;
import appeng.api.parts.IPartItem;
import appeng.api.util.AEColor;
import appeng.parts.misc.PartInterface;
import appeng.parts.networking.PartCable;
import appeng.parts.p2p.PartP2PInterface;

import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;

/** The item of every part, by damage: a cable of each colour, an interface, a P2P interface tunnel. */
public class ItemMultiPart extends Item implements IPartItem {

    public static final int CABLE = 0, INTERFACE = 100, P2P_INTERFACE = 200;

    public ItemMultiPart() {
        super("ItemMultiPart");
    }

    @Override
    public IPart createPartFromItemStack(ItemStack stack) {
        int damage = stack.func_77960_j();
        if (damage >= CABLE && damage < CABLE + AEColor.values().length) return new PartCable(stack);
        if (damage == INTERFACE) return new PartInterface(stack);
        if (damage == P2P_INTERFACE) return new PartP2PInterface(stack);
        return null;
    }

    @Override
    public String func_77653_i(ItemStack stack) {
        int damage = stack.func_77960_j();
        if (damage == INTERFACE) return "ME Interface";
        if (damage == P2P_INTERFACE) return "P2P Tunnel - ME Interface";
        return AEColor.values()[damage - CABLE] + " ME Glass Cable";
    }
}
