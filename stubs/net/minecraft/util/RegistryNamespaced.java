/* Stand-in for the game's class of this name: the members the mod calls, plain; not part of the mod. */
package net.minecraft.util;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

public class RegistryNamespaced {

    private final Map<String, Object> byName = new HashMap<>();
    private final Map<Object, String> names = new IdentityHashMap<>();

    /** putObject */
    public void func_82595_a(String name, Object value) {
        byName.put(name, value);
        names.put(value, name);
    }

    /** getObject */
    public Object func_82594_a(String name) {
        return byName.get(name);
    }

    /** getNameForObject */
    public String func_148750_c(Object value) {
        return names.get(value);
    }
}
