// Stand-in for Minecraft 1.20.1's Font: a fixed 6 pixels a character.
package net.minecraft.client.gui;

import net.minecraft.util.FormattedCharSequence;

public class Font {
    public int m_92895_(String text) {
        return text.length() * 6;
    }

    public int m_92724_(FormattedCharSequence text) {
        return m_92895_(text.getText());
    }
}
