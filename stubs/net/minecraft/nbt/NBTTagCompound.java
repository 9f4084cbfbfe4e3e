/* Stand-in for the game's class of this name: the members the mod calls, plain; not part of the mod. */
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

/** A map of named values; nested compounds are copied deeply. */
public class NBTTagCompound {

    private final Map<String, Object> values = new LinkedHashMap<>();

    /** setString */
    public void func_74778_a(String key, String value) {
        values.put(key, value);
    }

    /** getString: "" when absent */
    public String func_74779_i(String key) {
        return values.get(key) instanceof String s ? s : "";
    }

    /** setInteger */
    public void func_74768_a(String key, int value) {
        values.put(key, value);
    }

    /** getInteger: 0 when absent */
    public int func_74762_e(String key) {
        return values.get(key) instanceof Integer i ? i : 0;
    }

    /** setDouble */
    public void func_74780_a(String key, double value) {
        values.put(key, value);
    }

    /** getDouble: 0 when absent */
    public double func_74769_h(String key) {
        return values.get(key) instanceof Double d ? d : 0;
    }

    /** setTag */
    public void func_74782_a(String key, NBTTagCompound value) {
        values.put(key, value);
    }

    /** getCompoundTag: a new empty compound when absent */
    public NBTTagCompound func_74775_l(String key) {
        return values.get(key) instanceof NBTTagCompound c ? c : new NBTTagCompound();
    }

    /** hasKey */
    public boolean func_74764_b(String key) {
        return values.containsKey(key);
    }

    /** copy */
    public NBTTagCompound func_74737_b() {
        NBTTagCompound copy = new NBTTagCompound();
        values.forEach((k, v) -> copy.values.put(k, v instanceof NBTTagCompound c ? c.func_74737_b() : v));
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NBTTagCompound other && values.equals(other.values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
