// Stand-in for Minecraft 1.20.1's KeyMapping as Forge 47 patches it: several mappings may share a key
// and a press clicks all of them. The SRG-named methods are the ones the mod's mixin targets.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.network.chat.Component;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();
    private static final Map<InputConstants.Key, List<KeyMapping>> MAP = new HashMap<>();

    private final String name;
    private final String category;
    private final InputConstants.Key f_90814_;
    private InputConstants.Key key;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
        this.name = name;
        this.category = category;
        this.f_90814_ = InputConstants.Type.KEYSYM.getOrCreate(keyCode);
        this.key = f_90814_;
        ALL.add(this);
        MAP.computeIfAbsent(key, k -> new ArrayList<>()).add(this);
    }

    /** A press of the key clicks every mapping on it. */
    public static void m_90835_(InputConstants.Key key) {
        for (KeyMapping mapping : MAP.getOrDefault(key, List.of())) mapping.clickCount++;
    }

    public static void m_90854_() {
        MAP.clear();
        for (KeyMapping mapping : ALL) MAP.computeIfAbsent(mapping.key, k -> new ArrayList<>()).add(mapping);
    }

    public boolean m_90859_() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public void m_90848_(InputConstants.Key key) {
        this.key = key;
    }

    public InputConstants.Key getKey() {
        return key;
    }

    public String m_90860_() {
        return name;
    }

    public String m_90858_() {
        return category;
    }

    public Component m_90863_() {
        return key.m_84875_();
    }

    public String m_90865_() {
        return key.m_84874_();
    }

    public boolean m_90864_() {
        return key.equals(f_90814_);
    }

    public boolean m_90862_() {
        return key.equals(InputConstants.f_84822_);
    }

    public boolean m_90850_(KeyMapping other) {
        return key.equals(other.key);
    }
}
