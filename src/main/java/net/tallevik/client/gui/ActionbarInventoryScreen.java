/*
 * Adds an editable copy of the three action slots to the survival and creative inventory screens.
 * onInventoryRender draws the slots, the stacked suspended-action tabs and, for the slot in
 * activeMenuSlot, a vertical picker list. It also picks one action id to show a tooltip for, and
 * stores that id in currentTooltipActionId only around its tooltip call. During that call
 * onGatherTooltip swaps the tooltip content for the action's own lines, headed by
 * ActionHeaderData. handleEarlyClick uses the same geometry to assign, hide or suspend actions and
 * to open and close the picker, and it rebuilds the list from ActionSystem on each call.
 */
package net.tallevik.client.gui;

import com.mojang.datafixers.util.Either;

import java.util.ArrayList;
import java.util.List;

import net.tallevik.ActionbarMod;
import net.tallevik.features.ActionSystem;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientTooltipComponentFactoriesEvent;
import net.minecraftforge.client.event.RenderTooltipEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The outer class listens on the Forge game bus for screen and tooltip events; the nested
 * TooltipEvents class goes to the mod bus for the factory registration.
 */
@Mod.EventBusSubscriber(modid = ActionbarMod.MODID, value = Dist.CLIENT)
public class ActionbarInventoryScreen {

