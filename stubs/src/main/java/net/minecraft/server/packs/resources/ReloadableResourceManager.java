// Stand-in for Minecraft 1.20.1's ReloadableResourceManager: assets/<ns>/<path> from the enabled packs
// (folders under resourcepacks/, the last enabled first), then from the mods; a reload runs every
// registered listener through its barrier and reloads the language, vanilla's entries first.
package net.minecraft.server.packs.resources;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModList;

public class ReloadableResourceManager implements ResourceManager {
    private final File packsDir;
    private final List<String> enabledPacks = new ArrayList<>();
    private final List<PreparableReloadListener> listeners = new ArrayList<>();

    public ReloadableResourceManager(File packsDir) {
        this.packsDir = packsDir;
    }

    public void registerReloadListener(PreparableReloadListener listener) {
        listeners.add(listener);
    }

    public void enablePack(String name) throws IOException {
        if (!new File(packsDir, name + "/pack.mcmeta").isFile()) throw new IOException("No pack at resourcepacks/" + name);
        enabledPacks.remove(name);
        enabledPacks.add(name);
    }

    /** Roots holding assets/, lowest priority first: the mods, then the enabled packs. */
    private List<Path> roots() {
        List<Path> roots = new ArrayList<>();
        for (ModContainer mod : ModList.get().getMods()) roots.add(mod.getRoot());
        for (String pack : enabledPacks) roots.add(new File(packsDir, pack).toPath());
        return roots;
    }

    @Override
    public Optional<Resource> m_213713_(ResourceLocation location) {
        List<Path> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            // Only the mods and the enabled packs are searched here, while Minecraft also looks in
            // its built-in vanilla assets.
            Path file = roots.get(i).resolve("assets/" + location.m_135827_() + "/" + location.m_135815_());
            if (Files.isRegularFile(file)) return Optional.of(new Resource(file));
        }
        return Optional.empty();
    }

    public void reload() {
        List<CompletableFuture<Void>> done = new ArrayList<>();
        for (PreparableReloadListener listener : listeners) {
            // The barrier and both executors run each step at once on this thread, unlike
            // Minecraft, whose barrier holds every listener until all have finished preparing.
            done.add(listener.m_5540_(CompletableFuture::completedFuture, this, ProfilerFiller.INACTIVE,
                    ProfilerFiller.INACTIVE, Runnable::run, Runnable::run));
        }
        CompletableFuture.allOf(done.toArray(new CompletableFuture[0])).join();
        Map<String, String> lang = new HashMap<>();
        try (Reader vanilla = new InputStreamReader(getClass().getResourceAsStream("/assets/minecraft/lang/en_us.json"))) {
            readLanguage(vanilla, lang);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (Path root : roots()) {
            try (Stream<Path> namespaces = Files.list(root.resolve("assets"))) {
                for (Path ns : namespaces.toList()) {
                    Path file = ns.resolve("lang/en_us.json");
                    if (!Files.isRegularFile(file)) continue;
                    try (Reader reader = Files.newBufferedReader(file)) {
                        readLanguage(reader, lang);
                    }
                }
            } catch (IOException ignored) {
                // a root without assets/ has no language entries
            }
        }
        Language.m_128107_().replaceWith(lang);
    }

    private static void readLanguage(Reader reader, Map<String, String> lang) {
        for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
            lang.put(e.getKey(), e.getValue().getAsString());
        }
    }
}
