/* Stand-in for the game's class of this name: the members the mod calls, plain; not part of the mod. */
package net.minecraft.util;

public class ChatComponentText implements IChatComponent {

    private final String text;
    private final ChatStyle style = new ChatStyle();

    public ChatComponentText(String text) {
        this.text = text;
    }

    @Override
    public String func_150260_c() {
        return text;
    }

    @Override
    public ChatStyle func_150256_b() {
        return style;
    }

    @Override
    public String toString() {
        return func_150260_c();
    }
}