    // Event-Bus für Tooltip-Factories (muss am MOD-BUS registriert werden!)
    @Mod.EventBusSubscriber(modid = ActionbarMod.MODID, value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static class TooltipEvents {
        @SubscribeEvent
        public static void registerTooltipComponents(RegisterClientTooltipComponentFactoriesEvent event) {
            // Links ActionHeaderData entries in a tooltip to ClientActionHeaderComponent, which is
            // how the header produced in onGatherTooltip gets drawn.
            event.register(ActionHeaderData.class, ClientActionHeaderComponent::new);
        }
    }

    /**
     * -1 means no picker is open; otherwise it holds the 1-based slot whose picker list is shown.
     * It is set and cleared only by handleEarlyClick, and any click outside the UI closes it.
     */
    private static int activeMenuSlot = -1;
    /**
     * Non-null only during the tooltip call in onInventoryRender; onGatherTooltip uses it to tell
     * this tooltip apart from every other one.
     */
    private static String currentTooltipActionId = null;

    // Custom Tooltip Data-Record
    public record ActionHeaderData(ResourceLocation icon, FormattedText title) implements TooltipComponent {}

    /**
     * Tooltip header row with the icon at the left and the title 20 px to the right.
     */
    public static class ClientActionHeaderComponent implements ClientTooltipComponent {
        private final ResourceLocation icon;
        private final FormattedCharSequence titleText;

        public ClientActionHeaderComponent(ActionHeaderData data) {
            this.icon = data.icon();
            this.titleText = Language.m_128107_().m_5536_(data.title());
        }

        @Override
        public int m_142103_() {
            // Height 18 leaves room for the 16 px icon drawn at y + 1.
            return 18;
        }

        @Override
        public int m_142069_(Font font) {
            // 20 px for the icon column plus the title width; the column is reserved even when
            // icon is null.
            return 20 + font.m_92724_(this.titleText);
        }

        @Override
        public void m_183452_(Font font, int x, int y, GuiGraphics graphics) {
            if (this.icon != null) {
                // Das Icon linksbündig zeichnen (16x16)
                graphics.m_280163_(this.icon, x, y + 1, 0.0F, 0.0F, 16, 16, 16, 16);
            }
            // Den Titel direkt neben dem Icon, mittig vertikal positioniert zeichnen
            graphics.m_280649_(font, this.titleText, x + 20, y + 5, 0xFFFFFFFF, true);
        }
    }

    /**
     * Builds the picker list with normal entries first and hidden entries after them; suspended
     * (bypassed) entries are never included. While Shift is held the source is every found action,
     * otherwise only the available ones.
     */
    private static List<ResourceLocation> getVisibleActionsForMenu() {
        boolean showAll = Screen.m_96638_();
        List<ResourceLocation> sourceList = showAll ? ActionSystem.getAllFoundActions() : ActionSystem.getAvailableActions();

        List<ResourceLocation> normalItems = new ArrayList<>();
        List<ResourceLocation> hiddenItems = new ArrayList<>();

        for (ResourceLocation loc : sourceList) {
            if (ActionSystem.isBypassed(loc.toString())) continue;

            if (ActionSystem.isHidden(loc.toString())) {
                hiddenItems.add(loc);
            } else {
                normalItems.add(loc);
            }
        }

        // Without Shift, hidden actions from the full list are still appended so they can be
        // un-hidden; the contains check keeps one entry per action.
        if (!showAll) {
            for (ResourceLocation loc : ActionSystem.getAllFoundActions()) {
                if (ActionSystem.isHidden(loc.toString()) && !ActionSystem.isBypassed(loc.toString()) && !hiddenItems.contains(loc)) {
                    hiddenItems.add(loc);
                }
            }
        }

        List<ResourceLocation> listToRender = new ArrayList<>(normalItems);
        listToRender.addAll(hiddenItems);
        return listToRender;
    }

    private static int getSlotY(int baseY, int idx) {
        // The list is rebuilt on each call, so a loop over n entries builds it n times. Its order
        // must match the caller's list, which holds while ActionSystem state stays unchanged in
        // between.
        List<ResourceLocation> list = getVisibleActionsForMenu();
        boolean showAll = Screen.m_96638_();

        int normalCount = 0;
        for (ResourceLocation loc : list) {
            if (!ActionSystem.isHidden(loc.toString())) {
                normalCount++;
            }
        }

        // Hidden entries count toward the spacing only when Shift is held, because otherwise they
        // are packed 2 px apart.
        int totalElementsForStepCalc = showAll ? list.size() : normalCount;

        int normalStep = 20;
        // Up to 6 entries use 20 px steps; each extra entry takes one pixel off, down to 4.
        // Example: 10 entries give 16, and 22 or more give 4.
        if (totalElementsForStepCalc > 6) {
            normalStep = Math.max(4, 20 - (totalElementsForStepCalc - 6));
        }

        if (idx < normalCount) {
            // Entry 0 spans yBase - 22 to yBase - 4, right above the slot, and later entries go
            // upward; steps under 18 make neighbouring entries overlap.
            return baseY - 22 - (idx * normalStep);
        } else {
            // Versteckter Eintrag, ohne Shift kompakt gestapelt
            int hiddenIdx = idx - normalCount;
            int compactHiddenStep = showAll ? normalStep : 2;
            // Example: 3 normal entries at step 20 and hidden index 1 without Shift give yBase -
            // 22 - 60 - 2 = yBase - 84.
            return baseY - 22 - (normalCount * normalStep) - (hiddenIdx * compactHiddenStep);
        }
    }

    /**
     * Hit test over the same geometry onInventoryRender draws: the three 20 px slots, each slot's
     * tab strips and, when a picker is open, its entries. All bounds include both ends.
     */
    public static boolean isHoveringActionbarUi(Screen inv, double mouseX, double mouseY) {
        int xBase = inv.f_96543_ / 2 + 95;
        int yBase = inv.f_96544_ - 22;

        for (int i = 1; i <= 3; i++) {
            int x = xBase + (i - 1) * 22;
            if (mouseX >= x && mouseX <= x + 20 && mouseY >= yBase && mouseY <= yBase + 20) return true;

            List<String> bypassedForSlot = ActionSystem.getBypassedSkillsForSlot(i);
            for (int j = 0; j < bypassedForSlot.size(); j++) {
                // Tabs are drawn 18 px tall, but the next tab below covers all of each one except
                // its top 5 px, so only that strip counts as the tab. Tab 0 spans yBase - 6 to
                // yBase - 1.
                int tabY = yBase - 6 - (j * 5);
                if (mouseX >= x + 1 && mouseX <= x + 19 && mouseY >= tabY && mouseY <= tabY + 5) return true;
            }
        }

        if (activeMenuSlot != -1) {
            int x = xBase + (activeMenuSlot - 1) * 22;
            List<ResourceLocation> listToRender = getVisibleActionsForMenu();

            for (int idx = 0; idx < listToRender.size(); idx++) {
                int sy = getSlotY(yBase, idx);
                if (mouseX >= x && mouseX <= x + 18 && mouseY >= sy && mouseY <= sy + 18) return true;
            }
        }
        return false;
    }

    @SuppressWarnings("null")
    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        // Refreshing on screen init means the picker works from fresh data each time an inventory
        // screen is set up.
        if (event.getScreen() instanceof InventoryScreen || event.getScreen() instanceof CreativeModeInventoryScreen) {
            ActionSystem.refreshCalculatedActions();
        }
    }

