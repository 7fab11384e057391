/*
 * Builds and runs a three-slot client action bar. Its actions come from registered gatherers and
 * from other mods' key mappings that share a key with one of the three slot keys, and each slot's
 * choices are kept as a history in config files. refreshCalculatedActions is the central path. It
 * loads the config and lists once, then rebuilds the action lists, drops hidden ids, fills slots
 * from history and then automatically, and finally passes keys to foreign mappings through
 * m_90848_. SHADOW_KEY_MAP keeps each mapping's key from before that step, and getTrueKey reads
 * through it, so later refreshes compare against those recorded keys. Data providers and trigger
 * handlers supply icons, tooltips, cooldowns and activation, with generic fallbacks otherwise.
 */
package net.tallevik.features;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.datafixers.util.Either;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.Unit;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

/**
 * Every field is static, so all callers share one set of slots, lists and caches, and
 * refreshCalculatedActions rebuilds the derived lists in place each time it runs.
 */
@Mod.EventBusSubscriber(modid = "actionbar", value = Dist.CLIENT)
public class ActionSystem {
    /**
     * Null until ClientModEvents.registerKeys runs; the readers here either check for null or go
     * through getTrueKey, which maps null to f_84822_.
     */
    public static KeyMapping KEY_ACTION_1, KEY_ACTION_2, KEY_ACTION_3;

    // Shadow Map: Merkt sich, welchen Key ein Ding vor der Übernahme hatte.
    public static final Map<KeyMapping, InputConstants.Key> SHADOW_KEY_MAP = new IdentityHashMap<>();

    // Schutzflagge für verschachtelte Keybinding-Aufrufe
    public static boolean isInternalKeySwap = false;

    /**
     * Index 0 is unused, slots are 1 to 3, and an empty string marks an empty slot.
     */
    private static final String[] CLIENT_SLOTS = {"", "", "", ""};
    /**
     * ALL_FOUND_ACTIONS minus hidden ids, rebuilt by applyHideFilter; getAvailableActions hands
     * out this same list.
     */
    private static final List<ResourceLocation> CALCULATED_ACTIONS_CACHE = new ArrayList<>();
    /**
     * Filled by gatherers during gatherApiActions; getActionTooltip reads it with 1 as the default
     * level.
     */
    private static final Map<ResourceLocation, Integer> ACTION_LEVEL_CACHE = new HashMap<>();

    /**
     * Maps an id such as modid:keybind/name to the foreign mapping whose key matched a slot key at
     * scan time; throughout the class, presence here is what marks an id as a keybind action.
     */
    public static final Map<String, KeyMapping> EXTERNAL_KEYBIND_MAP = new HashMap<>();
    /**
     * Stores the game time (m_46467_) at which a cooldown ends, not the ticks left;
     * getActionCooldown removes entries once they have passed.
     */
    public static final Map<String, Long> COOLDOWN_EXPIRY_MAP = new HashMap<>();

    // Schnelle Identitäts-Suche für Mods
    public static final Map<KeyMapping, String> KEYBIND_MOD_OWNERS = new IdentityHashMap<>();

    /**
     * Persisted as show_export_button in actionbar.properties and read as true when the key is
     * missing.
     */
    private static boolean showExportButton = true;
    /**
     * Load-once flags for ensureSystemReady; they are set even when the load failed, so a broken
     * file is not reread on later refreshes.
     */
    private static boolean configLoaded = false;
    private static boolean layoutLoaded = false;

    // Verlauf für jeden Slot
    private static final Map<Integer, List<String>> SLOT_HISTORIES = new HashMap<>();

    /**
     * Ids that keep their own key: applyAutoFill and the collision step of applyShadowRouting skip
     * them, and cleanupInvalidBypasses moves any id without a matching entry in
     * EXTERNAL_KEYBIND_MAP to the hidden set.
     */
    private static final Set<String> BYPASSED_ACTIONS = new HashSet<>();
    private static final Set<String> HIDDEN_ACTIONS = new HashSet<>();

    /**
     * Every action found in the last refresh: gatherer ids first, then keybind ids, which are only
     * added if not already present.
     */
    private static final List<ResourceLocation> ALL_FOUND_ACTIONS = new ArrayList<>();
    private static boolean listsLoaded = false;

    /**
     * Lists are kept for the session; each is consulted in registration order.
     */
    private static final List<ActionGatherer> GATHERERS = new ArrayList<>();
    private static final List<ActionDataProvider> DATA_PROVIDERS = new ArrayList<>();
    private static final List<ActionTriggerHandler> TRIGGER_HANDLERS = new ArrayList<>();

    static {
        // Histories for slots 1 to 3 exist before any load, so SLOT_HISTORIES.get(i) for those
        // slots returns a list; loadLayout clears and refills these same lists.
        SLOT_HISTORIES.put(1, new ArrayList<>());
        SLOT_HISTORIES.put(2, new ArrayList<>());
        SLOT_HISTORIES.put(3, new ArrayList<>());
    }

    /**
     * Called once per gatherer on every refresh; an implementation appends ids to collected and
     * may store a level per id in levels.
     */
    public interface ActionGatherer {
        void gather(List<ResourceLocation> collected, Map<ResourceLocation, Integer> levels);
    }

    /**
     * A null icon, a null or empty tooltip, or a cooldown of zero or less counts as no answer, and
     * the next provider is asked.
     */
    public interface ActionDataProvider {
        ResourceLocation getIcon(String actionId);

        List<Either<FormattedText, TooltipComponent>> getTooltip(String actionId, int level);

        int getCooldown(String actionId);
    }

    /**
     * Returning true consumes the trigger, so later handlers are not called.
     */
    public interface ActionTriggerHandler {
        boolean onTrigger(String actionId, int slot);
    }

    /**
     * All four files live under config/ in the directory from Minecraft.m_91087_().f_91069_; the
     * save methods create that folder when it is missing.
     */
    private static File getConfigFile() {
        return new File(Minecraft.m_91087_().f_91069_, "config/actionbar.properties");
    }

