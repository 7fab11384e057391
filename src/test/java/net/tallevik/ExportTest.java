/*
 * Boots once with the API gatherer and an extra key in Forge's category, then exports the template
 * pack twice through the pause menu. The tests run in order and share state: the first export sets
 * exported and leaves the pause screen open, and the second click relies on both.
 */
package net.tallevik;

import static net.tallevik.Client.file;
import static net.tallevik.Client.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;

/** Export a template resource pack. */
class ExportTest {
    /**
     * Both paths are relative to the game folder and resolved through Client.file.
     */
    static final String PACK = "resourcepacks/Actionbar_Template_Pack/";
    static final String KEYBINDS = PACK + "assets/actionbar/textures/gui/keybinds/";
    /**
     * Set by test 1 and compared against the count of kept files in test 2.
     */
    static long exported;

    @BeforeAll
    static void start() throws Exception {
        Client.boot();
        Client.gatherApiActions();
        // This key exists only so the test can check that Forge's own keys are left out of the
        // export.
        new RegisterKeyMappingsEvent(Minecraft.m_91087_().f_91066_).register(new KeyMapping("key.debug", 90, "key.categories.forge"));
        run("join", "tick");
    }

    @Test
    @Order(1)
    void thePauseMenuButtonWritesTheTemplatePack() throws Exception {
        // The point 300,220 lies inside the button drawn at 279,212 with size 140x20, which spans
        // x 279 to 419 and y 212 to 232.
        String out = run("open pause", "render", "mouse 300 220", "click left");
        assertTrue(out.contains("button \"Export Resourcepack\" 279,212 140x20"), out);
        for (String name : new String[] {"pack.mcmeta", "pack.png", "readme.txt"}) assertTrue(file(PACK + name).isFile(), name);
        // Each template is named from namespace, a dot and key name or path. "api.skills/fireball"
        // therefore lands in a "skills" subfolder, which is why the count below walks the tree.
        for (String name : new String[] {"testmod.key.testmod.dash", "movement.key.jump", "api.skills/fireball"}) {
            assertTrue(file(KEYBINDS + name + ".png").isFile(), name);
        }
        // Neither the action keys nor Forge's own are exported.
        assertFalse(file(KEYBINDS + "actionbar.key.actionbar.action_1.png").exists());
        assertFalse(file(KEYBINDS + "forge.key.debug.png").exists());
        // Files.walk descends into subfolders, and only regular files are counted, so the total
        // matches the "Icon templates written" line.
        try (Stream<java.nio.file.Path> files = Files.walk(file(KEYBINDS).toPath())) {
            exported = files.filter(Files::isRegularFile).count();
        }
        assertTrue(out.contains("[chat] Actionbar template pack exported!\n[chat] Folder: resourcepacks/Actionbar_Template_Pack\n"
                + "[chat] Icon templates written: " + exported + "\n[chat] Edit the PNGs"), out);
    }

    @Test
    @Order(2)
    void aSecondExportKeepsAndCountsTheExistingFiles() throws Exception {
        // The file's content is replaced so the test can see whether the second export overwrites
        // it.
        File painted = file(KEYBINDS + "testmod.key.testmod.dash.png");
        Files.writeString(painted.toPath(), "painted");
        // No mouse move is needed: the pause screen is still open and the pointer still rests on
        // the button from test 1.
        String out = run("click left");
        assertEquals("painted", Files.readString(painted.toPath()));
        assertTrue(out.contains("[chat] Existing files kept: " + exported + "\n"), out);
        assertFalse(out.contains("Icon templates written"), out);
    }
}
