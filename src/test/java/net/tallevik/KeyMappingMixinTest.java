package net.tallevik;

import static net.tallevik.Client.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

import com.mojang.blaze3d.platform.InputConstants;

import net.tallevik.features.ActionSystem;
import net.tallevik.testmod.TestMod;

/** Keep a routed key's own binding visible and saved. */
class KeyMappingMixinTest {
    @BeforeAll
    static void start() throws Exception {
        Client.boot();
        Client.gatherApiActions();
        run("join", "tick");
    }

    @Test
    @Order(1)
    void aRoutedKeyShowsSavesAndComparesItsOwnKey() throws Exception {
        // Dash is routed to G (slot 2), roll is unbound; both keep R as their own key.
        assertEquals(InputConstants.getKey("G"), TestMod.dash.getKey());
        assertEquals("R", TestMod.dash.m_90863_().getString());
        assertTrue(TestMod.dash.m_90864_());
        assertFalse(TestMod.roll.m_90862_());
        assertTrue(TestMod.dash.m_90850_(ActionSystem.KEY_ACTION_1));
        assertFalse(TestMod.dash.m_90850_(ActionSystem.KEY_ACTION_2));
        run("save");
        String options = Files.readString(Client.file("options.txt").toPath());
        assertTrue(options.contains("key_key.testmod.dash:key.keyboard.r\n"), options);
        assertTrue(options.contains("key_key.testmod.roll:key.keyboard.r\n"), options);
    }

    @Test
    @Order(2)
    void aRebindBecomesTheKeysOwnKey() {
        run("rebind key.testmod.roll B", "tick");
        // B shares no action key, so routing leaves it bound there.
        assertEquals(InputConstants.getKey("B"), TestMod.roll.getKey());
        assertEquals("B", TestMod.roll.m_90863_().getString());
        assertFalse(TestMod.roll.m_90864_());
    }
}
