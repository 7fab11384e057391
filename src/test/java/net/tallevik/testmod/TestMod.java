/*
 * Registers three client key mappings in the movement_plus category when Forge posts the
 * key-mapping registration event on the mod bus, and keeps them in static fields for the tests to
 * read. The fields stay null until that event has run.
 */
package net.tallevik.testmod;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** A second mod for the tests: three keys on R, V and R, registered from its own MOD bus. */
@Mod("testmod")
public class TestMod {
    public static KeyMapping dash;
    public static KeyMapping glide;
    public static KeyMapping roll;

    @Mod.EventBusSubscriber(modid = "testmod", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static class Keys {
        @SubscribeEvent
        public static void register(RegisterKeyMappingsEvent event) {
            dash = new KeyMapping("key.testmod.dash", 82, "key.categories.movement_plus");
            glide = new KeyMapping("key.testmod.glide", 86, "key.categories.movement_plus");
            // Same default code as dash, so these two mappings start out bound to one key.
            roll = new KeyMapping("key.testmod.roll", 82, "key.categories.movement_plus");
            event.register(dash);
            event.register(glide);
            event.register(roll);
        }
    }
}
