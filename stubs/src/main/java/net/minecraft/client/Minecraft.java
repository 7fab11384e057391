// Stand-in for Minecraft 1.20.1's Minecraft client: the instance, game directory, options, player and
// level, the current screen, queued tasks, ticks and frames. No world and no real rendering.
package net.minecraft.client;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Queue;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.server.packs.resources.ReloadableResourceManager;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class Minecraft {
    private static Minecraft instance;

    public final File f_91069_;
    public final Options f_91066_;
    public final Font f_91062_ = new Font();
    public final MouseHandler f_91067_ = new MouseHandler(this);
    public ClientLevel f_91073_;
    public LocalPlayer f_91074_;
    public Screen f_91080_;
    /**
     * Fixed size and GUI scale here; Minecraft derives the scale from the window size and the GUI
     * scale option.
     */
    private final Window window = new Window(854, 480, 2);
    private final ReloadableResourceManager resourceManager;
    private final TextureManager textureManager = new TextureManager();
    private final Queue<Runnable> tasks = new ArrayDeque<>();

    public Minecraft(File gameDir) {
        instance = this;
        this.f_91069_ = gameDir;
        this.f_91066_ = new Options(gameDir);
        this.resourceManager = new ReloadableResourceManager(new File(gameDir, "resourcepacks"));
    }

    public static Minecraft m_91087_() {
        return instance;
    }

    public TextureManager m_91097_() {
        return textureManager;
    }

    public ReloadableResourceManager m_91098_() {
        return resourceManager;
    }

    public Window m_91268_() {
        return window;
    }

    /** Queues a task for the start of the next tick. */
    public void m_6937_(Runnable task) {
        tasks.add(task);
    }

    public void m_91152_(Screen screen) {
        Screen old = f_91080_;
        if (old != null && screen != old) MinecraftForge.EVENT_BUS.post(new ScreenEvent.Closing(old));
        // A null screen just stays null here; Minecraft instead opens the title screen when no
        // level is loaded.
        f_91080_ = screen;
        if (screen != null) screen.m_6575_(this, window.m_85445_(), window.m_85446_());
    }

    public void tick() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (f_91073_ != null) f_91073_.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** One frame: the HUD overlays in a world with no screen open, else the screen at the cursor. */
    public void render() {
        GuiGraphics graphics = new GuiGraphics(this);
        int mouseX = (int) (f_91067_.m_91589_() * window.m_85445_() / window.m_85443_());
        int mouseY = (int) (f_91067_.m_91594_() * window.m_85446_() / window.m_85444_());
        if (f_91080_ != null) {
            f_91080_.m_88315_(graphics, mouseX, mouseY, 0.0F);
            MinecraftForge.EVENT_BUS.post(new ScreenEvent.Render.Post(f_91080_, graphics, mouseX, mouseY, 0.0F));
        } else if (f_91073_ != null) {
            for (VanillaGuiOverlay overlay : VanillaGuiOverlay.values()) {
                // Only the Post event is posted for each overlay, with no Pre event and no
                // drawing, unlike Forge's overlay rendering.
                MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(window, graphics, 0.0F, overlay.type()));
            }
        }
    }
}
