/* Stand-in for AE2's class of this name: the members the mod calls, plain; not part of the mod. */
package appeng.tile.networking;

import appeng.api.implementations.parts.IPartCable;
import appeng.api.parts.IPart;
import appeng.api.parts.IPartHost;
import appeng.api.parts.IPartItem;
import appeng.parts.AEBasePart;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.tileentity.TileEntity;
import net.minecraftforge.common.util.ForgeDirection;

/** A cable bus: a cable in the middle (UNKNOWN) and a part on each side. */
public class TileCableBus extends TileEntity implements IPartHost {

    private final IPart[] parts = new IPart[7];

    @Override
    public IPart getPart(ForgeDirection side) {
        return parts[side.ordinal()];
    }

    /** A cable goes only in the middle and other parts only on a side, each on a free place. */
    @Override
    public ForgeDirection addPart(ItemStack stack, ForgeDirection side, EntityPlayer owner) {
        if (stack == null || !(stack.func_77973_b() instanceof IPartItem item)) return null;
        IPart part = item.createPartFromItemStack(stack);
        if (part == null || parts[side.ordinal()] != null) return null;
        if ((part instanceof IPartCable) != (side == ForgeDirection.UNKNOWN)) return null;
        if (part instanceof AEBasePart base) base.host = this;
        parts[side.ordinal()] = part;
        return side;
    }

    @Override
    public void removePart(ForgeDirection side, boolean suppressUpdate) {
        if (parts[side.ordinal()] instanceof AEBasePart base) base.host = null;
        parts[side.ordinal()] = null;
    }

    @Override
    public void func_145841_b(NBTTagCompound tag) {
        super.func_145841_b(tag);
        for (int i = 0; i < parts.length; i++) {
            if (parts[i] == null) continue;
            NBTTagCompound data = new NBTTagCompound();
            parts[i].writeToNBT(data);
            data.func_74782_a("item", parts[i].getItemStack(null).func_77955_b(new NBTTagCompound()));
            tag.func_74782_a("part" + i, data);
        }
    }

    @Override
    public void func_145839_a(NBTTagCompound tag) {
        super.func_145839_a(tag);
        for (int i = 0; i < parts.length; i++) {
            parts[i] = null;
            if (!tag.func_74764_b("part" + i)) continue;
            NBTTagCompound data = tag.func_74775_l("part" + i);
            addPart(ItemStack.func_77949_a(data.func_74775_l("item")), ForgeDirection.values()[i], null);
            parts[i].readFromNBT(data);
        }
    }
}
