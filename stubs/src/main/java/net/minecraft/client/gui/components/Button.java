// Stand-in for Minecraft 1.20.1's Button: bounds, message, tooltip; a left click inside presses it.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public class Button implements GuiEventListener {
    private final Component message;
    private final OnPress onPress;
    private final int x, y, width, height;
    private final Tooltip tooltip;

    private Button(Builder b) {
        this.message = b.message;
        this.onPress = b.onPress;
        this.x = b.x;
        this.y = b.y;
        this.width = b.width;
        this.height = b.height;
        this.tooltip = b.tooltip;
    }

    public static Builder m_253074_(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    public void render(GuiGraphics graphics) {
        System.out.println("  button \"" + message.getString() + "\" " + x + "," + y + " " + width + "x" + height
                + (tooltip == null ? "" : " tooltip \"" + tooltip.getMessage().getString() + "\""));
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // No active or visible check here, unlike Minecraft, where a disabled or hidden button
        // ignores clicks; the half-open bounds test is the same.
        if (button != 0 || mouseX < x || mouseX >= x + width || mouseY < y || mouseY >= y + height) return false;
        System.out.println("button \"" + message.getString() + "\" pressed");
        onPress.m_93750_(this);
        return true;
    }

    public interface OnPress {
        void m_93750_(Button button);
    }

    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x, y, width = 150, height = 20;
        private Tooltip tooltip;

        Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder m_252987_(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder m_257505_(Tooltip tooltip) {
            this.tooltip = tooltip;
            return this;
        }

        public Button m_253136_() {
            return new Button(this);
        }
    }
}
