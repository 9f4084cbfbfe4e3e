/* Stand-in for the game's class of this name: the members the mod calls, plain; not part of the mod. */
package net.minecraft.util;

public interface IChatComponent {

    /** getUnformattedText */
    String func_150260_c();

    /** getChatStyle */
    ChatStyle func_150256_b();
}
