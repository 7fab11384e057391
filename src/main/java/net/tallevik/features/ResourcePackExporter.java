/*
 * Adds a pause-menu button that writes a template resource pack into the game directory. One
 * boolean from a properties file decides whether the button appears. That file is read lazily on
 * the first screen-init event, and is created with the default value when missing. Pressing the
 * button runs exportResourcePack, which creates the pack's skeleton files if they are absent. It
 * then asks collectAllExportableActions for ids, merging ActionSystem's found actions with
 * keybinds from other categories. For each id whose target PNG does not exist yet, it copies a
 * source icon. Existing files are left untouched, so exporting again keeps the player's edits, and
 * the outcome and counts are reported in chat.
 */
package net.tallevik.features;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Properties;

import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-only bus subscription; this is what delivers ScreenEvent.Init.Post to onScreenInit.
 */
@Mod.EventBusSubscriber(modid = "actionbar", value = Dist.CLIENT)
public class ResourcePackExporter {

    /**
     * Starts true and stays true when the file is missing, unreadable or lacks the key.
     */
    private static boolean showExportButton = true;
    /**
     * Set after the first loadConfig call returns, even a failed one, so ensureConfigLoaded reads
     * the file at most once.
     */
    private static boolean configLoaded = false;
    /**
     * Resolved once at class initialisation against f_91069_ of the client instance, the same base
     * directory exportResourcePack uses for the pack folder.
     */
    private static final File CONFIG_FILE = new File(Minecraft.m_91087_().f_91069_, "config/actionbar.properties");

    /**
     * Only the literal "true" (any case) enables the button, so any other value hides it. A
     * missing key keeps the default "true". Read errors are logged, and the current value is kept.
     */
    public static void loadConfig() {
        if (CONFIG_FILE.exists()) {
            try (InputStream input = Files.newInputStream(CONFIG_FILE.toPath())) {
                Properties prop = new Properties();
                prop.load(input);
                showExportButton = Boolean.parseBoolean(prop.getProperty("show_export_button", "true"));
            } catch (Exception e) {
                System.err.println("[ResourcePackExporter] Fehler beim Laden der Config: " + e.getMessage());
            }
        } else {
            saveConfig(); // Standard-Config erstellen
        }
    }

    /**
     * Writes the single key with the current in-memory value. Called on a missing file, it
     * persists the default true. I/O failures are only logged, never thrown.
     */
    public static void saveConfig() {
        try {
            File parent = CONFIG_FILE.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            Properties prop = new Properties();
            prop.setProperty("show_export_button", String.valueOf(showExportButton));
            try (OutputStream output = Files.newOutputStream(CONFIG_FILE.toPath())) {
                // Properties.store turns the embedded newline into a second comment line, each
                // prefixed with "#".
                prop.store(output, "Actionbar Configuration Settings\n" +
                        "Set show_export_button to false to hide the 'Export Resourcepack' button in the pause menu.");
            }
        } catch (Exception e) {
            System.err.println("[ResourcePackExporter] Fehler beim Speichern der Config: " + e.getMessage());
        }
    }

    /**
     * Deferred to the first screen event rather than class load, so the config is read only once
     * the client is running.
     */
    private static void ensureConfigLoaded() {
        if (!configLoaded) {
            loadConfig();
            configLoaded = true;
        }
    }

    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        ensureConfigLoaded();
        // Because ensureConfigLoaded never re-reads, changing the file takes effect only after a
        // restart or an explicit loadConfig call.
        if (!showExportButton) return;
        
