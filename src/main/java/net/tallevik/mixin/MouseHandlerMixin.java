/*
 * Offers mouse-button presses to ActionbarInventoryScreen.handleEarlyClick while a survival or
 * creative inventory is open. This happens before MouseHandler.onPress does anything else. The raw
 * cursor position is scaled into GUI coordinates first. If the handler returns true, the press is
 * cancelled, so the screen never receives it.
 */
package net.tallevik.mixin;

import net.tallevik.client.gui.ActionbarInventoryScreen;
import net.minecraft.client.Minecraft;
import net.minecraft.client.MouseHandler;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Leitet Mausklicks im Inventar an die Actionbar weiter, bevor sie normal verarbeitet werden.
 */
@Mixin(value = MouseHandler.class, priority = 100)
public class MouseHandlerMixin {

    @Inject(method = "onPress", at = @At("HEAD"), cancellable = true)
    private void actionbar$interceptEarlyClick(long windowPtr, int button, int action, int mods, CallbackInfo ci) {
        // Only GLFW_PRESS (1) is checked; releases and repeats fall through to normal handling.
        if (action == 1) {
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91080_ instanceof InventoryScreen || mc.f_91080_ instanceof CreativeModeInventoryScreen) {
                // Scales the raw coordinate by the ratio of the two window values. For example,
                // raw 960 with 480 and 1920 gives 960 × 480 / 1920 = 240.
                double mouseX = mc.f_91067_.m_91589_() * mc.m_91268_().m_85445_() / mc.m_91268_().m_85443_();
                double mouseY = mc.f_91067_.m_91594_() * mc.m_91268_().m_85446_() / mc.m_91268_().m_85444_();
                
                if (ActionbarInventoryScreen.handleEarlyClick(mc.f_91080_, mouseX, mouseY, button)) {
                    ci.cancel(); // Klick wurde von der Actionbar verarbeitet
                }
            }
        }
    }
}
