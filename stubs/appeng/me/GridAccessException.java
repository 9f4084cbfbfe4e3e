/* Stand-in for AE2's class of this name: the members the mod calls, plain; not part of the mod. */
package appeng.me;

public class GridAccessException extends Exception {}