    @SuppressWarnings("null")
    @SubscribeEvent
    public static void onInventoryRender(ScreenEvent.Render.Post event) {
        if (!(event.getScreen() instanceof InventoryScreen) && !(event.getScreen() instanceof CreativeModeInventoryScreen)) return;

        Screen inv = event.getScreen();
        GuiGraphics gui = event.getGuiGraphics();

        int xBase = inv.f_96543_ / 2 + 95;
        int yBase = inv.f_96544_ - 22;
        
        String tooltipToRender = null;

        gui.m_280168_().m_85836_();
        // Lifting everything by 800 in z draws the bar over the inventory's own contents; the
        // matching pop is at the end of the method.
        gui.m_280168_().m_252880_(0.0F, 0.0F, 800.0F);

        for (int i = 1; i <= 3; i++) {
            int x = xBase + (i - 1) * 22;
            boolean hovered = event.getMouseX() >= x && event.getMouseX() <= x + 20 && event.getMouseY() >= yBase && event.getMouseY() <= yBase + 20;

            List<String> bypassedForSlot = ActionSystem.getBypassedSkillsForSlot(i);
            int hoveredTabIdx = -1;
            // Tabs are drawn from top to bottom so lower ones cover upper ones. The first hovered
            // match in this order wins, and tab hover is ignored while the slot itself is hovered
            // or any picker is open.
            for (int j = bypassedForSlot.size() - 1; j >= 0; j--) {
                int tabY = yBase - 6 - (j * 5); 
                boolean tabHovered = event.getMouseX() >= x + 1 && event.getMouseX() <= x + 19 && event.getMouseY() >= tabY && event.getMouseY() <= tabY + 5;
                
                if (tabHovered && hoveredTabIdx == -1 && !hovered && activeMenuSlot == -1) {
                    hoveredTabIdx = j;
                    tooltipToRender = bypassedForSlot.get(j);
                }
                // Passing hoveredTabIdx == j lets renderBypassedTab lift the hovered tab and
                // brighten it.
                renderBypassedTab(gui, bypassedForSlot.get(j), x + 1, tabY, hoveredTabIdx == j);
            }

            gui.m_280509_(x, yBase, x + 20, yBase + 20, hovered ? 0xCC444444 : 0xAA222222); 
            // A cyan outline marks the slot whose picker is open.
            gui.m_280637_(x, yBase, 20, 20, activeMenuSlot == i ? 0xFF00FFFF : 0xFFFFFFFF);

            String currentActionId = ActionSystem.getClientSlot(i);
            if (!currentActionId.isEmpty()) {
                ResourceLocation icon = ActionSystem.getActionIcon(currentActionId);
                if (icon != null) gui.m_280163_(icon, x + 2, yBase + 2, 0.0F, 0.0F, 16, 16, 16, 16);
                
                if (hovered) {
                    // Later assignments win, so a picker entry beats a slot and a slot beats a
                    // tab, and a later slot beats an earlier one.
                    tooltipToRender = currentActionId; 
                }
            }

            if (activeMenuSlot == i) {
                // Drawn inside the slot loop after the slot itself, and only for the slot whose
                // picker is open.
                String hoveredSkill = renderSkillList(gui, event.getMouseX(), event.getMouseY(), x, yBase);
                if (hoveredSkill != null) {
                    tooltipToRender = hoveredSkill; 
                }
            }
        }
        
        // Custom Hover-Tooltip rendern, falls wir über einem Slot, Tab oder Menü-Item sind
        if (tooltipToRender != null) {
            // The id is set only for the duration of this call. The finally block clears it even
            // on an exception, so tooltips elsewhere keep their normal content.
            currentTooltipActionId = tooltipToRender;
            try {
                gui.m_280168_().m_85836_();
                gui.m_280168_().m_252880_(0.0F, 0.0F, 200.0F);
                // Löst das Tooltip-Event aus, das den Inhalt ersetzt
                gui.m_280666_(Minecraft.m_91087_().f_91062_, List.of(Component.m_237119_()), event.getMouseX(), event.getMouseY());
                gui.m_280168_().m_85849_();
            } finally {
                currentTooltipActionId = null;
            }
        }

        gui.m_280168_().m_85849_();
    }

