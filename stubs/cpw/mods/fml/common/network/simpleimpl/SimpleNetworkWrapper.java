/* Stand-in for the loader's class of this name: the members the mod calls, plain; not part of the mod. */
package cpw.mods.fml.common.network.simpleimpl;

import net.minecraft.entity.player.EntityPlayerMP;

/** A mod's network channel; a message sent to a player is handed to that player. */
public class SimpleNetworkWrapper {

    public final String channel;

    public SimpleNetworkWrapper(String channel) {
        this.channel = channel;
    }

    public void sendTo(IMessage message, EntityPlayerMP player) {
        player.received.add(message);
    }
}
