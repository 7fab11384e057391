// Stand-in for Minecraft 1.20.1's GuiEventListener: a screen's widget that takes clicks.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
    boolean m_6375_(double mouseX, double mouseY, int button);
}
