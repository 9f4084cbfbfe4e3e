/* Stand-in for the loader's class of this name: the members the mod calls, plain; not part of the mod. */
package cpw.mods.fml.common;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** The ids of the loaded mods: the mod itself and the other mods whose stand-ins are on the class path. */
public class Loader {

    public static final Set<String> MODS = new LinkedHashSet<>(
        List.of("matter-manipulator", "appliedenergistics2", "gregtech_nh", "OpenComputers"));

    static {
        // Loading each stand-in mod's main class registers its blocks and items, as the mods' own
        // init would.
        for (String main : List.of("appeng.core.AppEng", "gregtech.api.GregTechAPI", "li.cil.oc.common.block.Cable")) {
            try {
                Class.forName(main);
            } catch (ClassNotFoundException e) {
                throw new ExceptionInInitializerError(e);
            }
        }
    }

    public static boolean isModLoaded(String modId) {
        return MODS.contains(modId);
    }
}
