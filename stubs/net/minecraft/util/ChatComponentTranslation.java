/* Stand-in for the game's class of this name: the members the mod calls, plain; not part of the mod. */
package net.minecraft.util;

/** A message translated from the language files when it is read, with its arguments formatted in. */
public class ChatComponentTranslation implements IChatComponent {

    private final String key;
    private final Object[] args;
    private final ChatStyle style = new ChatStyle();

    public ChatComponentTranslation(String key, Object... args) {
        this.key = key;
        this.args = args;
    }

    @Override
    public String func_150260_c() {
        Object[] text = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            text[i] = args[i] instanceof IChatComponent c ? c.func_150260_c() : args[i];
        }
        return StatCollector.func_74837_a(key, text);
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