        if (event.getScreen() instanceof PauseScreen pauseScreen) {
            int width = pauseScreen.f_96543_;
            int height = pauseScreen.f_96544_;
            
            int btnWidth = 140;
            int btnHeight = 20;
            // Places the button 8 px from the bottom-right corner: width 320 gives x = 320 - 140 -
            // 8 = 172, and height 240 gives y = 240 - 20 - 8 = 212.
            int x = width - btnWidth - 8; // Unten rechts
            int y = height - btnHeight - 8;
            
            Button exportButton = Button.m_253074_(Component.m_237115_("gui.actionbar.export_button"), b -> {
                exportResourcePack();
            })
                    .m_252987_(x, y, btnWidth, btnHeight)
                    .m_257505_(Tooltip.m_257550_(Component.m_237115_("gui.actionbar.export_button.tooltip")))
                    .m_253136_();
            
            // Added on every pause-screen init, including re-inits after a resize, because the
            // screen rebuilds its widgets each time.
            event.addListener(exportButton);
        }
    }

    /**
     * Found actions are added first and unchanged, so duplicates among them are kept. Each keybind
     * outside the actionbar category becomes "modId:keybind/<name>" and is appended only if not
     * already present, which is a linear contains check per mapping.
     */
    public static List<ResourceLocation> collectAllExportableActions() {
        List<ResourceLocation> all = new ArrayList<>();
        Minecraft mc = Minecraft.m_91087_();

        // Add registered actions
        all.addAll(ActionSystem.getAllFoundActions());

        // Add keybinds from all other categories
        for (KeyMapping mapping : mc.f_91066_.f_92059_) {
            String cat = mapping.m_90858_();
            if (!cat.equals("key.categories.actionbar")) {
                // A recorded owner takes priority; category parsing below is only the fallback.
                String modId = ActionSystem.KEYBIND_MOD_OWNERS.get(mapping);
                if (modId == null) {
                    // Fallback example: "key.categories.examplemod.magic" becomes
                    // "examplemod.magic", then "examplemod". A single-segment category such as
                    // "key.categories.movement" yields "movement".
                    String lower = cat.toLowerCase(Locale.ROOT);
                    lower = lower.replace("key.categories.", "").replace("key.category.", "");
                    // Covers categories like "key.foo.bar", which reduce to "foo.bar" and then
                    // "foo".
                    if (lower.startsWith("key.")) {
                        lower = lower.substring(4);
                    }
                    if (lower.contains(".")) {
                        modId = lower.split("\\.")[0];
                    } else {
                        modId = lower;
                    }
                }
                // Final cleanup for modId to make it valid for ResourceLocation (only lowercase letters, digits, underscores, dots and hyphens allowed)
                if (modId != null) {
                    // Strips every character a namespace may not contain, so a derived id like "ex
                    // mod" becomes "exmod".
                    modId = modId.replaceAll("[^a-z0-9_.-]", "");
                }
                // Empty or "unknown" owners are filed under "minecraft".
                if (modId == null || modId.isEmpty() || modId.equals("unknown")) {
                    modId = "minecraft";
                }
                // Checked after fallback and cleanup, so it drops both recorded and
                // category-derived "forge" owners.
                if (modId.equals("forge")) {
                    continue; // Forge keybinds are skipped
                }
                // The name is lowercased and disallowed characters become underscores:
                // "key.examplemod.Cast Spell" turns into "key.examplemod.cast_spell". Both parts
                // are then valid, so the ResourceLocation constructor does not throw and abort the
                // whole export.
                String rawPath = mapping.m_90860_().toLowerCase(Locale.ROOT);
                String safeName = rawPath.replaceAll("[^a-z0-9/._-]", "_");
                ResourceLocation id = new ResourceLocation(modId, "keybind/" + safeName);
                if (!all.contains(id)) {
                    all.add(id);
                }
            }
        }
        return all;
    }

    /**
     * Returns before touching the disk when f_91074_ is null; every later status message is sent
     * through it.
     */
    public static void exportResourcePack() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;

        try {
            File mcDir = mc.f_91069_;
            File packDir = new File(mcDir, "resourcepacks/Actionbar_Template_Pack");
            File metaFile = new File(packDir, "pack.mcmeta");
            File packPngFile = new File(packDir, "pack.png");
            File readmeFile = new File(packDir, "readme.txt");
            File keybindsDir = new File(packDir, "assets/actionbar/textures/gui/keybinds");

            // mkdirs creates the whole chain, including packDir itself, which the pack.mcmeta,
            // pack.png and readme writes below depend on.
            if (!keybindsDir.exists()) {
                keybindsDir.mkdirs();
            }

            // 1. Erstelle pack.mcmeta, falls nicht vorhanden
            if (!metaFile.exists()) {
                String mcmetaContent = """
                        {
                          "pack": {
                            "pack_format": 15,
                            "description": "Actionbar Vorlagen-Pack. Bearbeite diese PNGs!"
                          }
                        }
                        """;
                Files.writeString(metaFile.toPath(), mcmetaContent, StandardCharsets.UTF_8);
            }

            // 2. Extrahiere pack.png aus den Mod-Ressourcen
            if (!packPngFile.exists()) {
                // Reads from the mod's own classpath. A missing resource is skipped silently, and
                // a copy failure is logged without stopping the export.
                try (InputStream is = ResourcePackExporter.class.getResourceAsStream("/assets/actionbar/textures/gui/resourcepack.png")) {
                    if (is != null) {
                        Files.copy(is, packPngFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                } catch (Exception e) {
                    System.err.println("[ResourcePackExporter] Fehler beim Schreiben von pack.png: " + e.getMessage());
                }
            }

            // 3. Erstelle umfangreiche readme.txt
            if (!readmeFile.exists()) {
                String readmeContent = """
                        === ACTIONBAR CUSTOM RESOURCE PACK TEMPLATE ===
                        
                        Thank you for exporting your custom Actionbar skill templates!
                        This template contains all the modded keybinds discovered on your client.
                        Follow these steps to customize, compile, and upload your work!
                        
                        --- 1. HOW TO EDIT THE ICONS ---
                        - Open the "assets/actionbar/textures/gui/keybinds" directory.
                        - You will see files named like "[mod_id].[keybind_name].png".
                        - Open any of these files in an image editor (like Paint, Paint.NET, Aseprite, or Photoshop).
                        - Keep the canvas size at 16x16 pixels.
                        - Paint your custom icon, save it as PNG (make sure the filename stays exactly the same!).
                        
                        --- 2. HOW TO TURN THIS INTO A RESOURCE PACK (.ZIP) ---
                        To share your pack with your friends or even the world, you need to compress it:
                        - Go inside this "Actionbar_Template_Pack" folder.
                        - Select ALL items inside (including "pack.mcmeta", "pack.png", "readme.txt", and the "assets" folder).
                        - IMPORTANT: Do NOT zip the outer "Actionbar_Template_Pack" folder itself! Zip only the files INSIDE it!
                        - Right-click the selected items and choose "Send to compressed (zipped) folder" or "Add to Archive...".
                        - Name your ZIP file something cool (e.g., "My_Cool_Actionbar_Icons.zip").
                        
                        --- 3. TEST LIVE IN-GAME (RECOMMENDED BEFORE PUBLISHING) ---
                        - Move your ZIP (or just keep this open folder) into your ".minecraft/resourcepacks" folder.
                        - Activate it under Options > Resource Packs.
                        - Press "F3 + T" in-game to reload your assets instantly whenever you make changes!
                        - Verify that all your icons display correctly before uploading to CurseForge!
                        
                        --- 4. HOW TO UPLOAD TO CURSEFORGE ---
                        - Log in to CurseForge and go to "Create a Project".
                        - Choose Class: "Resource Packs".
                        - Fill in your Title, Summary, and Description.
                        - Upload your created .zip file under the "Files" tab.
                        - Under "Relations" or "Dependencies":
                          * Add "Actionbar" (Project ID: 1579195) as a "Required Dependency" (this links your pack to our mod and makes it work!).
                        - Submit for approval!
                        - For a detailed guide on creating and submitting projects, check the official CurseForge guide:
                          https://support.curseforge.com/support/solutions/articles/9000197241-creating-and-submitting-a-project
                        
                        Made with love. Happy customizing!
                        """;
                Files.writeString(readmeFile.toPath(), readmeContent, StandardCharsets.UTF_8);
            }

            // 4. Exportiere / Kopiere Vorlagen der fehlenden Keybindings
            int exportedCount = 0;
            int skippedCount = 0;
            // Ids are processed in list order: found actions first, then keybinds.
            List<ResourceLocation> allActions = collectAllExportableActions();
            for (ResourceLocation action : allActions) {
                String idStr = action.toString();

                // Dateiname: [mod_id].[keybind_name].png
                String modId = action.m_135827_();
                // Turns "examplemod:keybind/key.examplemod.cast_spell" into
                // "examplemod.key.examplemod.cast_spell.png". Non-keybind paths are used
                // unchanged, so a "/" in them creates subfolders.
                String safeName = action.m_135815_().replace("keybind/", "");
                String targetFileName = modId + "." + safeName + ".png";
                File targetFile = new File(keybindsDir, targetFileName);

                // An existing file counts as skipped even when it was never edited.
                if (targetFile.exists()) {
                    // Überspringen, um die Bearbeitung des Spielers nicht zu überschreiben
                    skippedCount++;
                    continue;
                }

                // Versuche Original-Icon zu laden
                Optional<InputStream> streamOpt = ActionSystem.getIconSourceStream(idStr);
                if (streamOpt.isPresent()) {
                    try (InputStream is = streamOpt.get()) {
                        // Needed when the file name contains "/" and so points below keybindsDir.
                        targetFile.getParentFile().mkdirs();
                        Files.copy(is, targetFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                        exportedCount++;
                    } catch (Exception e) {
                        // A single failed copy is logged and the loop moves on to the next id.
                        System.err.println("[ResourcePackExporter] Fehler beim Schreiben der Vorlage " + targetFileName + ": " + e.getMessage());
                    }
                }
            }

            // Erfolg in-game melden
            mc.f_91074_.m_213846_(Component.m_237115_("chat.actionbar.export.success").m_130940_(ChatFormatting.GREEN));
            // The folder path is passed as a translation argument, relative to the game directory.
            mc.f_91074_.m_213846_(Component.m_237110_("chat.actionbar.export.folder", "resourcepacks/Actionbar_Template_Pack").m_130940_(ChatFormatting.GRAY));

            if (exportedCount > 0) {
                mc.f_91074_.m_213846_(Component.m_237110_("chat.actionbar.export.exported", exportedCount).m_130940_(ChatFormatting.YELLOW));
            }
            if (skippedCount > 0) {
                mc.f_91074_.m_213846_(Component.m_237110_("chat.actionbar.export.skipped", skippedCount).m_130940_(ChatFormatting.GOLD));
            }

            mc.f_91074_.m_213846_(Component.m_237115_("chat.actionbar.export.reload_hint").m_130940_(ChatFormatting.AQUA));

        } catch (Exception e) {
            // Any failure outside the per-file handlers ends the export here. f_91074_ was checked
            // non-null at the start, so the error can still be shown in chat.
            mc.f_91074_.m_213846_(Component.m_237110_("chat.actionbar.export.error", e.getMessage()).m_130940_(ChatFormatting.RED));
            e.printStackTrace();
        }
    }
}
