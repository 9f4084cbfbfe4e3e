/* Stand-in for GTNHLib's class of this name: the members the mod calls, plain; not part of the mod. */
package com.gtnewhorizon.gtnhlib.chat.customcomponents;

import net.minecraft.util.ChatComponentText;

/** A number in chat, with thousands separators. */
public class ChatComponentNumber extends ChatComponentText {

    public ChatComponentNumber(Number number) {
        super(String.format("%,d", number.longValue()));
    }
}
