/* Stand-in for the loader's class of this name: the members the mod calls, plain; not part of the mod. */
package cpw.mods.fml.common.gameevent;

import net.minecraft.world.World;

public class TickEvent {

    public enum Phase {
        START,
        END
    }

    public final Phase phase;

    public TickEvent(Phase phase) {
        this.phase = phase;
    }

    public static class WorldTickEvent extends TickEvent {

        public final World world;

        public WorldTickEvent(World world, Phase phase) {
            super(phase);
            this.world = world;
        }
    }
}
