/* Stand-in for AE2's class of this name: the members the mod calls, plain; not part of the mod. */
package appeng.me.cache;

import appeng.parts.p2p.PartP2PTunnel;

/** The grid's P2P frequencies: a tunnel's frequency is changed through it. */
public class P2PCache {

    public void updateFreq(PartP2PTunnel<?> tunnel, long freq) {
        tunnel.setFrequency(freq);
    }
}
