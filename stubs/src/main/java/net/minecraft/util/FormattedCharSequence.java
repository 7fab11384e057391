// Stand-in for Minecraft 1.20.1's FormattedCharSequence: text in display order.
package net.minecraft.util;

public interface FormattedCharSequence {
    String getText();
}
