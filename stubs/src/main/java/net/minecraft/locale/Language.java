// Stand-in for Minecraft 1.20.1's Language: en_us.json entries of the mods and enabled packs.
package net.minecraft.locale;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public class Language {
    private static final Language INSTANCE = new Language();
    private final Map<String, String> entries = new HashMap<>();

    public static Language m_128107_() {
        return INSTANCE;
    }

    public void replaceWith(Map<String, String> newEntries) {
        entries.clear();
        entries.putAll(newEntries);
    }

    /** An unknown key shows as itself. */
    public String m_6834_(String key) {
        return entries.getOrDefault(key, key);
    }

    public boolean m_6722_(String key) {
        return entries.containsKey(key);
    }

    public FormattedCharSequence m_5536_(FormattedText text) {
        String resolved = text.getString();
        return () -> resolved;
    }
}
