// Stand-in for Minecraft 1.20.1's InputConstants: keyboard keys by code and name.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.network.chat.Component;

public class InputConstants {
    private static final Map<String, Key> BY_NAME = new HashMap<>();
    private static final Map<String, Integer> NAMED_CODES = Map.of("space", 32, "escape", 256, "enter", 257,
            "tab", 258, "left.shift", 340, "left.control", 341, "left.alt", 342);

    public static final Key f_84822_ = Type.KEYSYM.getOrCreate(-1);

    /** Key by name as options.txt writes it ("key.keyboard.r") or as typed ("R", "space"). */
    public static Key getKey(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (!n.startsWith("key.keyboard.")) n = "key.keyboard." + n;
        Key key = BY_NAME.get(n);
        if (key != null) return key;
        String rest = n.substring("key.keyboard.".length());
        if (NAMED_CODES.containsKey(rest)) return Type.KEYSYM.getOrCreate(NAMED_CODES.get(rest));
        if (rest.length() == 1) return Type.KEYSYM.getOrCreate(Character.toUpperCase(rest.charAt(0)));
        return f_84822_;
    }

    public enum Type {
        KEYSYM;

        private final Map<Integer, Key> keys = new HashMap<>();

        public Key getOrCreate(int value) {
            Key key = keys.get(value);
            if (key == null) keys.put(value, key = new Key(this, value, nameOf(value)));
            return key;
        }

        private static String nameOf(int value) {
            if (value == -1) return "key.keyboard.unknown";
            for (Map.Entry<String, Integer> named : NAMED_CODES.entrySet()) {
                if (named.getValue() == value) return "key.keyboard." + named.getKey();
            }
            // Codes outside the seven named ones get their own character as the name, so keys such
            // as the function keys don't get Minecraft's names like key.keyboard.f1.
            return "key.keyboard." + Character.toLowerCase((char) value);
        }
    }

    public static final class Key {
        private final Type type;
        private final int value;
        private final String name;

        private Key(Type type, int value, String name) {
            this.type = type;
            this.value = value;
            this.name = name;
            BY_NAME.put(name, this);
        }

        public int m_84873_() {
            return value;
        }

        public String m_84874_() {
            return name;
        }

        /** "R" for key.keyboard.r, "Left Shift" for key.keyboard.left.shift. */
        public Component m_84875_() {
            StringBuilder shown = new StringBuilder();
            // Builds the label from the name's words, unlike Minecraft, which asks the keyboard
            // layout or a translation for it.
            for (String word : name.substring(name.indexOf('.', 4) + 1).split("\\.")) {
                shown.append(shown.length() == 0 ? "" : " ").append(word.substring(0, 1).toUpperCase(Locale.ROOT)).append(word.substring(1));
            }
            return Component.m_237113_(shown.toString());
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Key other && other.type == type && other.value == value;
        }

        @Override
        public int hashCode() {
            return type.hashCode() * 31 + value;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
