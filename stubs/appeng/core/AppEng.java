/* Stand-in for AE2's class of this name: the members the mod calls, plain; not part of the mod. */
package appeng.core;

import appeng.block.networking.BlockCableBus;
import appeng.items.parts.ItemMultiPart;

import net.minecraft.block.Block;
import net.minecraft.item.Item;

/** The mod's registration: the cable bus block and the part item. */
public class AppEng {

    public static final BlockCableBus BLOCK_CABLE_BUS = Block.register("appliedenergistics2:tile.BlockCableBus", new BlockCableBus(), false);
    public static final ItemMultiPart ITEM_MULTI_PART = new ItemMultiPart();

    static {
        Item.field_150901_e.func_82595_a("appliedenergistics2:item.ItemMultiPart", ITEM_MULTI_PART);
    }
}
