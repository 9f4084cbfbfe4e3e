/* Stand-in for AE2's class of this name: the members the mod calls, plain; not part of the mod. */
package appeng.api.implementations.parts;

import appeng.api.parts.IPart;
import appeng.api.util.AEColor;

public interface IPartCable extends IPart {

    AEColor getCableColor();
}