    private static File getLayoutFile() {
        return new File(Minecraft.m_91087_().f_91069_, "config/actionbar_layout.properties");
    }

    private static File getBypassFile() {
        return new File(Minecraft.m_91087_().f_91069_, "config/actionbar_bypass.txt");
    }

    private static File getHideFile() {
        return new File(Minecraft.m_91087_().f_91069_, "config/actionbar_hide.txt");
    }

    /**
     * A missing file is created from the current value through saveConfig; a read error is only
     * logged and keeps the current value.
     */
    public static void loadConfig() {
        File file = getConfigFile();
        if (file.exists()) {
            try (InputStream input = Files.newInputStream(file.toPath())) {
                Properties prop = new Properties();
                prop.load(input);
                showExportButton = Boolean.parseBoolean(prop.getProperty("show_export_button", "true"));
            } catch (Exception e) {
                System.err.println("[ActionSystem] Fehler beim Laden der Config: " + e.getMessage());
            }
        } else {
            saveConfig();
        }
    }

    /**
     * Existing properties are read first and written back, so keys other than show_export_button
     * survive a save.
     */
    public static void saveConfig() {
        File file = getConfigFile();
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }

            Properties prop = new Properties();
            if (file.exists()) {
                try (InputStream input = Files.newInputStream(file.toPath())) {
                    prop.load(input);
                }
            }

            prop.setProperty("show_export_button", String.valueOf(showExportButton));

