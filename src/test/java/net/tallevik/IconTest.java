/*
 * Boots once with a provider that gives fireball its own icon. It checks the order in which an
 * action's icon is chosen: the provider's, then the owning mod's logo, then a generic one by hash.
 * It then checks that an icon from an enabled resource pack only takes over after a reload. Test 2
 * builds on the same session as test 1.
 */
package net.tallevik;

import static net.tallevik.Client.DASH;
import static net.tallevik.Client.FIREBALL;
import static net.tallevik.Client.file;
import static net.tallevik.Client.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.tallevik.features.ActionSystem;

/** Pick each action's icon and refresh it on reload. */
class IconTest {
    /**
     * Returned for fireball only; every other id gets null from the provider.
     */
    static final ResourceLocation PROVIDED = new ResourceLocation("api", "textures/fireball.png");
    /**
     * Dash belongs to testmod, and the logo texture registered under this name must be a
     * DynamicTexture.
     */
    static final ResourceLocation LOGO = new ResourceLocation("actionbar", "modlogo/testmod");

    @BeforeAll
    static void start() throws Exception {
        Client.boot();
        Client.gatherApiActions();
        Client.provide(id -> id.equals(FIREBALL) ? PROVIDED : null, (id, level) -> null, id -> 0);
        run("join", "tick");
    }

    @Test
    @Order(1)
    void providerIconThenTheModsLogoThenAGenericIcon() {
        assertEquals(PROVIDED, ActionSystem.getActionIcon(FIREBALL));
        assertEquals(LOGO, ActionSystem.getActionIcon(DASH));
        assertTrue(Minecraft.m_91087_().m_91097_().getTexture(LOGO) instanceof DynamicTexture);
        // No provider icon and no mod logo under "api" leave the generic icon, numbered
        // Math.abs(hashCode) % 34 + 1.
        String other = "api:skills/other";
        assertEquals(new ResourceLocation("actionbar", "textures/gui/action_generic_" + (Math.abs(other.hashCode()) % 34 + 1) + ".png"),
                ActionSystem.getActionIcon(other));
    }

    @Test
    @Order(2)
    void aReloadBringsInTheEnabledPacksIcon() throws Exception {
        // The PNG path follows the naming the template export uses: namespace, a dot, then the key
        // name.
        Path pack = file("resourcepacks/Icons").toPath();
        Path icon = pack.resolve("assets/actionbar/textures/gui/keybinds/testmod.key.testmod.dash.png");
        Files.createDirectories(icon.getParent());
        Files.writeString(pack.resolve("pack.mcmeta"), "{\"pack\":{\"pack_format\":15,\"description\":\"\"}}");
        // The PNG comes from the test resources, so the pack holds a real image rather than text.
        try (InputStream png = IconTest.class.getResourceAsStream("/testmod_logo.png")) {
            Files.copy(png, icon);
        }
        // Enabling the pack alone leaves the cached icon in place; the reload is what brings the
        // pack's icon in.
        run("pack Icons");
        assertEquals(LOGO, ActionSystem.getActionIcon(DASH));
        run("reload");
        assertEquals(new ResourceLocation("actionbar", "textures/gui/keybinds/testmod.key.testmod.dash.png"), ActionSystem.getActionIcon(DASH));
    }
}
