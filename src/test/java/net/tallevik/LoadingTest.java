/*
 * Boots once and keeps the boot output. The tests then check that the mod loads, that its
 * subscribers receive events on both buses, that the three action keys are registered, and that
 * the mod that registered a key is recorded and used in the key's action id.
 */
package net.tallevik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.tallevik.features.ActionSystem;
import net.tallevik.testmod.TestMod;

/** Load the mod, register the action keys, record which mod owns a key. */
class LoadingTest {
    /**
     * Only the boot call's output is kept; later runs print on their own.
     */
    static String bootOutput;

    @BeforeAll
    static void start() throws Exception {
        bootOutput = Client.boot();
    }

    @Test
    void loadsTheModAndItsSubscribersReceiveEvents() {
        assertTrue(bootOutput.contains("Actionbar Mod erfolgreich geladen! (Standalone Frontend)"));
        // The MOD bus registered the keys and the tooltip factory; the game bus hears the join.
        assertNotNull(ActionSystem.KEY_ACTION_1);
        // Joining and ticking is what fills the list of found actions.
        Client.run("join", "tick");
        assertFalse(ActionSystem.getAllFoundActions().isEmpty());
    }

    @Test
    void registersTheThreeActionKeysOnRGV() {
        // Index i − 1 holds the key name expected for action slot i.
        String[] keys = {"key.keyboard.r", "key.keyboard.g", "key.keyboard.v"};
        for (int i = 1; i <= 3; i++) {
            KeyMapping mapping = find("key.actionbar.action_" + i);
            assertEquals(keys[i - 1], mapping.m_90865_());
            assertEquals("key.categories.actionbar", mapping.m_90858_());
            assertEquals("Action Slot " + i, Component.m_237115_(mapping.m_90860_()).getString());
        }
    }

    @Test
    void recordsTheRegisteringModAndUsesItInTheActionId() {
        // TestMod's dash was registered while testmod was loading, so testmod is recorded as its
        // owner.
        assertEquals("testmod", ActionSystem.KEYBIND_MOD_OWNERS.get(TestMod.dash));
        // Outside any mod (namespace "minecraft") nothing is recorded and the id is guessed.
        KeyMapping stray = new KeyMapping("key.stray", 71, "key.categories.othermod.combat");
        new RegisterKeyMappingsEvent(Minecraft.m_91087_().f_91066_).register(stray);
        assertFalse(ActionSystem.KEYBIND_MOD_OWNERS.containsKey(stray));

        Client.run("join", "tick");
        List<String> ids = ActionSystem.getAllFoundActions().stream().map(ResourceLocation::toString).toList();
        assertTrue(ids.contains(Client.DASH), ids::toString);
        // With no recorded owner, the namespace comes from the category
        // "key.categories.othermod.combat", giving "othermod:keybind/key.stray".
        assertTrue(ids.contains("othermod:keybind/key.stray"), ids::toString);
    }

    /**
     * Matches name against m_90860_ of each mapping in f_92059_. It throws AssertionError rather
     * than returning null, so a missing key fails the calling test at once.
     */
    static KeyMapping find(String name) {
        for (KeyMapping mapping : Minecraft.m_91087_().f_91066_.f_92059_) {
            if (mapping.m_90860_().equals(name)) return mapping;
        }
        throw new AssertionError("no key " + name);
    }
}
