/*
 * The record of one AE part: its item, its memory-card settings, and for a P2P tunnel whether it
 * is an output and its frequency.
 */
package com.talvoza.matter_manipulator.common.building;

import appeng.api.parts.IPart;
import appeng.api.parts.PartItemStack;
import appeng.parts.AEBasePart;
import appeng.parts.p2p.PartP2PTunnel;
import appeng.util.SettingsFrom;

import com.talvoza.matter_manipulator.asm.Optional;
import com.talvoza.matter_manipulator.common.utils.ItemId;

import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;

public class AEPartData {

    public PortableItemStack mPart;
    /**
     * Stays null for parts that are not AEBasePart, and applyTo then leaves their settings alone.
     */
    public NBTTagCompound mSettings;
    public boolean mP2POutput;
    /**
     * Both tunnel fields are set only for a PartP2PTunnel; any other part keeps false and 0.
     */
    public long mP2PFreq;

    @Optional("appliedenergistics2")
    public AEPartData(IPart part) {
        // Records the part's item in the form it takes when broken, which is the same form
        // isSamePart compares against.
        mPart = new PortableItemStack(part.getItemStack(PartItemStack.Break));
        if (part instanceof AEBasePart base) mSettings = base.downloadSettings(SettingsFrom.MEMORY_CARD);
        if (part instanceof PartP2PTunnel<?> tunnel) {
            mP2POutput = tunnel.isOutput();
            mP2PFreq = tunnel.getFrequency();
        }
    }

    public ItemStack getPartStack() {
        ItemStack stack = mPart.toStack();
        // Forces the count to one whatever the recorded stack held, since each side pays for and
        // places exactly one part.
        stack.field_77994_a = 1;
        return stack;
    }

    @Optional("appliedenergistics2")
    public boolean isSamePart(IPart part) {
        // Compares the items without NBT, so two parts of the same kind with different settings
        // count as the same part. apply then reconfigures that part instead of replacing it.
        return ItemId.createWithoutNBT(part.getItemStack(PartItemStack.Break)).equals(ItemId.createWithoutNBT(getPartStack()));
    }

    /**
     * Gives a placed part of this kind the recorded settings and tunnel state; true when anything
     * changed.
     */
    @Optional("appliedenergistics2")
    public boolean applyTo(IPart part) {
        boolean changed = false;
        // Uploads settings only when they differ from what the part reports now, so a part that
        // already matches adds no change.
        if (part instanceof AEBasePart base && mSettings != null
            && !mSettings.equals(base.downloadSettings(SettingsFrom.MEMORY_CARD))) {
            base.uploadSettings(SettingsFrom.MEMORY_CARD, mSettings);
            changed = true;
        }
        // Output flag and frequency are written together whenever either one differs, and then the
        // tunnel is told through onTunnelConfigChange.
        if (part instanceof PartP2PTunnel<?> tunnel
            && (tunnel.isOutput() != mP2POutput || tunnel.getFrequency() != mP2PFreq)) {
            tunnel.output = mP2POutput;
            tunnel.setFrequency(mP2PFreq);
            tunnel.onTunnelConfigChange();
            changed = true;
        }
        return changed;
    }
}