    @SuppressWarnings("null")
    @SubscribeEvent
    public static void onGatherTooltip(RenderTooltipEvent.GatherComponents event) {
        // Tooltips gathered while no id is set are left untouched.
        if (currentTooltipActionId != null) {
            // 1. Standard-Einträge des Tooltips entfernen
            event.getTooltipElements().clear();
            
            // 2. Holen aller Zeilen des originalen Skill-Zauber-Tooltips
            List<Either<FormattedText, TooltipComponent>> data = ActionSystem.getActionTooltip(currentTooltipActionId);
            
            // With no lines from ActionSystem the tooltip stays cleared.
            if (!data.isEmpty()) {
                // Only the first entry is turned into a header; entries from index 1 on are copied
                // unchanged.
                Either<FormattedText, TooltipComponent> first = data.get(0);
                
                // Extrahiere den Namen und wickle ihn in unser grafisches Header-Data-Record!
                if (first.left().isPresent()) {
                    ResourceLocation icon = ActionSystem.getActionIcon(currentTooltipActionId);
                    event.getTooltipElements().add(Either.right(new ActionHeaderData(icon, first.left().get())));
                } else {
                    event.getTooltipElements().add(first); // Sicherheits-Fallback
                }
                
                // Füge alle Zeilen darunter hinzu
                for (int i = 1; i < data.size(); i++) {
                    event.getTooltipElements().add(data.get(i));
                }
            }
        }
    }

    private static void renderBypassedTab(GuiGraphics gui, String skillId, int x, int y, boolean isHovered) {
        // A hovered tab is drawn 2 px higher, with brighter colours, so it stands out of the
        // stack.
        int renderY = isHovered ? y - 2 : y;
        gui.m_280509_(x, renderY, x + 18, renderY + 18, isHovered ? 0xDDCC7700 : 0xDD884400);
        gui.m_280637_(x, renderY, 18, 18, isHovered ? 0xFFFFBB00 : 0x88FF8800);
        ResourceLocation icon = ActionSystem.getActionIcon(skillId);
        if (icon != null) gui.m_280163_(icon, x + 1, renderY + 1, 0.0F, 0.0F, 16, 16, 16, 16);
    }

