// Stand-in for Minecraft 1.20.1's Screen: size, widgets, held modifiers; Forge posts its init event.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;

public class Screen {
    public static boolean controlDown;
    public static boolean shiftDown;

    private final String title;
    public int f_96543_;
    public int f_96544_;
    private final List<GuiEventListener> children = new ArrayList<>();

    protected Screen(String title) {
        this.title = title;
    }

    public static boolean m_96637_() {
        return controlDown;
    }

    public static boolean m_96638_() {
        return shiftDown;
    }

    public String getTitle() {
        return title;
    }

    public void m_6575_(Minecraft minecraft, int width, int height) {
        this.f_96543_ = width;
        this.f_96544_ = height;
        children.clear();
        // Only Init.Post is posted here; Forge also posts Init.Pre before the screen builds its
        // own widgets.
        MinecraftForge.EVENT_BUS.post(new ScreenEvent.Init.Post(this, children::add));
    }

    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (GuiEventListener child : children) {
            if (child instanceof Button button) button.render(graphics);
        }
    }

    public boolean m_6375_(double mouseX, double mouseY, int button) {
        System.out.println(title + " got click " + button + " at " + (int) mouseX + "," + (int) mouseY);
        for (GuiEventListener child : children) {
            if (child.m_6375_(mouseX, mouseY, button)) return true;
        }
        return false;
    }
}
