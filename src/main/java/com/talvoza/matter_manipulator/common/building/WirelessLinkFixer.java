/*
 * Keeps a copy's P2P links to itself. Tunnels link by frequency without a cable between them, so a
 * copied input and its copied outputs would still share the source's frequency and mix with the
 * source's links. In copy mode, each frequency found in the source region gets a new one, which
 * every copied tunnel on it takes as it is placed.
 */
package com.talvoza.matter_manipulator.common.building;

import appeng.api.parts.IPart;
import appeng.api.parts.IPartHost;
import appeng.me.GridAccessException;
import appeng.parts.p2p.PartP2PTunnel;

import com.talvoza.matter_manipulator.common.items.manipulator.Location;
import com.talvoza.matter_manipulator.common.items.manipulator.MMState;
import com.talvoza.matter_manipulator.common.utils.MMUtils;
import com.talvoza.matter_manipulator.common.utils.Mods;
import com.talvoza.matter_manipulator.common.utils.voxels.BoundingBoxIterator;

import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;

import net.minecraft.tileentity.TileEntity;
import net.minecraft.world.World;
import net.minecraftforge.common.util.ForgeDirection;

import org.joml.Vector3i;

public class WirelessLinkFixer {

    public final MMState state;
    /**
     * A source region's frequency to the copy's.
     */
    protected final Long2LongOpenHashMap frequencies = new Long2LongOpenHashMap();

    public WirelessLinkFixer(MMState state) {
        this.state = state;
    }

    public void tryInit(World world) {
        Location a = state.config.coordA, b = state.config.coordB;
        if (state.config.placeMode != MMState.PlaceMode.COPYING || !Mods.AppliedEnergistics2.isModLoaded()
            || !Location.areCompatible(a, b) || !a.isInWorld(world)) {
            return;
        }
        BoundingBoxIterator iterator = new BoundingBoxIterator(a, MMUtils.getRegionDeltas(a, b));
        while (iterator.hasNext()) {
            Vector3i voxel = iterator.next();
            TileEntity tile = world.func_147438_o(voxel.x, voxel.y, voxel.z);
            if (!(tile instanceof IPartHost host)) continue;
            for (ForgeDirection side : ForgeDirection.VALID_DIRECTIONS) {
                if (host.getPart(side) instanceof PartP2PTunnel<?> tunnel && tunnel.getFrequency() != 0
                    && !frequencies.containsKey(tunnel.getFrequency())) {
                    frequencies.put(tunnel.getFrequency(), world.field_73012_v.nextLong());
                }
            }
        }
    }

    public void tryApply(World world, int x, int y, int z) {
        if (frequencies.isEmpty() || !(world.func_147438_o(x, y, z) instanceof IPartHost host)) return;
        for (ForgeDirection side : ForgeDirection.VALID_DIRECTIONS) {
            IPart part = host.getPart(side);
            if (!(part instanceof PartP2PTunnel<?> tunnel) || !frequencies.containsKey(tunnel.getFrequency())) continue;
            long freq = frequencies.get(tunnel.getFrequency());
            try {
                tunnel.getProxy().getP2P().updateFreq(tunnel, freq);
            } catch (GridAccessException e) {
                tunnel.setFrequency(freq);
            }
        }
    }
}