    private static void renderElement(GuiGraphics gui, ResourceLocation skillId, int idx, int x, int yBase, boolean isHovered) {
        int sy = getSlotY(yBase, idx);
        
        boolean isBypassed = ActionSystem.isBypassed(skillId.toString());
        boolean isHidden = ActionSystem.isHidden(skillId.toString());

        // A hovered entry shifts 2 px sideways: left for slot 3, right for slots 1 and 2.
        int renderX = isHovered ? (activeMenuSlot == 3 ? x - 2 : x + 2) : x;
        
        // 1. Hintergrund je nach Status (Standard / Suspendiert / Versteckt)
        int backgroundColor;
        // Hidden takes precedence over bypassed here and in the outline choice below.
        if (isHidden) {
            backgroundColor = isHovered ? 0xDD772222 : 0xDD441111;
        } else if (isBypassed) {
            backgroundColor = isHovered ? 0xDDCC7700 : 0xDD884400;
        } else {
            backgroundColor = isHovered ? 0xDD666666 : 0xDD333333;
        }
        gui.m_280509_(renderX, sy, renderX + 18, sy + 18, backgroundColor);

        // 2. Raster-Outlines je nach Status (Rot für Versteckt, Orange für Suspendiert, Cyan für Aktiv)
        int outlineColor;
        if (isHidden) {
            outlineColor = isHovered ? 0xFFFF3333 : 0x88FF3333;
        } else if (isBypassed) {
            outlineColor = isHovered ? 0xFFFFBB00 : 0x88FF8800;
        } else {
            outlineColor = isHovered ? 0xFF00FFFF : 0x55FFFFFF;
        }
        gui.m_280637_(renderX, sy, 18, 18, outlineColor);

        // 3. Zeichne das Zauber-Icon
        ResourceLocation icon = ActionSystem.getActionIcon(skillId.toString());
        if (icon != null) {
            gui.m_280163_(icon, renderX + 1, sy + 1, 0.0F, 0.0F, 16, 16, 16, 16);
        }

        // 4. Zeichne den Keybind des suspendierten Skills als Text unten rechts
        if (isBypassed && ActionSystem.EXTERNAL_KEYBIND_MAP.containsKey(skillId.toString())) {
            KeyMapping mapping = ActionSystem.EXTERNAL_KEYBIND_MAP.get(skillId.toString());
            String keyText = mapping.m_90863_().getString();
            // Falls der Keybind zu lang ist (z.B. "BUTTON 4"), kürzen
            if (keyText.length() > 2) {
                keyText = keyText.substring(0, 2);
            }
            
            gui.m_280168_().m_85836_();
            gui.m_280168_().m_252880_(0.0F, 0.0F, 400.0F); // Über dem Icon zeichnen
            gui.m_280168_().m_85841_(0.5f, 0.5f, 0.5f);
            // Half scale with doubled coordinates puts the key text at (renderX + 11, sy + 11) on
            // screen, in the entry's lower right.
            gui.m_280056_(Minecraft.m_91087_().f_91062_, keyText, (renderX + 11) * 2, (sy + 11) * 2, 0xFFFF55, true);
            gui.m_280168_().m_85849_();
        }
    }

    private static String renderSkillList(GuiGraphics gui, int mx, int my, int x, int yBase) {
        List<ResourceLocation> listToRender = getVisibleActionsForMenu();
        
        if (listToRender.isEmpty()) return null;

        // The hovered entry is the lowest index whose box holds the mouse.
        int hoveredIdx = -1;
        for (int i = 0; i < listToRender.size(); i++) {
            int sy = getSlotY(yBase, i);
            if (mx >= x && mx <= x + 18 && my >= sy && my <= sy + 18) {
                hoveredIdx = i;
                break;
            }
        }

        // Non-hovered entries are drawn from last to first so lower indices, nearer the slot,
        // cover higher ones where steps overlap. The hovered entry is drawn last so it sits on
        // top.
        for (int i = listToRender.size() - 1; i >= 0; i--) {
            if (i == hoveredIdx) continue;
            renderElement(gui, listToRender.get(i), i, x, yBase, false);
        }

        if (hoveredIdx != -1) {
            renderElement(gui, listToRender.get(hoveredIdx), hoveredIdx, x, yBase, true);
            // Returned as a string so onInventoryRender can use it as the tooltip id.
            return listToRender.get(hoveredIdx).toString();
        }
        return null;
    }

