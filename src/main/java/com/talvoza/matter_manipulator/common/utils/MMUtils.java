/*
 * Helpers shared by the analyzers and builds: chat lines to the player, region arithmetic, and
 * telling AE and GT cables apart from other blocks.
 */
package com.talvoza.matter_manipulator.common.utils;

import appeng.api.implementations.parts.IPartCable;
import appeng.api.parts.IPart;
import appeng.api.parts.IPartHost;
import appeng.api.parts.IPartItem;
import appeng.api.parts.PartItemStack;

import com.talvoza.matter_manipulator.asm.Optional;
import com.talvoza.matter_manipulator.common.building.BlockSpec;
import com.talvoza.matter_manipulator.common.building.ImmutableBlockSpec;
import com.talvoza.matter_manipulator.common.items.manipulator.Location;

import gregtech.api.GregTechAPI;
import gregtech.api.metatileentity.MetaPipeEntity;
import gregtech.common.blocks.BlockMachines;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.ChatComponentTranslation;
import net.minecraft.util.EnumChatFormatting;
import net.minecraft.world.World;
import net.minecraftforge.common.util.ForgeDirection;

import org.joml.Vector3i;

public class MMUtils {

    public static void sendInfoToPlayer(EntityPlayer player, String langKey, Object... args) {
        sendChatToPlayer(player, EnumChatFormatting.GRAY, langKey, args);
    }

    public static void sendWarningToPlayer(EntityPlayer player, String langKey, Object... args) {
        sendChatToPlayer(player, EnumChatFormatting.YELLOW, langKey, args);
    }

    public static void sendErrorToPlayer(EntityPlayer player, String langKey, Object... args) {
        sendChatToPlayer(player, EnumChatFormatting.RED, langKey, args);
    }

    private static void sendChatToPlayer(EntityPlayer player, EnumChatFormatting colour, String langKey, Object... args) {
        ChatComponentTranslation message = new ChatComponentTranslation(langKey, args);
        message.func_150256_b().func_150238_a(colour);
        player.func_145747_a(message);
    }

    /**
     * The offset from a to b, or null when they are not in one world.
     */
    public static Vector3i getRegionDeltas(Location a, Location b) {
        if (!Location.areCompatible(a, b)) return null;
        return new Vector3i(b.x - a.x, b.y - a.y, b.z - a.z);
    }

    public static int signum(int value) {
        return Integer.signum(value);
    }

    /**
     * When an AE cable bus at the position holds a cable, the spec takes that cable's item, so it
     * compares equal to a cable spec; returns whether it did.
     */
    @Optional("appliedenergistics2")
    public static boolean getAECable(BlockSpec spec, World world, int x, int y, int z) {
        TileEntity tile = world.func_147438_o(x, y, z);
        if (!(tile instanceof IPartHost host) || !(host.getPart(ForgeDirection.UNKNOWN) instanceof IPartCable cable)) {
            return false;
        }
        ItemStack stack = cable.getItemStack(PartItemStack.Break);
        spec.item = stack.func_77973_b();
        spec.itemMeta = stack.func_77960_j();
        return true;
    }

    @Optional("appliedenergistics2")
    public static boolean isAECable(ImmutableBlockSpec spec) {
        if (!(spec.getItem() instanceof IPartItem partItem)) return false;
        IPart part = partItem.createPartFromItemStack(spec.toStack(1));
        return part instanceof IPartCable;
    }

    @Optional("gregtech_nh")
    public static boolean isGTCable(ImmutableBlockSpec spec) {
        return spec.getBlock() instanceof BlockMachines
            && GregTechAPI.METATILEENTITIES[spec.getItemMeta()] instanceof MetaPipeEntity;
    }
}
