/*
 * Boots once with the API gatherer and a tooltip provider for fireball, then drives the inventory
 * with mouse, Ctrl and Shift. The tests run in order on one session. Test 2 puts dash into slot 1,
 * test 3 hides roll and toggles dash's bypass, test 4 locates fireball, test 5 relies on roll
 * still being hidden, and test 6 undoes glide's bypass from test 5 before growing the menu.
 */
package net.tallevik;

import static net.tallevik.Client.DASH;
import static net.tallevik.Client.FIREBALL;
import static net.tallevik.Client.GLIDE;
import static net.tallevik.Client.ROLL;
import static net.tallevik.Client.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

import com.mojang.datafixers.util.Either;

import net.minecraft.network.chat.Component;
import net.tallevik.features.ActionSystem;

/** Draw the slots and menu in the inventory, edit the slots with the mouse, tooltips. */
class InventoryTest {
    @BeforeAll
    static void start() throws Exception {
        Client.boot();
        Client.gatherApiActions();
        // The gatherer gives level 2, so the second tooltip line reads "Level 2". Every other id
        // gets null.
        Client.provide(id -> null, (id, level) -> id.equals(FIREBALL) ? List.of(Either.left(Component.m_237113_("Fireball")),
                Either.left(Component.m_237113_("Level " + level))) : null, id -> 0);
        run("join", "tick");
    }

    @Test
    @Order(1)
    void drawsTheOpenSlotsMenuAboveIt() {
        // Slot 1 spans x 308 to 328 and y 218 to 238. The point 317,185 lies in the second menu
        // entry, y 176 to 194.
        String out = run("open inventory", "mouse 318 228", "click left", "mouse 317 185", "render");
        // The cyan outline marks the slot whose menu is open.
        assertTrue(out.contains("outline 308,218 20x20 #FF00FFFF"), out);
        // Four entries 20 apart above slot 1; the hovered one moves right and lights up.
        assertTrue(out.contains("fill 308,196 to 326,214 #DD333333"), out);
        assertTrue(out.contains("fill 310,176 to 328,194 #DD666666"), out);
        assertTrue(out.contains("fill 308,156 to 326,174 #DD333333"), out);
        assertTrue(out.contains("fill 308,136 to 326,154 #DD333333"), out);
    }

    @Test
    @Order(2)
    void aClickOnAnEntryFillsTheSlotAndAClickOutsideReachesTheScreen() {
        // The menu stays open across screens; a click outside closes it and reaches the screen.
        String out = run("close", "open creative", "mouse 100 100", "click left");
        assertTrue(out.contains("Creative Inventory got click 0 at 100,100"), out);
        // The second entry in slot 1's menu is dash, so this click puts dash into slot 1 and
        // closes the menu without passing the click on.
        out = run("mouse 318 228", "click left", "mouse 317 185", "click left", "render");
        assertEquals(DASH, ActionSystem.getClientSlot(1));
        assertFalse(out.contains("got click"), out);
        assertFalse(out.contains("#FF00FFFF"), out);
    }

    @Test
    @Order(3)
    void rightClickHidesCtrlClickBypassesAndTheTabTakesTheKeyBack() {
        // Menu of slot 1: fireball, dash, glide, roll.
        run("mouse 318 228", "click left", "mouse 317 145", "click right");
        assertTrue(ActionSystem.isHidden(ROLL));
        // Ctrl is held only around the click and released afterwards, so the later steps see plain
        // clicks.
        run("hold ctrl", "mouse 317 185", "click left", "release ctrl");
        assertTrue(ActionSystem.isBypassed(DASH));
        // Clicking at 100,100 closes the menu. 318,214 then lies on dash's tab (309,210 to
        // 327,228), which HudTest draws as #AA884400 unhovered and is now drawn in the hovered
        // colour.
        String out = run("mouse 100 100", "click left", "mouse 318 214", "render");
        assertTrue(out.contains("fill 309,210 to 327,228 #DDCC7700"), out);
        run("click right");
        assertFalse(ActionSystem.isBypassed(DASH));
    }

    @Test
    @Order(4)
    void hoveringShowsTheActionsTooltip() {
        // Fireball's slot depends on the earlier tests. The x of a slot's centre is 318 + 22 ×
        // (slot − 1), so 318 for slot 1 and 340 for slot 2.
        int fireballSlot = ActionSystem.getClientSlot(1).equals(FIREBALL) ? 1 : 2;
        String out = run("mouse " + (318 + 22 * (fireballSlot - 1)) + " 228", "render");
        assertTrue(out.contains("tooltip-component ClientActionHeaderComponent"), out);
        assertTrue(out.contains("text \"Fireball\""), out);
        assertTrue(out.contains("tooltip-line \"Level 2\""), out);
        // 362 is 318 + 44, the centre of slot 3, which holds glide.
        out = run("mouse 362 228", "hold shift", "render", "release shift");
        assertTrue(out.contains("text \"key.testmod.glide\""), out);
        assertTrue(out.contains("tooltip-line \"Key taken over by the Actionbar\" [GRAY, ITALIC]\n"
                + "  tooltip-line \"From: testmod\" [DARK_GRAY]\n  tooltip-line \"Right-click to hide\" [RED]"), out);
    }

    @Test
    @Order(5)
    void tooltipLinesFollowTheActionsState() {
        // Dash shows its title and description, roll shows the hidden state left by test 3, and
        // glide, once bypassed, shows the bypass lines. An API id with no provider tooltip falls
        // back to its path "other" and its namespace.
        assertEquals(List.of("Dash", "Dash forward", "Key taken over by the Actionbar", "From: testmod",
                "Ctrl+click to let it keep its own key"), lines(DASH));
        assertEquals(List.of("key.testmod.roll", "Hidden", "Right-click to show it again"), lines(ROLL));
        ActionSystem.toggleBypass(GLIDE);
        assertEquals(List.of("key.testmod.glide", "Bypassed: keeps its own key",
                "Right-click or Ctrl+click to take it over again"), lines(GLIDE));
        assertEquals(List.of("other", "Key taken over by the Actionbar", "From: api"), lines("api:skills/other"));
    }

    @Test
    @Order(6)
    void menuSpacingShrinksPastSixEntriesAndShiftSpreadsTheHiddenOnes() {
        // Undoes the bypass from test 5. With six more API ids the menu holds 10 entries: 7 API
        // actions plus dash, glide and roll, with roll still hidden.
        ActionSystem.toggleBypass(GLIDE);
        for (int i = 1; i <= 6; i++) Client.API_ACTIONS.add("api:m" + i);
        // Nine normal entries 17 apart, hidden roll 2 above the last of them.
        String out = run("close", "open inventory", "mouse 318 228", "click left", "mouse 0 0", "render");
        assertTrue(out.contains("fill 308,60 to 326,78 #DD333333"), out);
        assertTrue(out.contains("fill 308,43 to 326,61 #DD441111"), out);
        // With Shift all ten are 16 apart, and the hit test finds roll where it is drawn.
        out = run("hold shift", "render");
        assertTrue(out.contains("fill 308,52 to 326,70 #DD441111"), out);
        run("mouse 317 55", "click right", "release shift");
        assertFalse(ActionSystem.isHidden(ROLL));
    }

    /**
     * Reads each line through its left side, so it expects every tooltip entry here to be text
     * rather than a TooltipComponent.
     */
    static List<String> lines(String id) {
        return ActionSystem.getActionTooltip(id).stream().map(e -> e.left().get().getString()).toList();
    }
}
