/* Stand-in for AE2's class of this name: the members the mod calls, plain; not part of the mod. */
package appeng.me.helpers;

import appeng.me.GridAccessException;
import appeng.me.cache.P2PCache;

/** A part's access to its grid; a part that is on no host has no grid. */
public class AENetworkProxy {

    private final P2PCache p2p;

    public AENetworkProxy(P2PCache p2p) {
        this.p2p = p2p;
    }

    public P2PCache getP2P() throws GridAccessException {
        if (p2p == null) throw new GridAccessException();
        return p2p;
    }
}