    /**
     * Returns true when the click lands on the bar UI and false otherwise. The checks run in
     * order: tabs, picker entries, then main slots. A click over the UI that matches none of them
     * is still reported as handled.
     */
    public static boolean handleEarlyClick(Screen inv, double mouseX, double mouseY, int clickedButton) {
        if (!isHoveringActionbarUi(inv, mouseX, mouseY)) {
            // Any click outside the UI closes an open picker.
            activeMenuSlot = -1;
            return false;
        }

        int xBase = inv.f_96543_ / 2 + 95;
        int yBase = inv.f_96544_ - 22;

        // 1. Prüfe auf Klick in die überlappenden Tabs
        if (activeMenuSlot == -1) {
            for (int i = 1; i <= 3; i++) {
                int x = xBase + (i - 1) * 22;
                List<String> bypassedForSlot = ActionSystem.getBypassedSkillsForSlot(i);
                for (int j = 0; j < bypassedForSlot.size(); j++) {
                    int tabY = yBase - 6 - (j * 5);
                    boolean tabHovered = mouseX >= x + 1 && mouseX <= x + 19 && mouseY >= tabY && mouseY <= tabY + 5;
                    if (tabHovered) {
                        String idStr = bypassedForSlot.get(j);
                        // With the Screen.m_96637_ modifier, a left or right click toggles the
                        // tab's suspended state; without it only a right click does. A plain left
                        // click falls through to the checks below.
                        if (Screen.m_96637_() && (clickedButton == 0 || clickedButton == 1)) {
                            ActionSystem.toggleBypass(idStr);
                            return true;
                        } else if (clickedButton == 1) {
                            ActionSystem.toggleBypass(idStr);
                            return true;
                        }
                    }
                }
            }
        }

        // 2. Prüfe auf Klick in die Skill-Liste
        if (activeMenuSlot != -1) {
            int x = xBase + (activeMenuSlot - 1) * 22;
            List<ResourceLocation> listToRender = getVisibleActionsForMenu();

            int clickedIdx = -1;
            for (int idx = 0; idx < listToRender.size(); idx++) {
                int sy = getSlotY(yBase, idx);
                if (mouseX >= x && mouseX <= x + 18 && mouseY >= sy && mouseY <= sy + 18) {
                    clickedIdx = idx;
                    break;
                }
            }

            if (clickedIdx != -1) {
                String idStr = listToRender.get(clickedIdx).toString();
                // Modifier plus left or right click toggles suspension, and right click alone
                // toggles hidden. Left click alone un-hides the entry and, if it is not suspended,
                // assigns it to the open slot and closes the picker.
                if (Screen.m_96637_() && (clickedButton == 0 || clickedButton == 1)) {
                    ActionSystem.toggleBypass(idStr);
                    return true;
                } else if (clickedButton == 1) {
                    ActionSystem.toggleHide(idStr);
                    return true;
                } else if (clickedButton == 0) {
                    if (ActionSystem.isHidden(idStr)) {
                        ActionSystem.toggleHide(idStr);
                    }
                    if (!ActionSystem.isBypassed(idStr)) {
                        ActionSystem.setSlotActionId(activeMenuSlot, idStr);
                        activeMenuSlot = -1;
                    }
                    return true;
                }
            }
        }

        // 3. Prüfe auf Klick in die Haupt-Slots
        for (int i = 1; i <= 3; i++) {
            int x = xBase + (i - 1) * 22;
            if (mouseX >= x && mouseX <= x + 20 && mouseY >= yBase && mouseY <= yBase + 20) {
                if (clickedButton == 0) { // Linksklick öffnet/schließt das Menü
                    // Left click opens this slot's picker, closes it when it is already open, or
                    // switches to it from another slot; other buttons are consumed without effect.
                    activeMenuSlot = (activeMenuSlot == i) ? -1 : i;
                }
                return true;
            }
        }

        // Example: a middle click on a picker entry ends here.
        return true;
    }
}
