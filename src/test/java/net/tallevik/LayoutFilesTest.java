/*
 * Writes a layout, a hide list and a bypass list into a fresh game folder before boot. It checks
 * that they come back after startup, then that the files are read once per session and rewritten
 * on each toggle. Test 2 uses the paths kept by start and the state left by test 1.
 */
package net.tallevik;

import static net.tallevik.Client.DASH;
import static net.tallevik.Client.GLIDE;
import static net.tallevik.Client.ROLL;
import static net.tallevik.Client.file;
import static net.tallevik.Client.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

import net.tallevik.features.ActionSystem;

/** Remember the layout across a restart. */
class LayoutFilesTest {
    static Path hide;
    static Path bypass;

    @BeforeAll
    static void start() throws Exception {
        Client.newGameDir();
        file("config").mkdirs();
        // The colon is written as "\:", which Properties.load reads back as ":".
        Files.writeString(file("config/actionbar_layout.properties").toPath(), "slot_1_history=" + GLIDE.replace(":", "\\:") + "\n");
        // Files.writeString returns the path, which is kept so test 2 can rewrite and reread the
        // same files.
        hide = Files.writeString(file("config/actionbar_hide.txt").toPath(), ROLL + "\n");
        bypass = Files.writeString(file("config/actionbar_bypass.txt").toPath(), DASH + "\n");
        Client.boot();
        run("join", "tick");
    }

    @Test
    @Order(1)
    void aRestartBringsBackSlotsHiddenAndBypassedActions() {
        // The settings file appears at boot although this test never writes it.
        assertTrue(file("config/actionbar.properties").isFile());
        assertEquals(GLIDE, ActionSystem.getClientSlot(1));
        assertTrue(ActionSystem.isHidden(ROLL));
        assertTrue(ActionSystem.isBypassed(DASH));
    }

    @Test
    @Order(2)
    void filesAreReadOncePerSessionAndWrittenOnEveryChange() throws Exception {
        // After boot, the hide list gains glide. A respawn does not reread the file, so glide
        // stays visible.
        Files.writeString(hide, GLIDE + "\n" + ROLL + "\n");
        run("respawn", "tick");
        assertFalse(ActionSystem.isHidden(GLIDE));
        // Each toggle rewrites its file from the in-memory set. With roll and dash removed, both
        // files end up empty.
        ActionSystem.toggleHide(ROLL);
        ActionSystem.toggleBypass(DASH);
        assertEquals("", Files.readString(hide));
        assertEquals("", Files.readString(bypass));
    }
}
