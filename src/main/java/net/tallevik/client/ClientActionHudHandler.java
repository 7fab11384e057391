/*
 * Draws the three action slots on the in-game HUD, right of the hotbar, each frame after the
 * vanilla hotbar overlay has rendered. onRenderOverlay filters the event and hands the window size
 * to renderActionSlots. renderActionSlots reads each slot's assigned action, its suspended
 * (bypassed) actions, icons, cooldowns and key names from ActionSystem. Nothing is stored here.
 * The x and y formulas are the same ones ActionbarInventoryScreen uses, so the slots sit in the
 * same place in both views.
 */
package net.tallevik.client;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.List;

import net.tallevik.ActionbarMod;
import net.tallevik.features.ActionSystem;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Rendert die 3 Action-Slots rechts neben der Hotbar.
 */
@Mod.EventBusSubscriber(modid = ActionbarMod.MODID, value = Dist.CLIENT)
public class ClientActionHudHandler {

    @SubscribeEvent
    public static void onRenderOverlay(RenderGuiOverlayEvent.Post event) {
        Minecraft mc = Minecraft.m_91087_();
        
        // Nur im normalen Spielmodus zeichnen, wenn kein Inventar/Menü offen ist
        if (mc.f_91080_ != null || mc.f_91074_ == null) {
            return;
        }

        // The event fires once per overlay; drawing only after the hotbar one draws the slots once
        // per frame and on top of the hotbar.
        if (event.getOverlay() != VanillaGuiOverlay.HOTBAR.type()) {
            return;
        }

        renderActionSlots(event.getGuiGraphics(), event.getWindow().m_85445_(), event.getWindow().m_85446_());
    }

