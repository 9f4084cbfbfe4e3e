/*
 * The mod's network channel and its messages. BuildStatus tells a player's client which positions
 * of the last build failed or warned, so it can mark them.
 */
package com.talvoza.matter_manipulator.common.networking;

import com.talvoza.matter_manipulator.MMMod;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.SimpleNetworkWrapper;

import it.unimi.dsi.fastutil.Pair;
import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongList;

import net.minecraft.entity.player.EntityPlayerMP;

public class Messages {

    public static final SimpleNetworkWrapper CHANNEL = new SimpleNetworkWrapper(MMMod.MODID);

    public static class BuildStatus implements IMessage {

        /**
         * Positions packed by CoordinatePacker.
         */
        public final LongList errors, warnings;

        public BuildStatus(LongList errors, LongList warnings) {
            this.errors = new LongArrayList(errors);
            this.warnings = new LongArrayList(warnings);
        }

        public static void sendToPlayer(EntityPlayerMP player, Pair<LongList, LongList> status) {
            CHANNEL.sendTo(new BuildStatus(status.left(), status.right()), player);
        }
    }
}
