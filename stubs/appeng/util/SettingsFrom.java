/* Stand-in for AE2's class of this name: the members the mod calls, plain; not part of the mod. */
package appeng.util;

public enum SettingsFrom {
    MEMORY_CARD
}
