/* Stand-in for AE2's class of this name: the members the mod calls, plain; not part of the mod. */
package appeng.parts.p2p;

import appeng.parts.AEBasePart;

import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;

/** A P2P tunnel: one input and its outputs share a frequency. */
public class PartP2PTunnel<T extends PartP2PTunnel<T>> extends AEBasePart {

    public boolean output;
    protected long freq;

    public PartP2PTunnel(ItemStack is) {
        super(is);
    }

    public boolean isOutput() {
        return output;
    }

    public long getFrequency() {
        return freq;
    }

    public void setFrequency(long freq) {
        this.freq = freq;
    }

    /** The grid would re-link the tunnel here; the stand-in grid links by frequency alone. */
    public void onTunnelConfigChange() {}

    @Override
    public void writeToNBT(NBTTagCompound tag) {
        super.writeToNBT(tag);
        tag.func_74768_a("output", output ? 1 : 0);
        tag.func_74778_a("freq", Long.toString(freq));
    }

    @Override
    public void readFromNBT(NBTTagCompound tag) {
        super.readFromNBT(tag);
        output = tag.func_74762_e("output") == 1;
        freq = tag.func_74764_b("freq") ? Long.parseLong(tag.func_74779_i("freq")) : 0;
    }
}
