/*
 * Records which mod registers each key mapping, before RegisterKeyMappingsEvent.register runs. It
 * reads the active namespace from ModLoadingContext and passes it to
 * ActionSystem.registerKeybindOrigin. The exporter looks up owners in
 * ActionSystem.KEYBIND_MOD_OWNERS and falls back to parsing the key category when it finds none.
 */
package net.tallevik.mixin;

import net.tallevik.features.ActionSystem;
import net.minecraft.client.KeyMapping;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.fml.ModLoadingContext;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * remap is off because the target is a Forge event class, whose method names are not remapped.
 */
@Mixin(value = RegisterKeyMappingsEvent.class, remap = false)
public class RegisterKeyMappingsEventMixin {
    @Inject(method = "register(Lnet/minecraft/client/KeyMapping;)V", at = @At("HEAD"), remap = false)
    private void actionbar$onKeybindRegister(KeyMapping key, CallbackInfo ci) {
        // When the namespace is null, "minecraft" or "forge", nothing is recorded, and the
        // mapping's owner is later derived from its category.
        String modId = ModLoadingContext.get().getActiveNamespace();
        // Do not count vanilla Minecraft or Forge framework keybinds as mod owners!
        if (modId != null && !modId.equals("minecraft") && !modId.equals("forge")) {
            ActionSystem.registerKeybindOrigin(key, modId);
        }
    }
}
