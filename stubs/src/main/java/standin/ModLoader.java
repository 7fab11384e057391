// Stand-in for Forge 47's mod loader: finds the mods on the classpath by META-INF/mods.toml, reads
// their classes' annotations with ASM without loading them (mixin classes are passed over),
// constructs each @Mod class, registers each client @Mod.EventBusSubscriber class on its mod's MOD
// bus or on the game bus, then posts the client registration events on each mod's bus.
package standin;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;

import net.minecraft.client.Minecraft;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterClientTooltipComponentFactoriesEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;

/**
 * Reads only the first modId and logoFile lines of each mods.toml by pattern, rather than parsing
 * the TOML, and loads every mod on the system class loader.
 */
public class ModLoader {
    private static final String MOD = "Lnet/minecraftforge/fml/common/Mod;";
    private static final String SUBSCRIBER = "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;";
    private static final String MIXIN = "Lorg/spongepowered/asm/mixin/Mixin;";

    public static void loadMods(Minecraft minecraft) throws Exception {
        ClassLoader loader = ClassLoader.getSystemClassLoader();
        List<ModContainer> mods = new ArrayList<>();
        List<List<ClassNode>> annotated = new ArrayList<>();
        for (URL url : Collections.list(loader.getResources("META-INF/mods.toml"))) {
            Path toml = toPath(url);
            Path root = toml.getParent().getParent();
            String text = Files.readString(toml);
            ModContainer mod = new ModContainer(tomlValue(text, "modId"), tomlValue(text, "logoFile"), root);
            ModList.get().add(mod);
            mods.add(mod);
            annotated.add(scan(root));
        }
        ModLoadingContext context = ModLoadingContext.get();
        for (int i = 0; i < mods.size(); i++) {
            ModContainer mod = mods.get(i);
            context.setActiveContainer(mod);
            for (ClassNode node : annotated.get(i)) {
                if (find(node, MOD) != null) Class.forName(node.name.replace('/', '.'), true, loader).getConstructor().newInstance();
            }
            int subscribers = 0;
            for (ClassNode node : annotated.get(i)) {
                AnnotationNode subscriber = find(node, SUBSCRIBER);
                if (subscriber == null) continue;
                @SuppressWarnings("unchecked")
                List<String[]> dists = (List<String[]>) value(subscriber, "value", List.<String[]>of(new String[] {"", "CLIENT"}));
                if (dists.stream().noneMatch(d -> d[1].equals("CLIENT"))) continue;
                String modId = (String) value(subscriber, "modid", mod.getModId());
                ModContainer owner = ModList.get().getModContainerById(modId).map(ModContainer.class::cast).orElse(mod);
                boolean modBus = "MOD".equals(((String[]) value(subscriber, "bus", new String[] {"", "FORGE"}))[1]);
                IEventBus bus = modBus ? owner.getEventBus() : MinecraftForge.EVENT_BUS;
                bus.register(Class.forName(node.name.replace('/', '.'), true, loader));
                subscribers++;
            }
            System.out.println("[loader] loaded mod " + mod.getModId() + " with " + subscribers + " event subscribers");
        }
        // Only these three registration events are posted; Forge's setup and registry events, such
        // as FMLClientSetupEvent, never fire here.
        for (ModContainer mod : mods) {
            context.setActiveContainer(mod);
            mod.getEventBus().post(new RegisterKeyMappingsEvent(minecraft.f_91066_));
            mod.getEventBus().post(new RegisterClientReloadListenersEvent(minecraft.m_91098_()));
            mod.getEventBus().post(new RegisterClientTooltipComponentFactoriesEvent());
        }
        context.setActiveContainer(null);
    }

    private static Path toPath(URL url) throws IOException, URISyntaxException {
        URI uri = url.toURI();
        if (uri.getScheme().equals("jar")) {
            try {
                FileSystems.newFileSystem(uri, Map.of());
            } catch (FileSystemAlreadyExistsException ignored) {
                // opened for an earlier mods.toml of the same jar
            }
        }
        return Paths.get(uri);
    }

    private static String tomlValue(String toml, String key) {
        Matcher m = Pattern.compile("(?m)^\\s*" + key + "\\s*=\\s*\"([^\"]*)\"").matcher(toml);
        return m.find() ? m.group(1) : null;
    }

    /** The classes of a mod root that carry @Mod or @Mod.EventBusSubscriber, mixins left out. */
    private static List<ClassNode> scan(Path root) throws IOException {
        List<ClassNode> found = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(p -> p.toString().endsWith(".class")).toList()) {
                ClassNode node = new ClassNode();
                new ClassReader(Files.readAllBytes(file)).accept(node, ClassReader.SKIP_CODE);
                if (find(node, MIXIN) == null && (find(node, MOD) != null || find(node, SUBSCRIBER) != null)) found.add(node);
            }
        }
        return found;
    }

    private static AnnotationNode find(ClassNode node, String desc) {
        List<AnnotationNode> all = new ArrayList<>();
        if (node.visibleAnnotations != null) all.addAll(node.visibleAnnotations);
        if (node.invisibleAnnotations != null) all.addAll(node.invisibleAnnotations);
        return all.stream().filter(a -> a.desc.equals(desc)).findFirst().orElse(null);
    }

    private static Object value(AnnotationNode annotation, String name, Object fallback) {
        List<Object> values = annotation.values == null ? List.of() : annotation.values;
        for (int i = 0; i + 1 < values.size(); i += 2) {
            if (values.get(i).equals(name)) return values.get(i + 1);
        }
        return fallback;
    }
}
