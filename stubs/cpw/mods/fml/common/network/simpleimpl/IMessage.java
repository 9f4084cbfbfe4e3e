/* Stand-in for the loader's class of this name: the members the mod calls, plain; not part of the mod. */
package cpw.mods.fml.common.network.simpleimpl;

/** A message on a mod's network channel; the stand-in channel hands the object over as it is. */
public interface IMessage {}
