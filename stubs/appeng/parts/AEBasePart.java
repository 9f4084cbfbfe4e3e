/* Stand-in for AE2's class of this name: the members the mod calls, plain; not part of the mod. */
package appeng.parts;

import appeng.api.implementations.tiles.ISegmentedInventory;
import appeng.api.parts.IPart;
import appeng.api.parts.IPartHost;
import appeng.api.parts.PartItemStack;
import appeng.me.cache.P2PCache;
import appeng.me.helpers.AENetworkProxy;
import appeng.util.SettingsFrom;
import appeng.util.inv.AppEngInternalInventory;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;

/** A part: its item, its settings (what a memory card copies) and its named inventories. */
public class AEBasePart implements IPart, ISegmentedInventory {

    /** All hosts of the stand-in share one grid. */
    private static final P2PCache GRID = new P2PCache();

    protected final ItemStack is;
    public IPartHost host;
    public NBTTagCompound settings = new NBTTagCompound();
    protected final Map<String, AppEngInternalInventory> inventories = new LinkedHashMap<>();

    public AEBasePart(ItemStack is) {
        this.is = is.func_77946_l();
        this.is.field_77994_a = 1;
    }

    @Override
    public ItemStack getItemStack(PartItemStack type) {
        return is.func_77946_l();
    }

    public NBTTagCompound downloadSettings(SettingsFrom from) {
        return settings.func_74737_b();
    }

    public void uploadSettings(SettingsFrom from, NBTTagCompound tag) {
        settings = tag.func_74737_b();
    }

    /**
     * Builds a new proxy on every call, unlike AE2, where a part keeps one proxy for its whole
     * life. Here the proxy has the shared grid only while host is set, so with no host getP2P
     * throws GridAccessException.
     */
    public AENetworkProxy getProxy() {
        return new AENetworkProxy(host == null ? null : GRID);
    }

    @Override
    public AppEngInternalInventory getInventoryByName(String name) {
        return inventories.get(name);
    }

    @Override
    public void writeToNBT(NBTTagCompound tag) {
        tag.func_74782_a("settings", settings.func_74737_b());
        inventories.forEach((name, inv) -> {
            for (int slot = 0; slot < inv.func_70302_i_(); slot++) {
                if (inv.func_70301_a(slot) != null) {
                    tag.func_74782_a(name + slot, inv.func_70301_a(slot).func_77955_b(new NBTTagCompound()));
                }
            }
        });
    }

    @Override
    public void readFromNBT(NBTTagCompound tag) {
        settings = tag.func_74775_l("settings").func_74737_b();
        inventories.forEach((name, inv) -> {
            for (int slot = 0; slot < inv.func_70302_i_(); slot++) {
                inv.func_70299_a(slot, tag.func_74764_b(name + slot) ? ItemStack.func_77949_a(tag.func_74775_l(name + slot)) : null);
            }
        });
    }
}
