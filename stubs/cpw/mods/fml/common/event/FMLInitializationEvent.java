/* Stand-in for the loader's class of this name: the members the mod calls, plain; not part of the mod. */
package cpw.mods.fml.common.event;

public class FMLInitializationEvent {}