            try (OutputStream output = Files.newOutputStream(file.toPath())) {
                prop.store(output, "Actionbar Configuration");
            }
        } catch (Exception e) {
            System.err.println("[ActionSystem] Fehler beim Speichern der Config: " + e.getMessage());
        }
    }

    /**
     * Each slot_N_history value is a comma list whose entries are trimmed, with blanks dropped;
     * for example " a:x, ,b:y" gives [a:x, b:y]. A missing key leaves that slot empty, and a
     * missing file is written from the current histories.
     */
    public static void loadLayout() {
        File file = getLayoutFile();
        if (file.exists()) {
            try (InputStream input = Files.newInputStream(file.toPath())) {
                Properties prop = new Properties();
                prop.load(input);
                for (int i = 1; i <= 3; i++) {
                    String histStr = prop.getProperty("slot_" + i + "_history", "");
                    List<String> history = SLOT_HISTORIES.get(i);
                    history.clear();
                    if (!histStr.trim().isEmpty()) {
                        for (String id : histStr.split(",")) {
                            String trimmed = id.trim();
                            if (!trimmed.isEmpty()) {
                                history.add(trimmed);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                System.err.println("[ActionSystem] Fehler beim Laden des Layouts: " + e.getMessage());
            }
        } else {
            saveLayout();
        }
    }

    /**
     * Writes all three histories and replaces the file; unlike saveConfig, it does not keep other
     * keys.
     */
    public static void saveLayout() {
        File file = getLayoutFile();
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }

            Properties prop = new Properties();
            for (int i = 1; i <= 3; i++) {
                prop.setProperty("slot_" + i + "_history", String.join(",", SLOT_HISTORIES.get(i)));
            }

            try (OutputStream output = Files.newOutputStream(file.toPath())) {
                prop.store(output, "Actionbar Saved Layout and History");
            }
        } catch (Exception e) {
            System.err.println("[ActionSystem] Fehler beim Speichern des Layouts: " + e.getMessage());
        }
    }

    /**
     * Each load runs only on its first call here; later changes go through the toggle and save
     * methods rather than by rereading files.
     */
    private static void ensureSystemReady() {
        if (!configLoaded) {
            loadConfig();
            configLoaded = true;
        }
        if (!layoutLoaded) {
            loadLayout();
            layoutLoaded = true;
        }
        if (!listsLoaded) {
            loadBypassAndHideLists();
            listsLoaded = true;
        }
    }

    /**
     * Both sets are cleared before loading, so they match the files, and a missing file leaves its
     * set empty.
     */
    public static void loadBypassAndHideLists() {
        BYPASSED_ACTIONS.clear();
        HIDDEN_ACTIONS.clear();
        loadListFromFile(getBypassFile(), BYPASSED_ACTIONS);
        loadListFromFile(getHideFile(), HIDDEN_ACTIONS);
    }

    /**
     * Lines are trimmed and blank ones skipped; repeated ids collapse because the target is a set.
     */
    private static void loadListFromFile(File file, Set<String> targetSet) {
        if (!file.exists()) return;
        try {
            List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
            for (String line : lines) {
                String trimmed = line.trim();
                if (!trimmed.isEmpty()) {
                    targetSet.add(trimmed);
                }
            }
        } catch (Exception e) {
            System.err.println("[ActionSystem] Fehler beim Laden von " + file.getName() + ": " + e.getMessage());
        }
    }

    public static void saveBypassList() {
        saveListToFile(getBypassFile(), BYPASSED_ACTIONS);
    }

    public static void saveHideList() {
        saveListToFile(getHideFile(), HIDDEN_ACTIONS);
    }

    /**
     * Writes one id per line in the set's iteration order, replacing the whole file.
     */
    private static void saveListToFile(File file, Set<String> data) {
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            Files.write(file.toPath(), data, StandardCharsets.UTF_8);
        } catch (Exception e) {
            System.err.println("[ActionSystem] Fehler beim Speichern von " + file.getName() + ": " + e.getMessage());
        }
    }

    public static boolean isBypassed(String id) {
        return BYPASSED_ACTIONS.contains(id);
    }

    public static boolean isHidden(String id) {
        return HIDDEN_ACTIONS.contains(id);
    }

    /**
     * Removing a bypass always saves and refreshes. Adding one works only for ids in
     * EXTERNAL_KEYBIND_MAP and otherwise turns into a hide toggle.
     */
    public static void toggleBypass(String id) {
        if (BYPASSED_ACTIONS.contains(id)) {
            BYPASSED_ACTIONS.remove(id);
            saveBypassList();
            refreshCalculatedActions();
        } else {
            // Nur gekaperte Keybinds lassen sich aussparen, alles andere wird stattdessen versteckt.
            if (!EXTERNAL_KEYBIND_MAP.containsKey(id)) {
                toggleHide(id);
                return;
            }

            BYPASSED_ACTIONS.add(id);
            // A bypassed id may not occupy a slot, so it is cleared here and the refresh below
            // picks a replacement.
            clearSlotIfMatches(id);
            saveBypassList();
            refreshCalculatedActions();
        }
    }

    /**
     * Hiding also clears the bypass and any slot holding the id. The hide file is written here,
     * and the bypass file when a bypass was cleared.
     */
    public static void toggleHide(String id) {
        // Un-hiding does not restore an earlier bypass or slot; the refresh re-derives the slots
        // from history.
        if (HIDDEN_ACTIONS.contains(id)) {
            HIDDEN_ACTIONS.remove(id);
        } else {
            HIDDEN_ACTIONS.add(id);
            // Versteckte Runen werden niemals ausgespart.
            if (BYPASSED_ACTIONS.remove(id)) saveBypassList();
            clearSlotIfMatches(id);
        }
        saveHideList();
        refreshCalculatedActions();
    }

    /**
     * Clears only the live slot; the id stays in SLOT_HISTORIES, and resolveSlotsFromHistory skips
     * it while it is bypassed or hidden.
     */
    private static void clearSlotIfMatches(String id) {
        for (int s = 1; s <= 3; s++) {
            if (CLIENT_SLOTS[s].equals(id)) {
                CLIENT_SLOTS[s] = "";
            }
        }
    }

    /**
     * Lists bypassed keybind actions whose recorded key equals the slot's key. For example, a
     * bypassed mapping set to the same key as KEY_ACTION_2 is listed for slot 2. Any slot number
     * other than 1 or 2 uses KEY_ACTION_3.
     */
    public static List<String> getBypassedSkillsForSlot(int slot) {
        List<String> list = new ArrayList<>();
        KeyMapping actionKey = slot == 1 ? KEY_ACTION_1 : (slot == 2 ? KEY_ACTION_2 : KEY_ACTION_3);
        if (actionKey == null) return list;
        InputConstants.Key targetKey = getTrueKey(actionKey);

        for (ResourceLocation loc : ALL_FOUND_ACTIONS) {
            String idStr = loc.toString();
            if (isBypassed(idStr)) {
                KeyMapping mapping = EXTERNAL_KEYBIND_MAP.get(idStr);
                if (mapping != null && getTrueKey(mapping).equals(targetKey)) {
                    list.add(idStr);
                }
            }
        }
        return list;
    }

    /**
     * Both caches map to texture locations, so after a resource reload they are rebuilt on the
     * next icon request.
     */
    public static void clearGraphicsCaches() {
        SPECIFIC_ICON_CACHE.clear();
        MOD_LOGO_CACHE.clear();
    }

    public static void registerGatherer(ActionGatherer gatherer) {
        GATHERERS.add(gatherer);
    }

    public static void registerDataProvider(ActionDataProvider provider) {
        DATA_PROVIDERS.add(provider);
    }

    public static void registerTriggerHandler(ActionTriggerHandler handler) {
        TRIGGER_HANDLERS.add(handler);
    }

    /**
     * scanKeybindings uses this mod id before it falls back to guessing one from the mapping's
     * category.
     */
    public static void registerKeybindOrigin(KeyMapping mapping, String modId) {
        KEYBIND_MOD_OWNERS.put(mapping, modId);
    }

    @Mod.EventBusSubscriber(modid = "actionbar", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static class ClientModEvents {
        @SubscribeEvent
        public static void registerKeys(RegisterKeyMappingsEvent event) {
            String cat = "key.categories.actionbar";
            KEY_ACTION_1 = new KeyMapping("key.actionbar.action_1", 82, cat);
            KEY_ACTION_2 = new KeyMapping("key.actionbar.action_2", 71, cat);
            KEY_ACTION_3 = new KeyMapping("key.actionbar.action_3", 86, cat);
            event.register(KEY_ACTION_1);
            event.register(KEY_ACTION_2);
            event.register(KEY_ACTION_3);
        }

        // Leert die Grafik-Caches, sobald Ressourcen neu geladen werden.
        @SubscribeEvent
        public static void registerReloadListener(RegisterClientReloadListenersEvent event) {
            event.registerReloadListener(new PreparableReloadListener() {
                @Override
                public CompletableFuture<Void> m_5540_(PreparationBarrier barrier, ResourceManager resourceManager, ProfilerFiller preparationsProfiler, ProfilerFiller reloadProfiler, Executor backgroundExecutor, Executor gameExecutor) {
                    return barrier.m_6769_(Unit.INSTANCE).thenAcceptAsync(v -> {
                        // The cached locations may point at textures from before the reload, so
                        // they are dropped and resolved again.
                        ActionSystem.clearGraphicsCaches();
                    }, gameExecutor);
                }
            });
        }
    }

    /**
     * Returns the recorded key when SHADOW_KEY_MAP has one, otherwise the mapping's current key; a
     * null mapping yields f_84822_, so callers compare keys without null checks.
     */
    public static InputConstants.Key getTrueKey(KeyMapping mapping) {
        if (mapping == null) return InputConstants.f_84822_;
        return SHADOW_KEY_MAP.getOrDefault(mapping, mapping.getKey());
    }

    public static void refreshCalculatedActions() {
        Minecraft mc = Minecraft.m_91087_();
        // Does nothing while mc.f_91074_ is null; the LoggingIn and Clone handlers call this again
        // later.
        if (mc.f_91074_ == null) return;

        ensureSystemReady();
        // The order below matters: bypass cleanup needs EXTERNAL_KEYBIND_MAP from the scan,
        // history resolution needs the filtered cache, autofill needs the resolved slots, and
        // routing needs the final slots.
        clearActionStates();
        gatherApiActions();
        scanKeybindings(mc);
        // Runs before applyHideFilter, so ids moved into the hidden set here are already filtered
        // out of this refresh.
        cleanupInvalidBypasses();

        applyHideFilter();
        resolveSlotsFromHistory();
        applyAutoFill();

        // Runs last, so the keys passed to mappings reflect the slots chosen in this refresh.
        applyShadowRouting();
    }

    public static void applyShadowRouting() {
        // The flag is true only while keys are being handed out and is reset in finally, even if a
        // mapping throws.
        isInternalKeySwap = true;
        try {
            // First every recorded mapping gets its recorded key back, so a mapping that has left
            // its slot since the last refresh starts again from its own key.
            for (Map.Entry<KeyMapping, InputConstants.Key> entry : SHADOW_KEY_MAP.entrySet()) {
                entry.getKey().m_90848_(entry.getValue());
            }

            // Then each slot holding a keybind action passes that slot's recorded key to the
            // foreign mapping.
            for (int i = 1; i <= 3; i++) {
                String id = CLIENT_SLOTS[i];
                if (id != null && !id.isEmpty() && EXTERNAL_KEYBIND_MAP.containsKey(id)) {
                    KeyMapping modKey = EXTERNAL_KEYBIND_MAP.get(id);
                    KeyMapping actionKey = i == 1 ? KEY_ACTION_1 : (i == 2 ? KEY_ACTION_2 : KEY_ACTION_3);
                    if (modKey != null && actionKey != null) {
                        modKey.m_90848_(getTrueKey(actionKey));
                    }
                }
            }

            InputConstants.Key key1 = getTrueKey(KEY_ACTION_1);
            InputConstants.Key key2 = getTrueKey(KEY_ACTION_2);
            InputConstants.Key key3 = getTrueKey(KEY_ACTION_3);

            // Finally, foreign mappings that are not bypassed and not slotted, but whose recorded
            // key equals any slot key, get f_84822_; bypassed ones keep the recorded key restored
            // above.
            for (Map.Entry<String, KeyMapping> entry : EXTERNAL_KEYBIND_MAP.entrySet()) {
                String skillId = entry.getKey();
                KeyMapping modKey = entry.getValue();

                // Ausgesparte Runen behalten ihre eigene Tastenbelegung
                if (isBypassed(skillId)) {
                    continue;
                }

                boolean isInSlot = false;
                for (int s = 1; s <= 3; s++) {
                    if (CLIENT_SLOTS[s].equals(skillId)) {
                        isInSlot = true;
                        break;
                    }
                }

                if (!isInSlot) {
                    InputConstants.Key trueKey = getTrueKey(modKey);
                    if (trueKey.equals(key1) || trueKey.equals(key2) || trueKey.equals(key3)) {
                        modKey.m_90848_(InputConstants.f_84822_);
                    }
                }
            }
            KeyMapping.m_90854_();
        } finally {
            isInternalKeySwap = false;
        }
    }

    /**
     * Ids are collected first and removed afterwards to avoid changing the set while iterating it.
     * A bypass whose keybind no longer collides with a slot key is turned into a hide, and both
     * files are written only when something moved.
     */
    private static void cleanupInvalidBypasses() {
        boolean listsChanged = false;
        List<String> toRemove = new ArrayList<>();

        for (String id : BYPASSED_ACTIONS) {
            if (!EXTERNAL_KEYBIND_MAP.containsKey(id)) {
                toRemove.add(id);
            }
        }

        for (String id : toRemove) {
            BYPASSED_ACTIONS.remove(id);
            HIDDEN_ACTIONS.add(id);
            listsChanged = true;
        }

        if (listsChanged) {
            saveBypassList();
            saveHideList();
        }
    }

    private static void clearActionStates() {
        ALL_FOUND_ACTIONS.clear();
        ACTION_LEVEL_CACHE.clear();
        EXTERNAL_KEYBIND_MAP.clear();
        CALCULATED_ACTIONS_CACHE.clear();
    }

    /**
     * Gatherers share one list, so a later gatherer sees what earlier ones added; duplicates are
     * kept as they come.
     */
    private static void gatherApiActions() {
        List<ResourceLocation> collectedFromAPI = new ArrayList<>();
        for (ActionGatherer gatherer : GATHERERS) {
            gatherer.gather(collectedFromAPI, ACTION_LEVEL_CACHE);
        }
        ALL_FOUND_ACTIONS.addAll(collectedFromAPI);
    }

    private static void scanKeybindings(Minecraft mc) {
        // The three slot keys are recorded before their keys are read below, so key1 to key3 are
        // the recorded values.
        if (KEY_ACTION_1 != null && !SHADOW_KEY_MAP.containsKey(KEY_ACTION_1))
            SHADOW_KEY_MAP.put(KEY_ACTION_1, KEY_ACTION_1.getKey());
        if (KEY_ACTION_2 != null && !SHADOW_KEY_MAP.containsKey(KEY_ACTION_2))
            SHADOW_KEY_MAP.put(KEY_ACTION_2, KEY_ACTION_2.getKey());
        if (KEY_ACTION_3 != null && !SHADOW_KEY_MAP.containsKey(KEY_ACTION_3))
            SHADOW_KEY_MAP.put(KEY_ACTION_3, KEY_ACTION_3.getKey());

        InputConstants.Key key1 = getTrueKey(KEY_ACTION_1);
        InputConstants.Key key2 = getTrueKey(KEY_ACTION_2);
        InputConstants.Key key3 = getTrueKey(KEY_ACTION_3);

        // Each foreign mapping is recorded on first sight. It becomes an action only when its key
        // code differs from f_84822_'s and its key equals one of the three slot keys.
        for (KeyMapping mapping : mc.f_91066_.f_92059_) {
            String cat = mapping.m_90858_();
            if (cat.equals("key.categories.actionbar") || mapping == KEY_ACTION_1 || mapping == KEY_ACTION_2 || mapping == KEY_ACTION_3)
                continue;
            if (!SHADOW_KEY_MAP.containsKey(mapping)) SHADOW_KEY_MAP.put(mapping, mapping.getKey());

            InputConstants.Key trueKey = getTrueKey(mapping);
            if (trueKey.m_84873_() != InputConstants.f_84822_.m_84873_()) {
                if (trueKey.equals(key1) || trueKey.equals(key2) || trueKey.equals(key3)) {
                    // The name is lowercased and characters outside a-z, 0-9, / . _ - become
                    // underscores; for example, "Key.Foo Bar" becomes "key.foo_bar", giving the
                    // path keybind/key.foo_bar.
                    String safeName = mapping.m_90860_().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9/._-]", "_");
                    String modId = KEYBIND_MOD_OWNERS.get(mapping);

                    // Nur falls keine API-Metadaten vorliegen, wird die Mod-ID aus der Kategorie geraten.
                    if (modId == null) {
                        // After guessing, characters outside a-z, 0-9, _ . - are removed, and an
                        // empty result becomes "unknown", so the namespace passed to
                        // ResourceLocation is non-empty.
                        modId = fallbackExtractModId(cat).replaceAll("[^a-z0-9_.-]", "");
                        if (modId.isEmpty()) modId = "unknown";
                    }

                    ResourceLocation id = new ResourceLocation(modId, "keybind/" + safeName);
                    if (!ALL_FOUND_ACTIONS.contains(id)) ALL_FOUND_ACTIONS.add(id);
                    // Keyed by the id string, so two mappings that produce the same id leave only
                    // the later one in the map.
                    EXTERNAL_KEYBIND_MAP.put(id.toString(), mapping);
                }
            }
        }
    }

    /**
     * Keeps ALL_FOUND_ACTIONS order, which later fixes the autofill order.
     */
    private static void applyHideFilter() {
        for (ResourceLocation loc : ALL_FOUND_ACTIONS) {
            if (!HIDDEN_ACTIONS.contains(loc.toString())) {
                CALCULATED_ACTIONS_CACHE.add(loc);
            }
        }
    }

    /**
     * A slot takes its most recent history entry that parses, is available and is neither bypassed
     * nor hidden. For example, with history [a:x, b:y] and a:x hidden, the slot gets b:y. With no
     * match, the slot becomes empty.
     */
    private static void resolveSlotsFromHistory() {
        for (int i = 1; i <= 3; i++) {
            List<String> history = SLOT_HISTORIES.get(i);
            String resolved = "";

            // Erster Verlaufseintrag, der verfügbar, nicht ausgespart und nicht versteckt ist
            for (String histId : history) {
                ResourceLocation loc = ResourceLocation.m_135820_(histId);
                if (loc != null && CALCULATED_ACTIONS_CACHE.contains(loc) && !isBypassed(histId) && !isHidden(histId)) {
                    resolved = histId;
                    break;
                }
            }
            CLIENT_SLOTS[i] = resolved;
        }
    }

    /**
     * Numbers outside 1 to 3 are ignored. The id is removed from every history first, so an id
     * appears in at most one slot history.
     */
    public static void addToHistory(int slot, String id) {
        if (slot < 1 || slot > 3) return;
        List<String> history = SLOT_HISTORIES.get(slot);

        // Die Rune aus dem eigenen und allen anderen Slot-Verläufen entfernen
        history.remove(id);
        for (int i = 1; i <= 3; i++) {
            if (i != slot) {
                SLOT_HISTORIES.get(i).remove(id);
            }
        }

        // Neuester Eintrag steht oben, der Verlauf ist auf 10 Einträge begrenzt
        history.add(0, id);
        // The list is capped at 10: adding an 11th entry drops the oldest one at the end. The
        // layout file is written on each call.
        if (history.size() > 10) history.remove(history.size() - 1);
        saveLayout();
    }

    /**
     * False for non-keybind ids and for mappings whose recorded key code equals f_84822_'s;
     * otherwise, compares recorded keys.
     */
    private static boolean matchesSlotKeybind(String id, int slot) {
        KeyMapping mapping = EXTERNAL_KEYBIND_MAP.get(id);
        if (mapping == null) return false;
        InputConstants.Key trueKey = getTrueKey(mapping);
        if (trueKey.m_84873_() == InputConstants.f_84822_.m_84873_()) return false;
        KeyMapping actionKey = slot == 1 ? KEY_ACTION_1 : (slot == 2 ? KEY_ACTION_2 : KEY_ACTION_3);
        return actionKey != null && trueKey.equals(getTrueKey(actionKey));
    }

    /**
     * Builds a pool of visible, non-bypassed actions not already in a slot, then fills empty slots
     * in three passes. First, actions without a keybind go in order. Second, keybind actions go
     * whose key equals that slot's key. Last, whatever remains. A filled slot is only written to
     * history when its history is still empty, so a saved choice is not pushed down.
     */
    private static void applyAutoFill() {
        List<String> pool = new ArrayList<>();

        // Versteckte Runen sind in CALCULATED_ACTIONS_CACHE bereits herausgefiltert
        for (ResourceLocation actionId : CALCULATED_ACTIONS_CACHE) {
            String idStr = actionId.toString();

            // Ausgesparte Runen werden nicht automatisch belegt
            if (BYPASSED_ACTIONS.contains(idStr)) continue;

            boolean isAssigned = false;
            for (int i = 1; i <= 3; i++) {
                if (CLIENT_SLOTS[i].equals(idStr)) {
                    isAssigned = true;
                    break;
                }
            }
            if (!isAssigned) pool.add(idStr);
        }

        List<String> noKeybindPool = new ArrayList<>();
        for (String id : pool) {
            if (!EXTERNAL_KEYBIND_MAP.containsKey(id)) {
                noKeybindPool.add(id);
            }
        }

        // For example, with all slots empty and a pool of [mod:keybind/a bound to slot 2's key,
        // api:fire], this pass puts api:fire in slot 1, and the next pass puts mod:keybind/a in
        // slot 2.
        for (int i = 1; i <= 3; i++) {
            if (CLIENT_SLOTS[i].isEmpty() && !noKeybindPool.isEmpty()) {
                String assigned = noKeybindPool.remove(0);
                CLIENT_SLOTS[i] = assigned;
                // Removed from pool too, so later passes cannot assign it to a second slot.
                pool.remove(assigned);
                if (SLOT_HISTORIES.get(i).isEmpty()) {
                    addToHistory(i, assigned);
                }
            }
        }

        for (int i = 1; i <= 3; i++) {
            if (CLIENT_SLOTS[i].isEmpty()) {
                String match = null;
                for (String id : pool) {
                    if (matchesSlotKeybind(id, i)) {
                        match = id;
                        break;
                    }
                }
                if (match != null) {
                    CLIENT_SLOTS[i] = match;
                    pool.remove(match);
                    if (SLOT_HISTORIES.get(i).isEmpty()) addToHistory(i, match);
                }
            }
        }

        // Takes pool entries in order regardless of key, so a keybind action can end up in a slot
        // whose key it does not share.
        for (int i = 1; i <= 3; i++) {
            if (CLIENT_SLOTS[i].isEmpty() && !pool.isEmpty()) {
                String assigned = pool.remove(0);
                CLIENT_SLOTS[i] = assigned;
                if (SLOT_HISTORIES.get(i).isEmpty()) addToHistory(i, assigned);
            }
        }
    }

    /**
     * Strips the category prefixes and keeps the text before the first dot. For example,
     * "key.categories.examplemod" gives examplemod, and "key.examplemod.misc" becomes
     * "examplemod.misc" and then examplemod.
     */
    private static String fallbackExtractModId(String category) {
        String lower = category.toLowerCase(Locale.ROOT);
        lower = lower.replace("key.categories.", "").replace("key.category.", "");
        if (lower.startsWith("key.")) lower = lower.substring(4);
        if (lower.contains(".")) return lower.split("\\.")[0];
        return lower;
    }

    /**
     * Reads the live array directly; an index outside 0 to 3 throws.
     */
    public static String getClientSlot(int slot) {
        return CLIENT_SLOTS[slot];
    }

    /**
     * Returns the live list rather than a copy, so its contents change on the next refresh.
     */
    public static List<ResourceLocation> getAvailableActions() {
        return CALCULATED_ACTIONS_CACHE;
    }

    public static List<ResourceLocation> getAllFoundActions() {
        return ALL_FOUND_ACTIONS;
    }

    /**
     * The id loses any bypass, is removed from other slots so it sits in exactly one, and is
     * pushed to the top of this slot's history before the refresh resolves all slots again.
     */
    public static void setSlotActionId(int slot, String id) {
        if (slot < 1 || slot > 3) return;
        // Eine manuell gesetzte Rune ist nicht mehr ausgespart
        BYPASSED_ACTIONS.remove(id);
        saveBypassList();

        for (int i = 1; i <= 3; i++) {
            if (CLIENT_SLOTS[i].equals(id)) CLIENT_SLOTS[i] = "";
        }

        CLIENT_SLOTS[slot] = id;
        addToHistory(slot, id);
        refreshCalculatedActions();
    }

    /**
     * Tries sources in order: provider icons opened through the resource manager, then for keybind
     * ids an actionbar override texture, then the owning mod's logo file, then a generic icon.
     * Failures at each step are skipped silently. The caller owns and must close the returned
     * stream.
     */
    public static Optional<InputStream> getIconSourceStream(String idStr) {
        for (ActionDataProvider provider : DATA_PROVIDERS) {
            ResourceLocation icon = provider.getIcon(idStr);
            if (icon != null) {
                try {
                    Optional<Resource> res = Minecraft.m_91087_()
                            .m_91098_().m_213713_(icon);
                    if (res.isPresent()) {
                        return Optional.of(res.get().m_215507_());
                    }
                } catch (Exception ignored) {
                }
            }
        }

        ResourceLocation id = ResourceLocation.m_135820_(idStr);
        if (id == null) return Optional.empty();

        if (id.m_135815_().startsWith("keybind/")) {
            String modId = id.m_135827_();
            String safeName = id.m_135815_().replace("keybind/", "");

            // For example, the id examplemod:keybind/key.jump looks for
            // actionbar:textures/gui/keybinds/examplemod.key.jump.png.
            ResourceLocation override = new ResourceLocation("actionbar", "textures/gui/keybinds/" + modId + "." + safeName + ".png");
            try {
                Optional<Resource> resourceOpt = Minecraft.m_91087_().m_91098_().m_213713_(override);
                if (resourceOpt.isPresent()) return Optional.of(resourceOpt.get().m_215507_());
            } catch (Exception ignored) {
            }

            Optional<? extends ModContainer> modOpt = ModList.get().getModContainerById(modId);
            if (modOpt.isPresent()) {
                ModContainer mod = modOpt.get();
                Optional<String> logoOpt = mod.getModInfo().getLogoFile();
                if (logoOpt.isPresent()) {
                    try {
                        Path path = mod.getModInfo().getOwningFile().getFile().findResource(logoOpt.get());
                        if (Files.exists(path)) return Optional.of(Files.newInputStream(path));
                    } catch (Exception ignored) {
                    }
                }
            }

            String extractorId = modId + ":keybind/logo_extractor";
            // The generic icon is picked from the id's hash. For example, a hash of 97 gives 97 %
            // 34 = 29, plus 1 = 30, so action_generic_30.png. The same id therefore always maps to
            // the same image.
            int iconIndex = (Math.abs(extractorId.hashCode()) % 34) + 1;
            String resourcePath = "/assets/actionbar/textures/gui/action_generic_" + iconIndex + ".png";
            return Optional.ofNullable(ActionSystem.class.getResourceAsStream(resourcePath));
        }

        int iconIndex = (Math.abs(idStr.hashCode()) % 34) + 1;
        String resourcePath = "/assets/actionbar/textures/gui/action_generic_" + iconIndex + ".png";
        return Optional.ofNullable(ActionSystem.class.getResourceAsStream(resourcePath));
    }

    private static final Map<String, ResourceLocation> MOD_LOGO_CACHE = new HashMap<>();
    private static final Map<String, ResourceLocation> SPECIFIC_ICON_CACHE = new HashMap<>();

    /**
     * Reads an image through getIconSourceStream using the id modId:keybind/logo_extractor, so
     * providers, an override, the mod's logo file or a generic image can supply it. The image is
     * registered as a DynamicTexture under actionbar:modlogo/modId.
     */
    private static ResourceLocation getModLogo(String modId) {
        if (MOD_LOGO_CACHE.containsKey(modId)) return MOD_LOGO_CACHE.get(modId);

        Optional<InputStream> streamOpt = getIconSourceStream(modId + ":keybind/logo_extractor");
        if (streamOpt.isPresent()) {
            try (InputStream is = streamOpt.get()) {
                NativeImage image = NativeImage.m_85058_(is);
                ResourceLocation loc = new ResourceLocation("actionbar", "modlogo/" + modId);
                Minecraft.m_91087_().m_91097_().m_118495_(loc, new DynamicTexture(image));
                MOD_LOGO_CACHE.put(modId, loc);
                return loc;
            } catch (Exception ignored) {
            }
        }
        // A failure is cached as null, so the image is not read again until clearGraphicsCaches
        // runs.
        MOD_LOGO_CACHE.put(modId, null);
        return null;
    }

    /**
     * The first provider with a non-null icon wins. Keybind ids then resolve through a cached
     * override texture, then the mod logo, and other ids get a generic texture chosen by hash as
     * in getIconSourceStream.
     */
    public static ResourceLocation getActionIcon(String idStr) {
        for (ActionDataProvider provider : DATA_PROVIDERS) {
            ResourceLocation icon = provider.getIcon(idStr);
            if (icon != null) return icon;
        }

        ResourceLocation id = ResourceLocation.m_135820_(idStr);

        // Gekaperte Keybinds: zuerst eine Override-Textur, sonst das Mod-Logo
        if (id != null && id.m_135815_().startsWith("keybind/")) {

            String cacheKey = id.toString();
            if (SPECIFIC_ICON_CACHE.containsKey(cacheKey)) {
                return SPECIFIC_ICON_CACHE.get(cacheKey);
            }

            String modId = id.m_135827_();
            String safeName = id.m_135815_().replace("keybind/", "");

            ResourceLocation override = new ResourceLocation("actionbar", "textures/gui/keybinds/" + modId + "." + safeName + ".png");
            if (Minecraft.m_91087_().m_91098_().m_213713_(override).isPresent()) {
                SPECIFIC_ICON_CACHE.put(cacheKey, override);
                return override;
            }

            ResourceLocation modLogo = getModLogo(modId);
            if (modLogo != null) {
                SPECIFIC_ICON_CACHE.put(cacheKey, modLogo);
                return modLogo;
            }

            // Caches null, so the override and logo lookups are not repeated until
            // clearGraphicsCaches runs.
            SPECIFIC_ICON_CACHE.put(cacheKey, null);
        }

        int iconIndex = (Math.abs(idStr.hashCode()) % 34) + 1;
        return new ResourceLocation("actionbar", "textures/gui/action_generic_" + iconIndex + ".png");
    }

    /**
     * Does nothing while mc.f_91073_ is null; ticks of zero or less clear the cooldown.
     */
    public static void setExternalCooldown(String id, int ticks) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ != null) {
            if (ticks <= 0) {
                COOLDOWN_EXPIRY_MAP.remove(id);
            } else {
                setCooldownExpiry(id, mc.f_91073_.m_46467_() + ticks);
            }
        }
    }

    private static void setCooldownExpiry(String id, long gameTime) {
        COOLDOWN_EXPIRY_MAP.put(id, gameTime);
    }

    /**
     * A stored expiry takes priority over providers. The result counts in steps of 20 ticks plus
     * one, so 25 remaining ticks give 25 / 20 + 1 = 2, and 40 give 3. A passed expiry is removed,
     * and then providers are asked.
     */
    public static int getActionCooldown(String id) {
        Minecraft mc = Minecraft.m_91087_();
        if (COOLDOWN_EXPIRY_MAP.containsKey(id) && mc.f_91073_ != null) {
            long remainingTicks = COOLDOWN_EXPIRY_MAP.get(id) - mc.f_91073_.m_46467_();
            if (remainingTicks > 0) return (int) (remainingTicks / 20L) + 1;
            else COOLDOWN_EXPIRY_MAP.remove(id);
        }
        for (ActionDataProvider provider : DATA_PROVIDERS) {
            int cd = provider.getCooldown(id);
            if (cd > 0) return cd;
        }
        return 0;
    }

    public static List<Either<FormattedText, TooltipComponent>> getActionTooltip(String id) {
        for (ActionDataProvider provider : DATA_PROVIDERS) {
            // The level comes from the gatherer data and defaults to 1; the first provider
            // returning a non-empty tooltip wins.
            int level = ACTION_LEVEL_CACHE.getOrDefault(new ResourceLocation(id), 1);
            List<Either<FormattedText, TooltipComponent>> tp = provider.getTooltip(id, level);
            if (tp != null && !tp.isEmpty()) return tp;
        }

        List<Either<FormattedText, TooltipComponent>> tooltip = new ArrayList<>();
        if (EXTERNAL_KEYBIND_MAP.containsKey(id)) {
            KeyMapping mapping = EXTERNAL_KEYBIND_MAP.get(id);
            tooltip.add(Either.left(Component.m_237115_(mapping.m_90860_()).m_130940_(ChatFormatting.GOLD)));

            String detailsKey = mapping.m_90860_() + ".details";
            // The extra line is only added when I18n.m_118936_ accepts the mapping name plus
            // ".details".
            if (I18n.m_118936_(detailsKey)) {
                tooltip.add(Either.left(Component.m_237115_(detailsKey).m_130940_(ChatFormatting.GRAY)));
            }

            ResourceLocation resId = ResourceLocation.m_135820_(id);
            String modName = resId != null ? resId.m_135827_() : "Unbekannt";

            // Only one state block is shown: hidden takes priority over bypassed. The hijacked
            // state shows one of two hints depending on Screen.m_96638_().
            if (HIDDEN_ACTIONS.contains(id)) {
                tooltip.add(Either.left(Component.m_237115_("tooltip.actionbar.hidden").m_130944_(ChatFormatting.RED, ChatFormatting.BOLD)));
                tooltip.add(Either.left(Component.m_237115_("tooltip.actionbar.unhide_hint").m_130940_(ChatFormatting.GRAY)));
            } else if (BYPASSED_ACTIONS.contains(id)) {
                tooltip.add(Either.left(Component.m_237115_("tooltip.actionbar.bypassed").m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD)));
                tooltip.add(Either.left(Component.m_237115_("tooltip.actionbar.hijack_hint").m_130940_(ChatFormatting.GRAY)));
            } else {
                tooltip.add(Either.left(Component.m_237115_("tooltip.actionbar.hijacked").m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC)));
                tooltip.add(Either.left(Component.m_237110_("tooltip.actionbar.mod_origin", modName).m_130940_(ChatFormatting.DARK_GRAY)));

                if (Screen.m_96638_()) {
                    tooltip.add(Either.left(Component.m_237115_("tooltip.actionbar.hide_hint").m_130940_(ChatFormatting.RED)));
                } else {
                    tooltip.add(Either.left(Component.m_237115_("tooltip.actionbar.bypass_hint").m_130940_(ChatFormatting.RED)));
                }
            }
            return tooltip;
        }

        ResourceLocation resId = ResourceLocation.m_135820_(id);
        // The name is the path after the last slash, so mymod:spells/fireball shows "fireball"
        // from mymod; an unparsable id is shown whole, with origin Unbekannt.
        String name = resId != null ? resId.m_135815_().substring(resId.m_135815_().lastIndexOf('/') + 1) : id;
        String mod = resId != null ? resId.m_135827_() : "Unbekannt";
        tooltip.add(Either.left(Component.m_237113_(name).m_130940_(ChatFormatting.GOLD)));
        tooltip.add(Either.left(Component.m_237115_("tooltip.actionbar.hijacked").m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC)));
        tooltip.add(Either.left(Component.m_237110_("tooltip.actionbar.mod_origin", mod).m_130940_(ChatFormatting.DARK_GRAY)));
        return tooltip;
    }

    /**
     * Any slot other than 1 to 3 returns "?"; otherwise the name is taken from the recorded key,
     * not from the current one.
     */
    public static String getKeyName(int slot) {
        KeyMapping key = switch (slot) {
            case 1 -> KEY_ACTION_1;
            case 2 -> KEY_ACTION_2;
            case 3 -> KEY_ACTION_3;
            default -> null;
        };
        if (key == null) return "?";
        return getTrueKey(key).m_84875_().getString();
    }

    @Mod.EventBusSubscriber(modid = "actionbar", value = Dist.CLIENT)
    public static class WorldConnectionEvents {
        @SubscribeEvent
        public static void onJoinWorld(ClientPlayerNetworkEvent.LoggingIn event) {
            // The refresh is handed to m_6937_ instead of being called directly from the event.
            Minecraft.m_91087_().m_6937_(ActionSystem::refreshCalculatedActions);
        }

        @SubscribeEvent
        public static void onDimensionChange(ClientPlayerNetworkEvent.Clone event) {
            Minecraft.m_91087_().m_6937_(ActionSystem::refreshCalculatedActions);
        }
    }

    @Mod.EventBusSubscriber(modid = "actionbar", value = Dist.CLIENT)
    public static class ScreenEvents {
        @SubscribeEvent
        public static void onScreenClose(ScreenEvent.Closing event) {
            // Closing any screen, such as a key settings screen, re-scans the bindings and hands
            // out keys again.
            Minecraft.m_91087_().m_6937_(ActionSystem::refreshCalculatedActions);
        }
    }

    @Mod.EventBusSubscriber(modid = "actionbar", value = Dist.CLIENT)
    public static class InputHandler {
        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent event) {
            // Acts only in the END phase and not while mc.f_91080_ is set or mc.f_91074_ is null;
            // each slot key is checked on its own, so several slots can fire in one tick.
            if (event.phase != TickEvent.Phase.END) return;
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91080_ != null || mc.f_91074_ == null) return;

            if (KEY_ACTION_1 != null && KEY_ACTION_1.m_90859_()) trigger(1);
            if (KEY_ACTION_2 != null && KEY_ACTION_2.m_90859_()) trigger(2);
            if (KEY_ACTION_3 != null && KEY_ACTION_3.m_90859_()) trigger(3);
        }
    }

    /**
     * The slot must be 0 to 3, or the array read throws. Keybind actions return right away because
     * their foreign mapping received the slot key in applyShadowRouting. Other actions go to the
     * handlers until one returns true.
     */
    public static void trigger(int slot) {
        String id = CLIENT_SLOTS[slot];
        if (id == null || id.isEmpty()) return;
        if (EXTERNAL_KEYBIND_MAP.containsKey(id)) return;

        for (ActionTriggerHandler handler : TRIGGER_HANDLERS) {
            if (handler.onTrigger(id, slot)) return;
        }
    }
}
