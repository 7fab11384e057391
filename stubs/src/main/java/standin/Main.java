// The start of the stand-in client: boots it with the mods on the classpath (run it under
// standin.Agent, see README) and reads the player's actions from standard input, one a line,
// printing what happens. Mouse positions are GUI-scaled, as the slots in the README are.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;

/**
 * Drives the client from standard input instead of a window: boot builds it, loads the mods and
 * reloads resources, then each line read is run as one action by exec, whereas the game reacts to
 * its window's input events.
 */
public class Main {
    public static void main(String[] args) throws Exception {
        File gameDir = new File("run");
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("--gameDir")) gameDir = new File(args[i + 1]);
        }
        boot(gameDir);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            if (line.equals("quit")) break;
            try {
                exec(line);
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
        }
    }

    public static Minecraft boot(File gameDir) throws Exception {
        Minecraft minecraft = new Minecraft(gameDir);
        ModLoader.loadMods(minecraft);
        minecraft.f_91066_.m_92140_();
        minecraft.m_91098_().reload();
        System.out.println("[client] ready, game directory " + gameDir);
        return minecraft;
    }

    /** One player action: join, respawn, tick N, press KEY, hold|release ctrl|shift, open inventory|creative|pause,
     * close, mouse X Y, click left|right, render, rebind NAME KEY, controls, save, reload, pack NAME. */
    public static void exec(String line) throws Exception {
        Minecraft mc = Minecraft.m_91087_();
        String[] w = line.trim().split("\\s+");
        Window window = mc.m_91268_();
        switch (w[0]) {
            case "join" -> {
                mc.f_91073_ = new ClientLevel();
                mc.f_91074_ = new LocalPlayer();
                MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
            }
            case "respawn" -> {
                mc.f_91074_ = new LocalPlayer();
                MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.Clone());
            }
            case "tick" -> {
                for (int i = w.length > 1 ? Integer.parseInt(w[1]) : 1; i > 0; i--) mc.tick();
            }
            case "press" -> {
                // While any screen is open, the key is only reported and dropped, rather than
                // passed to that screen as the game does.
                if (mc.f_91080_ != null) System.out.println("the open screen takes the key");
                else KeyMapping.m_90835_(InputConstants.getKey(w[1]));
            }
            case "hold", "release" -> {
                boolean down = w[0].equals("hold");
                if (w[1].equals("ctrl")) Screen.controlDown = down;
                else if (w[1].equals("shift")) Screen.shiftDown = down;
                else throw new IllegalArgumentException("hold|release ctrl|shift");
            }
            case "open" -> mc.m_91152_(switch (w[1]) {
                case "inventory" -> new InventoryScreen();
                case "creative" -> new CreativeModeInventoryScreen();
                case "pause" -> new PauseScreen();
                default -> throw new IllegalArgumentException("open inventory|creative|pause");
            });
            case "close" -> mc.m_91152_(null);
            case "mouse" -> {
                // GUI-scaled positions are turned into window pixels by the ratio of m_85443_ to
                // m_85445_: with 1920 and 960 the factor is 2, so mouse 100 50 goes to 200, 100.
                double scale = (double) window.m_85443_() / window.m_85445_();
                mc.f_91067_.setPos(Double.parseDouble(w[1]) * scale, Double.parseDouble(w[2]) * scale);
            }
            case "click" -> {
                int button = w[1].equals("right") ? 1 : 0;
                int mods = (Screen.controlDown ? 2 : 0) | (Screen.shiftDown ? 1 : 0);
                // The click is sent as a press then a release with window handle 0, not from a
                // real window.
                mc.f_91067_.m_91530_(0L, button, 1, mods);
                mc.f_91067_.m_91530_(0L, button, 0, mods);
            }
            case "render" -> {
                System.out.println("frame: " + (mc.f_91080_ == null ? "HUD" : mc.f_91080_.getTitle()));
                mc.render();
            }
            case "rebind" -> {
                KeyMapping mapping = find(mc, w[1]);
                Screen previous = mc.f_91080_;
                mc.m_91152_(new Screen("Key Binds") {
                });
                mc.f_91066_.m_92159_(mapping, InputConstants.getKey(w[2]));
                KeyMapping.m_90854_();
                System.out.println(w[1] + " set to " + mapping.m_90863_().getString());
                mc.m_91152_(previous);
            }
            case "controls" -> {
                for (KeyMapping mapping : mc.f_91066_.f_92059_) {
                    List<String> conflicts = new ArrayList<>();
                    for (KeyMapping other : mc.f_91066_.f_92059_) {
                        if (other != mapping && !mapping.m_90862_() && mapping.m_90850_(other)) conflicts.add(Component.m_237115_(other.m_90860_()).getString());
                    }
                    System.out.println("  " + Component.m_237115_(mapping.m_90858_()).getString() + " / "
                            + Component.m_237115_(mapping.m_90860_()).getString() + ": "
                            + mapping.m_90863_().getString() + (mapping.m_90864_() ? " (default)" : "")
                            + (mapping.m_90862_() ? " (unbound)" : "")
                            + (conflicts.isEmpty() ? "" : " conflicts with " + conflicts));
                }
            }
            case "save" -> {
                mc.f_91066_.m_92169_();
                System.out.println("saved " + new File(mc.f_91069_, "options.txt"));
            }
            case "reload" -> {
                mc.m_91098_().reload();
                System.out.println("resources reloaded");
            }
            case "pack" -> {
                mc.m_91098_().enablePack(line.trim().substring(5).trim());
                System.out.println("pack enabled (reload to apply)");
            }
            default -> System.out.println("unknown action: " + w[0]);
        }
    }

    private static KeyMapping find(Minecraft mc, String name) {
        for (KeyMapping mapping : mc.f_91066_.f_92059_) {
            if (mapping.m_90860_().equals(name)) return mapping;
        }
        throw new IllegalArgumentException("no key " + name);
    }
}