    private static void renderActionSlots(GuiGraphics graphics, int screenWidth, int screenHeight) {
        Minecraft mc = Minecraft.m_91087_();
        // Start rechts neben der Hotbar
        int startX = screenWidth / 2 + 95;
        // Example: a 480x270 window gives startX 335 and baseY 248, so the slots start at x 335,
        // 357 and 379, each 20 px wide with a 2 px gap.
        int baseY = screenHeight - 22;

        // Slot numbers are 1-based, the form ActionSystem takes for slots and key names.
        for (int slotIndex = 1; slotIndex <= 3; slotIndex++) {
            int xOffset = startX + (slotIndex - 1) * 22;

            // 1. Suspendierte / Deaktivierte Zauber auf diesem Slot stapeln (Tabs nach oben)
            List<String> bypassedForSlot = ActionSystem.getBypassedSkillsForSlot(slotIndex);
            // Walking from the last tab to the first draws lower-index tabs later, so each covers
            // the one above it. Tab i sits at baseY - 4 - 4i (tab 0 at 244 and tab 2 at 236 for
            // baseY 248). Each tab is 18 px tall, so only a 4 px strip shows above the next one,
            // and the main slot drawn afterwards covers all of tab 0 except its top 4 px.
            for (int i = bypassedForSlot.size() - 1; i >= 0; i--) {
                String bypassedId = bypassedForSlot.get(i);
                ResourceLocation tabIcon = ActionSystem.getActionIcon(bypassedId);
                
                // A tab without an icon is skipped but keeps its index, so a gap appears in the
                // stack.
                if (tabIcon != null) {
                    int tabYOffset = baseY - 4 - (i * 4); // 4 Pixel über dem jeweils darunterliegenden Widget stapeln
                    
                    // Dunkler Hintergrund des überlappenden Tabs
                    graphics.m_280509_(xOffset + 1, tabYOffset, xOffset + 19, tabYOffset + 18, 0xAA884400);
                    graphics.m_280637_(xOffset + 1, tabYOffset, 18, 18, 0x88FF8800); // Orange Outline = Zauber ist suspendiert
                    
                    // Cooldown Prüfung für das Tab Icon
                    int cd = ActionSystem.getActionCooldown(bypassedId);
                    if (cd > 0) {
                        // The 0.3 shader tint darkens the icon while it is on cooldown. Resetting
                        // it to white right after matters because the tint stays in effect for
                        // every later draw.
                        RenderSystem.setShaderColor(0.3F, 0.3F, 0.3F, 1.0F);
                        graphics.m_280163_(tabIcon, xOffset + 2, tabYOffset + 1, 0.0F, 0.0F, 16, 16, 16, 16);
                        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
                    } else {
                        graphics.m_280163_(tabIcon, xOffset + 2, tabYOffset + 1, 0.0F, 0.0F, 16, 16, 16, 16);
                    }
                }
            }

            // 2. Aktiven Haupt-Slot zeichnen
            String actionId = ActionSystem.getClientSlot(slotIndex);

            // An empty slot shows a dim placeholder with its key label only when suspended actions
            // are stacked on it, so the tabs keep a base; with none, nothing is drawn.
            if (actionId.isEmpty()) {
                if (!bypassedForSlot.isEmpty()) {
                    graphics.m_280509_(xOffset, baseY, xOffset + 20, baseY + 20, 0x33000000);
                    graphics.m_280637_(xOffset, baseY, 20, 20, 0x55FFFFFF);
                    String displayKey = ActionSystem.getKeyName(slotIndex);
                    // The pose is scaled to half size, so the text position is doubled to land at
                    // (xOffset + 14, baseY + 14) on screen; the pop restores the scale for the
                    // next slot.
                    graphics.m_280168_().m_85836_();
                    graphics.m_280168_().m_85841_(0.5f, 0.5f, 0.5f);
                    graphics.m_280056_(mc.f_91062_, displayKey, (xOffset + 14) * 2, (baseY + 14) * 2, 0x999999, true);
                    graphics.m_280168_().m_85849_();
                }
                continue;
            }

            ResourceLocation icon = ActionSystem.getActionIcon(actionId);
            // With no icon the slot is left out entirely, key label included, while its tabs are
            // already drawn.
            if (icon == null) continue;

            // Zeichne den Standard-Hintergrund und Outline
            graphics.m_280509_(xOffset, baseY, xOffset + 20, baseY + 20, 0x66000000);
            graphics.m_280637_(xOffset, baseY, 20, 20, 0xFF444444);
            
            int cooldownSeconds = ActionSystem.getActionCooldown(actionId);
            boolean isOnCooldown = cooldownSeconds > 0;
            
            // Zeichne Haupt-Icon mit grauem Overlay, wenn auf Cooldown
            if (isOnCooldown) {
                RenderSystem.setShaderColor(0.3F, 0.3F, 0.3F, 1.0F);
                graphics.m_280163_(icon, xOffset + 2, baseY + 2, 0.0F, 0.0F, 16, 16, 16, 16);
                RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
                
                // Cooldown-Zahl zentriert anzeigen (mit Z-Buffer Boost, damit sie über dem Icon liegt!)
                graphics.m_280168_().m_85836_();
                graphics.m_280168_().m_252880_(0.0F, 0.0F, 200.0F);
                // x = xOffset + 10 is the horizontal center of the 20 px slot, and the number is
                // centered on it.
                graphics.m_280137_(mc.f_91062_, String.valueOf(cooldownSeconds), xOffset + 10, baseY + 6, 0xFFFFFF);
                graphics.m_280168_().m_85849_();
            } else {
                graphics.m_280163_(icon, xOffset + 2, baseY + 2, 0.0F, 0.0F, 16, 16, 16, 16);
            }

            // Zeichne Tasten-Shortcut klein rechts unten
            String displayKey = ActionSystem.getKeyName(slotIndex);
            graphics.m_280168_().m_85836_();
            graphics.m_280168_().m_85841_(0.5f, 0.5f, 0.5f);
            // Yellow marks an assigned slot; the empty placeholder above uses grey.
            graphics.m_280056_(mc.f_91062_, displayKey, (xOffset + 14) * 2, (baseY + 14) * 2, 0xFFFF00, true);
            graphics.m_280168_().m_85849_();
        }
    }
}
