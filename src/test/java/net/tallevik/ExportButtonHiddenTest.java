/*
 * Writes the config file into a fresh game folder before boot so the setting is in place at
 * startup, then checks that the rendered pause menu prints no button.
 */
package net.tallevik;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** show_export_button=false keeps the button out of the pause menu. */
class ExportButtonHiddenTest {
    @Test
    void theSettingHidesTheButton() throws Exception {
        // A fresh folder is needed because the config must exist before boot reads it.
        Client.newGameDir();
        Client.file("config").mkdirs();
        Files.writeString(Client.file("config/actionbar.properties").toPath(), "show_export_button=false\n");
        Client.boot();
        String out = Client.run("join", "open pause", "render");
        assertFalse(out.contains("button"), out);
    }
}
