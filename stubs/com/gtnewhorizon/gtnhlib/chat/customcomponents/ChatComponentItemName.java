/* Stand-in for GTNHLib's class of this name: the members the mod calls, plain; not part of the mod. */
package com.gtnewhorizon.gtnhlib.chat.customcomponents;

import net.minecraft.item.ItemStack;
import net.minecraft.util.ChatComponentText;

/** An item's display name in chat. */
public class ChatComponentItemName extends ChatComponentText {

    public ChatComponentItemName(ItemStack stack) {
        super(stack.func_82833_r());
    }
}
