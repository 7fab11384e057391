/*
 * Plugs a second mod into ActionSystem. The constructor registers a gatherer that offers one fixed
 * action at level 3, a data provider that answers tooltips for that action only, and a trigger
 * handler that claims it, logs the cast and starts a cooldown. Keys creates two key mappings on
 * the client's MOD bus, and Ticks polls them on the game bus at the end of each client tick. Ticks
 * uses the static fields that Keys fills, so registration has to come first.
 */
package net.tallevik.example;

import java.util.List;

import com.mojang.datafixers.util.Either;

import net.minecraft.client.KeyMapping;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.tallevik.features.ActionSystem;

/**
 * A second mod: two keys sharing the action keys R and V, and one API action with a level, a
 * tooltip, a trigger and a cooldown.
 */
@Mod("examplemod")
public class ExampleMod {
    /**
     * One string serves all three callbacks. The gatherer parses it into a ResourceLocation, and
     * the provider and handler compare ids against it with equals, so they stay matched when it
     * changes.
     */
    static final String FIREBALL = "examplemod:skills/fireball";
    /**
     * Both fields are set by Keys.register and read by Ticks.onTick without a null check.
     */
    static KeyMapping dash;
    static KeyMapping glide;

    public ExampleMod() {
        // Each call adds the id and maps it to level 3. That level is what getTooltip later
        // receives.
        ActionSystem.registerGatherer((collected, levels) -> {
            ResourceLocation id = new ResourceLocation(FIREBALL);
            collected.add(id);
            levels.put(id, 3);
        });
        ActionSystem.registerDataProvider(new ActionSystem.ActionDataProvider() {
            @Override
            public ResourceLocation getIcon(String actionId) {
                // A null icon leaves the choice to ActionSystem, which IconTest shows falling back
                // to the owning mod's logo and then to a generic icon.
                return null;
            }

            @Override
            public List<Either<FormattedText, TooltipComponent>> getTooltip(String actionId, int level) {
                // Other ids get null so that another provider or the defaults can answer. For this
                // action at level 3, the second line reads "Level 3: 30 damage".
                if (!actionId.equals(FIREBALL)) return null;
                return List.of(Either.left(Component.m_237113_("Fireball")),
                        Either.left(Component.m_237113_("Level " + level + ": " + (10 * level) + " damage")));
            }

            @Override
            public int getCooldown(String actionId) {
                // Zero reports no cooldown from the provider. CooldownTest shows that a value set
                // through setExternalCooldown is read instead while it runs.
                return 0;
            }
        });
        ActionSystem.registerTriggerHandler((actionId, slot) -> {
            // Returning false passes the action to the next registered handler, and returning true
            // ends the chain, as RoutingTest shows with three handlers.
            if (!actionId.equals(FIREBALL)) return false;
            System.out.println("[examplemod] Fireball cast from slot " + slot);
            // The value is in ticks: CooldownTest reads 45 of them as 3 seconds left.
            ActionSystem.setExternalCooldown(actionId, 60);
            return true;
        });
    }

    @Mod.EventBusSubscriber(modid = "examplemod", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static class Keys {
        @SubscribeEvent
        public static void register(RegisterKeyMappingsEvent event) {
            dash = new KeyMapping("key.examplemod.dash", 82, "key.categories.movement_plus");
            glide = new KeyMapping("key.examplemod.glide", 86, "key.categories.movement_plus");
            event.register(dash);
            event.register(glide);
        }
    }

    @Mod.EventBusSubscriber(modid = "examplemod", value = Dist.CLIENT)
    public static class Ticks {
        @SubscribeEvent
        public static void onTick(TickEvent.ClientTickEvent event) {
            // Only the END phase is handled, so each tick gets one pass. Each loop repeats while
            // m_90859_ returns true and prints one line per true result.
            if (event.phase != TickEvent.Phase.END) return;
            while (dash.m_90859_()) System.out.println("[examplemod] Dash pressed");
            while (glide.m_90859_()) System.out.println("[examplemod] Glide pressed");
        }
    }
}
