/* Stand-in for OpenComputers' class of this name: the members the mod calls, plain; not part of the mod. */
package li.cil.oc.common.block;

import net.minecraft.block.Block;

/** The mod's network cable, registered with its item. */
public class Cable extends Block {

    public static final Cable INSTANCE = Block.register("OpenComputers:cable", new Cable(), true);

    public Cable() {
        super("cable");
        solid = false;
    }
}
