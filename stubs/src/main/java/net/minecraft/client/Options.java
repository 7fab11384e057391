// Stand-in for Minecraft 1.20.1's Options: the key list (a few vanilla keys at their real defaults,
// then the registered ones) and options.txt.
package net.minecraft.client;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;

import com.mojang.blaze3d.platform.InputConstants;

public class Options {
    public KeyMapping[] f_92059_ = {
        new KeyMapping("key.forward", 87, "key.categories.movement"),
        new KeyMapping("key.jump", 32, "key.categories.movement"),
        new KeyMapping("key.sneak", 340, "key.categories.movement"),
        new KeyMapping("key.inventory", 69, "key.categories.inventory"),
        new KeyMapping("key.drop", 81, "key.categories.inventory"),
        new KeyMapping("key.chat", 84, "key.categories.multiplayer")
    };
    private final File file;

    public Options(File gameDir) {
        this.file = new File(gameDir, "options.txt");
    }

    /** As the game's options load does: each saved key_ line whose mapping is in the list sets its key. */
    public void m_92140_() {
        if (!file.exists()) return;
        try {
            for (String line : Files.readAllLines(file.toPath())) {
                int colon = line.indexOf(':');
                if (!line.startsWith("key_") || colon < 0) continue;
                for (KeyMapping mapping : f_92059_) {
                    if (mapping.m_90860_().equals(line.substring(4, colon))) mapping.m_90848_(InputConstants.getKey(line.substring(colon + 1)));
                }
            }
        } catch (IOException e) {
            System.err.println("Failed to load options: " + e.getMessage());
        }
        KeyMapping.m_90854_();
    }

    /** As the controls screen does when the player picks a key. */
    public void m_92159_(KeyMapping mapping, InputConstants.Key key) {
        mapping.m_90848_(key);
        m_92169_();
    }

    public void m_92169_() {
        file.getParentFile().mkdirs();
        try (PrintWriter out = new PrintWriter(file, "UTF-8")) {
            for (KeyMapping mapping : f_92059_) out.println("key_" + mapping.m_90860_() + ":" + mapping.m_90865_());
        } catch (IOException e) {
            System.err.println("Failed to save options: " + e.getMessage());
        }
    }
}
