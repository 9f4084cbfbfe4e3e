/*
 * What a copy does besides placing a duplicate. INTERFACE_TO_P2P: each AE interface in the copied
 * region becomes a P2P output in the copy, and after the copy is placed the source interface
 * becomes the P2P input on the same frequency, so the copy reaches the source's network.
 */
package com.talvoza.matter_manipulator.common.building;

import java.util.List;

import net.minecraftforge.common.util.ForgeDirection;

public class SmartCopyIntegration {

    public enum SmartCopyAction {
        INTERFACE_TO_P2P
    }

    public final SmartCopyAction action;
    public final List<P2PInfo> p2pActions;

    public SmartCopyIntegration(SmartCopyAction action, List<P2PInfo> p2pActions) {
        this.action = action;
        this.p2pActions = p2pActions;
    }

    public static class P2PInfo {

        /**
         * Where the source interface is, and on which side of its cable bus.
         */
        public int srcX, srcY, srcZ;
        public ForgeDirection srcSide;
        /**
         * The side of the copy's bus that holds the P2P output: srcSide turned with the copy.
         */
        public ForgeDirection destSide;
        public long freq;
        /**
         * The source interface's item, to see that the source is unchanged, and the P2P item that
         * replaces it.
         */
        public PortableItemStack sourcePart;
        public PortableItemStack p2pItem;

        public P2PInfo copy() {
            P2PInfo info = new P2PInfo();
            info.srcX = srcX;
            info.srcY = srcY;
            info.srcZ = srcZ;
            info.srcSide = srcSide;
            info.destSide = destSide;
            info.freq = freq;
            info.sourcePart = sourcePart;
            info.p2pItem = p2pItem;
            return info;
        }
    }
}
