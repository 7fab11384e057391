/*
 * Gives the test classes one way to start the client and drive it. newGameDir makes a temporary
 * game folder and keeps it in the static dir, and boot reuses that folder or makes one, then
 * starts Main in it. run feeds command strings to Main.exec in order. Both go through capture,
 * which swaps System.out for a buffer, restores it, echoes the text and returns it.
 * gatherApiActions and provide register callbacks with ActionSystem the way another mod would.
 * Tests that write config files call newGameDir, write through file, then boot.
 */
package net.tallevik;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.ToIntFunction;

import com.mojang.datafixers.util.Either;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.tallevik.features.ActionSystem;
import standin.Main;

/**
 * Boots the stand-in client in a fresh game directory (each test class runs in a JVM of its own)
 * and runs player actions as the start does, returning what they print.
 */
public final class Client {
    public static final String FIREBALL = "api:skills/fireball";
    /**
     * Keybind action ids take the form owning mod, ":keybind/", key name. LoadingTest shows a key
     * outside any mod getting its namespace from its category instead.
     */
    public static final String DASH = "testmod:keybind/key.testmod.dash";
    public static final String GLIDE = "testmod:keybind/key.testmod.glide";
    public static final String ROLL = "testmod:keybind/key.testmod.roll";
    /** API actions the gatherer of {@link #gatherApiActions()} adds, at level 2. */
    public static final List<String> API_ACTIONS = new ArrayList<>(List.of(FIREBALL));
    /**
     * Shared by boot and file. It stays null until newGameDir runs, and each newGameDir call
     * replaces it.
     */
    public static File dir;

    public static File newGameDir() throws Exception {
        dir = Files.createTempDirectory("actionbar").toFile();
        return dir;
    }

    /**
     * Reusing an existing dir is what lets a test write config files before the game starts and
     * have them read at boot.
     */
    public static String boot() throws Exception {
        File gameDir = dir != null ? dir : newGameDir();
        return capture(() -> Main.boot(gameDir));
    }

    public static void gatherApiActions() {
        // The lambda reads API_ACTIONS on every gather rather than once at registration. Ids added
        // to the list later, as RoutingTest and InventoryTest do, show up at the next refresh.
        ActionSystem.registerGatherer((collected, levels) -> {
            for (String id : API_ACTIONS) {
                collected.add(new ResourceLocation(id));
                levels.put(new ResourceLocation(id), 2);
            }
        });
    }

    /** Registers a data provider as another mod would, from three answers. */
    public static void provide(Function<String, ResourceLocation> icon,
            BiFunction<String, Integer, List<Either<FormattedText, TooltipComponent>>> tooltip, ToIntFunction<String> cooldown) {
        // Each method forwards to the matching function unchanged, so a null from a function
        // reaches ActionSystem as null.
        ActionSystem.registerDataProvider(new ActionSystem.ActionDataProvider() {
            @Override
            public ResourceLocation getIcon(String actionId) {
                return icon.apply(actionId);
            }

            @Override
            public List<Either<FormattedText, TooltipComponent>> getTooltip(String actionId, int level) {
                return tooltip.apply(actionId, level);
            }

            @Override
            public int getCooldown(String actionId) {
                return cooldown.applyAsInt(actionId);
            }
        });
    }

    /**
     * Each action runs in the order given, and the text printed by all of them comes back as one
     * string. The null only satisfies Action's return type.
     */
    public static String run(String... actions) {
        return capture(() -> {
            for (String action : actions) Main.exec(action);
            return null;
        });
    }

    /**
     * With dir still null, java.io.File resolves the path on its own, relative to the working
     * directory.
     */
    public static File file(String path) {
        return new File(dir, path);
    }

    /**
     * Unlike Runnable or Supplier, this lets the lambdas in boot and run throw checked exceptions.
     */
    private interface Action {
        Object run() throws Exception;
    }

    /**
     * The finally block puts the real stream back even when the action throws, so output after a
     * failure is not swallowed. A checked exception is rethrown wrapped in RuntimeException.
     */
    private static String capture(Action action) {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Autoflush makes each println reach the buffer at once.
        System.setOut(new PrintStream(buffer, true));
        try {
            action.run();
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            System.setOut(out);
        }
        // The captured text also goes to the real stream, so it shows in the test log as well as
        // being returned to the caller.
        out.print(buffer);
        return buffer.toString();
    }
}
