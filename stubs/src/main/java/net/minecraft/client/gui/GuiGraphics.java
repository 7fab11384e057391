// Stand-in for Minecraft 1.20.1's GuiGraphics, a renderer stand-in: it prints one line for each fill,
// outline, blit, text and tooltip element, at screen coordinates with the pose applied.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.datafixers.util.Either;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraftforge.client.event.RenderTooltipEvent;
import net.minecraftforge.common.MinecraftForge;

public class GuiGraphics {
    private final Minecraft minecraft;
    private final PoseStack pose = new PoseStack();

    public GuiGraphics(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public PoseStack m_280168_() {
        return pose;
    }

    private String at(float x, float y) {
        return Math.round(pose.x(x)) + "," + Math.round(pose.y(y));
    }

    private static String color(int color) {
        return String.format("#%08X", color);
    }

    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        // Prints the corners in the given order; Minecraft's fill swaps them so the smaller
        // coordinate comes first.
        System.out.println("  fill " + at(x1, y1) + " to " + at(x2, y2) + " " + color(color));
    }

    public void m_280637_(int x, int y, int width, int height, int color) {
        System.out.println("  outline " + at(x, y) + " " + width + "x" + height + " " + color(color));
    }

    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height,
            int texWidth, int texHeight) {
        boolean found = minecraft.m_91097_().getTexture(texture) != null
                || minecraft.m_91098_().m_213713_(texture).isPresent();
        float[] shade = RenderSystem.getShaderColor();
        String tint = shade[0] == 1.0F && shade[1] == 1.0F && shade[2] == 1.0F && shade[3] == 1.0F ? ""
                : String.format(Locale.ROOT, " shader %.1f,%.1f,%.1f,%.1f", shade[0], shade[1], shade[2], shade[3]);
        System.out.println("  blit " + (found ? "" : "MISSING ") + texture + " " + at(x, y) + " " + width + "x"
                + height + tint);
    }

    private void text(String kind, String text, float x, float y, int color) {
        String scale = pose.scale() == 1.0F ? "" : " scale " + pose.scale();
        System.out.println("  " + kind + " \"" + text + "\" " + at(x, y) + " " + color(color) + scale);
    }

    public int m_280056_(Font font, String text, int x, int y, int color, boolean dropShadow) {
        text("text", text, x, y, color);
        return x + font.m_92895_(text);
    }

    public void m_280137_(Font font, String text, int x, int y, int color) {
        text("centered-text", text, x - font.m_92895_(text) / 2.0F, y, color);
    }

    public int m_280649_(Font font, FormattedCharSequence text, float x, float y, int color, boolean dropShadow) {
        text("text", text.getText(), x, y, color);
        return (int) x + font.m_92724_(text);
    }

    /** Forge's tooltip path: the elements pass through RenderTooltipEvent.GatherComponents first. */
    public void m_280666_(Font font, List<? extends FormattedText> lines, int mouseX, int mouseY) {
        List<Either<FormattedText, TooltipComponent>> elements = new ArrayList<>();
        for (FormattedText line : lines) elements.add(Either.left(line));
        MinecraftForge.EVENT_BUS.post(new RenderTooltipEvent.GatherComponents(elements));
        // Always at the cursor plus 12 across and minus 12 down, with none of the clamping to the
        // screen edges that Minecraft's default positioner applies.
        System.out.println("  tooltip at " + at(mouseX + 12, mouseY - 12) + ":");
        int x = mouseX + 12;
        int y = mouseY - 12;
        for (Either<FormattedText, TooltipComponent> element : elements) {
            if (element.left().isPresent()) {
                FormattedText line = element.left().get();
                String styles = line instanceof MutableComponent c && !c.getStyles().isEmpty() ? " " + c.getStyles() : "";
                System.out.println("  tooltip-line \"" + line.getString() + "\"" + styles);
                // Each text line takes 10 pixels here; Minecraft also leaves 2 extra pixels after
                // the first line.
                y += 10;
            } else {
                ClientTooltipComponent component = ClientTooltipComponent.create(element.right().get());
                System.out.println("  tooltip-component " + component.getClass().getSimpleName() + " "
                        + component.m_142069_(font) + "x" + component.m_142103_());
                component.m_183452_(font, x, y, this);
                y += component.m_142103_();
            }
        }
    }
}
