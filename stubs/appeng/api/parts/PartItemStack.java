/* Stand-in for AE2's class of this name: the members the mod calls, plain; not part of the mod. */
package appeng.api.parts;

/** Why a part's item is asked for. */
public enum PartItemStack {
    Break
}
