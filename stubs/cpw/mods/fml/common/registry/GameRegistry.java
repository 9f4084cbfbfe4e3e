/* Stand-in for the loader's class of this name: the members the mod calls, plain; not part of the mod. */
package cpw.mods.fml.common.registry;

import net.minecraft.item.Item;

public class GameRegistry {

    public static void registerItem(Item item, String name) {
        Item.field_150901_e.func_82595_a(name, item);
    }
}
