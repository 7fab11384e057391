/*
 * Boots once with the API gatherer, so the slots hold fireball, dash and glide on R, G and V. Test
 * 1 checks one frame's icons, key labels and cooldown overlay. Test 2 then changes bypass and hide
 * state on the same session and checks how the bypassed keys and the emptied slot are drawn.
 */
package net.tallevik;

import static net.tallevik.Client.DASH;
import static net.tallevik.Client.FIREBALL;
import static net.tallevik.Client.ROLL;
import static net.tallevik.Client.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

import net.tallevik.features.ActionSystem;

/** Draw the slots on the HUD. */
class HudTest {
    @BeforeAll
    static void start() throws Exception {
        Client.boot();
        Client.gatherApiActions();
        run("join", "tick");
    }

    @Test
    @Order(1)
    void drawsIconsKeysAndCooldownOnceAFrame() {
        // 45 ticks read as 3 seconds, the "3" that the centered text must show.
        ActionSystem.setExternalCooldown(FIREBALL, 45);
        String out = run("render");
        // One pass, on the hotbar, though every overlay fires the event.
        assertEquals(3, out.split("  outline ").length - 1, out);
        // With no provider registered, fireball gets a generic icon numbered Math.abs(hashCode) %
        // 34 + 1, a value from 1 to 34, the same rule IconTest checks.
        String icon = "actionbar:textures/gui/action_generic_" + (Math.abs(FIREBALL.hashCode()) % 34 + 1) + ".png";
        // The 0.3 grey shader dims the icon of a slot in cooldown, and the seconds are drawn right
        // after it.
        assertTrue(out.contains("blit " + icon + " 310,220 16x16 shader 0.3,0.3,0.3,1.0\n  centered-text \"3\""), out);
        // The dimming ends with the icon.
        assertTrue(out.contains("blit actionbar:modlogo/testmod 332,220 16x16\n"), out);
        // The labels sit 22 pixels apart (322, 344, 366), one per slot, in slot order R, G, V.
        assertTrue(out.contains("text \"R\" 322,232 #00FFFF00 scale 0.5"), out);
        assertTrue(out.contains("text \"G\" 344,232 #00FFFF00 scale 0.5"), out);
        assertTrue(out.contains("text \"V\" 366,232 #00FFFF00 scale 0.5"), out);
    }

    @Test
    @Order(2)
    void stacksBypassedKeysAsTabsAndShowsAnEmptySlotOnlyUnderTabs() {
        // Dash and roll both come from R, so bypassing them gives two tabs over slot 1. Hiding
        // fireball empties slot 1 itself.
        ActionSystem.toggleBypass(DASH);
        ActionSystem.toggleBypass(ROLL);
        ActionSystem.toggleHide(FIREBALL);
        String out = run("render");
        // The tabs are stacked 4 pixels apart (y 210 and 214) above slot 1. The empty slot under
        // them is drawn at 308,218 with a dimmed R label.
        assertTrue(out.contains("fill 309,210 to 327,228 #AA884400\n  outline 309,210 18x18 #88FF8800"), out);
        assertTrue(out.contains("fill 309,214 to 327,232 #AA884400"), out);
        assertTrue(out.contains("fill 308,218 to 328,238 #33000000\n  outline 308,218 20x20 #55FFFFFF\n"
                + "  text \"R\" 322,232 #00999999 scale 0.5"), out);
        // Slot 2 would start at x 330 (308 + 22). Nothing drawn there means no empty frame appears
        // for a slot without tabs.
        assertFalse(out.contains("330,218"), out);
    }
}
