/*
 * Starts from a fresh folder whose bypass list names an action that has no key, with the API list
 * emptied so only testmod's three keys fill the slots. It then checks the rules in order on one
 * session: the auto-fill passes, moving a keyless bypass to hidden, slot history limits, and how
 * bypass acts on keyless and keyed actions.
 */
package net.tallevik;

import static net.tallevik.Client.DASH;
import static net.tallevik.Client.FIREBALL;
import static net.tallevik.Client.GLIDE;
import static net.tallevik.Client.ROLL;
import static net.tallevik.Client.file;
import static net.tallevik.Client.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileReader;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

import com.mojang.blaze3d.platform.InputConstants;

import net.tallevik.features.ActionSystem;
import net.tallevik.testmod.TestMod;

/** The rules that taking over keys rests on: auto-fill passes, slot history, bypass and hide. */
class SlotRulesTest {
    /**
     * No mod registers a key for this id.
     */
    static final String GONE = "gone:keybind/key.gone";

    @BeforeAll
    static void start() throws Exception {
        Client.newGameDir();
        file("config").mkdirs();
        Files.writeString(file("config/actionbar_bypass.txt").toPath(), GONE + "\n");
        Client.boot();
        // The gatherer is still registered, but it adds nothing until test 4 puts fireball back in
        // the list.
        Client.API_ACTIONS.clear();
        Client.gatherApiActions();
        run("join", "tick");
    }

    @Test
    @Order(1)
    void autoFillGivesAKeyAlreadyOnTheSlotsKeyThatSlot() {
        // Dash and roll both sit on R. Dash keeps slot 1, roll is moved to slot 2 and rebound to
        // G, and glide stays on V in slot 3.
        assertEquals(DASH, ActionSystem.getClientSlot(1));
        assertEquals(ROLL, ActionSystem.getClientSlot(2));
        assertEquals(GLIDE, ActionSystem.getClientSlot(3));
        assertEquals(InputConstants.getKey("G"), TestMod.roll.getKey());
    }

    @Test
    @Order(2)
    void aBypassWithoutItsKeyMovesToHidden() throws Exception {
        // Both files are rewritten during startup: the id moves from the bypass list to the hide
        // list.
        assertFalse(ActionSystem.isBypassed(GONE));
        assertTrue(ActionSystem.isHidden(GONE));
        assertEquals(List.of(GONE), Files.readAllLines(file("config/actionbar_hide.txt").toPath()));
        assertEquals(List.of(), Files.readAllLines(file("config/actionbar_bypass.txt").toPath()));
    }

    @Test
    @Order(3)
    void historyKeepsTheNewestTenAndEachIdInOneSlot() throws Exception {
        // Twelve ids go into slot 1 newest first, so it keeps h11 down to h2. Adding h11 to slot 2
        // removes it from slot 1, leaving the nine from h10 to h2. Slot 2's history then reads h11
        // followed by roll from the auto-fill.
        for (int i = 0; i < 12; i++) ActionSystem.addToHistory(1, "api:h" + i);
        ActionSystem.addToHistory(2, "api:h11");
        Properties layout = new Properties();
        try (FileReader in = new FileReader(file("config/actionbar_layout.properties"))) {
            layout.load(in);
        }
        assertEquals("api:h10,api:h9,api:h8,api:h7,api:h6,api:h5,api:h4,api:h3,api:h2", layout.getProperty("slot_1_history"));
        assertEquals("api:h11," + ROLL, layout.getProperty("slot_2_history"));
    }

    @Test
    @Order(4)
    void bypassingAnActionWithoutAKeyHidesIt() {
        // Fireball, an API action with no key, is put into slot 1 directly.
        Client.API_ACTIONS.add(FIREBALL);
        ActionSystem.setSlotActionId(1, FIREBALL);
        assertEquals(FIREBALL, ActionSystem.getClientSlot(1));
        // An action with no key cannot be bypassed, so the toggle hides it instead and it leaves
        // slot 1.
        ActionSystem.toggleBypass(FIREBALL);
        assertTrue(ActionSystem.isHidden(FIREBALL));
        assertFalse(ActionSystem.isBypassed(FIREBALL));
        assertNotEquals(FIREBALL, ActionSystem.getClientSlot(1));
    }

    @Test
    @Order(5)
    void aBypassedKeyKeepsItsOwnKeyAndStandsOnTheSlotOfThatKey() {
        // Bypassing roll gives it back R, its own key. It then appears as a tab over slot 1, the
        // slot of R, and no longer fills slot 2.
        ActionSystem.toggleBypass(ROLL);
        assertEquals(InputConstants.getKey("R"), TestMod.roll.getKey());
        assertEquals(List.of(ROLL), ActionSystem.getBypassedSkillsForSlot(1));
        assertNotEquals(ROLL, ActionSystem.getClientSlot(2));
    }
}
