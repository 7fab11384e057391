/*
 * Makes a KeyMapping report the key stored for it in ActionSystem.SHADOW_KEY_MAP instead of its
 * current key. This applies to its display name, its saved string, its default and unbound checks,
 * and conflict checks. Each hook runs at the method head and returns early only when the mapping
 * has an entry; otherwise the original method runs. setKey records every key set outside an
 * ActionSystem internal swap, so the map keeps the player's chosen key while ActionSystem changes
 * the live one.
 */
package net.tallevik.mixin;

import com.mojang.blaze3d.platform.InputConstants;

import net.tallevik.features.ActionSystem;
import net.minecraft.client.KeyMapping;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Priority 50 sets this mixin's apply order relative to other mixins targeting KeyMapping.
 */
@Mixin(value = KeyMapping.class, priority = 50)
public abstract class KeyMappingMixin {

    @Shadow
    @Final
    private InputConstants.Key f_90814_;

    @Inject(method = "getTranslatedKeyMessage", at = @At("HEAD"), cancellable = true)
    private void actionbar$showShadowKeyName(CallbackInfoReturnable<Component> cir) {
        KeyMapping me = (KeyMapping) (Object) this;
        if (ActionSystem.SHADOW_KEY_MAP.containsKey(me)) {
            // The shadow key's m_84875_ supplies the text shown in the controls screen.
            cir.setReturnValue(ActionSystem.SHADOW_KEY_MAP.get(me).m_84875_());
        }
    }

    @Inject(method = "saveString", at = @At("HEAD"), cancellable = true)
    private void actionbar$saveShadowKeyToDisk(CallbackInfoReturnable<String> cir) {
        KeyMapping me = (KeyMapping) (Object) this;
        if (ActionSystem.SHADOW_KEY_MAP.containsKey(me)) {
            // Save the shadowed key instead of the currently set one
            cir.setReturnValue(ActionSystem.SHADOW_KEY_MAP.get(me).m_84874_());
        }
    }

    @Inject(method = "isDefault", at = @At("HEAD"), cancellable = true)
    private void actionbar$shadowIsDefault(CallbackInfoReturnable<Boolean> cir) {
        KeyMapping me = (KeyMapping) (Object) this;
        if (ActionSystem.SHADOW_KEY_MAP.containsKey(me)) {
            // Compares the shadow key with f_90814_, not the live key.
            cir.setReturnValue(ActionSystem.SHADOW_KEY_MAP.get(me).equals(this.f_90814_));
        }
    }

    @Inject(method = "isUnbound", at = @At("HEAD"), cancellable = true)
    private void actionbar$shadowIsUnbound(CallbackInfoReturnable<Boolean> cir) {
        KeyMapping me = (KeyMapping) (Object) this;
        if (ActionSystem.SHADOW_KEY_MAP.containsKey(me)) {
            // Unbound means the shadow key equals InputConstants.f_84822_.
            cir.setReturnValue(ActionSystem.SHADOW_KEY_MAP.get(me).equals(InputConstants.f_84822_));
        }
    }

    @Inject(method = "same", at = @At("HEAD"), cancellable = true)
    private void actionbar$shadowConflictCheck(KeyMapping other, CallbackInfoReturnable<Boolean> cir) {
        KeyMapping me = (KeyMapping) (Object) this;
        // If either mapping has a shadow entry, both sides are resolved through getTrueKey. When
        // neither does, the vanilla comparison runs unchanged.
        if (ActionSystem.SHADOW_KEY_MAP.containsKey(me) || ActionSystem.SHADOW_KEY_MAP.containsKey(other)) {
            InputConstants.Key myKey = ActionSystem.getTrueKey(me);
            InputConstants.Key otherKey = ActionSystem.getTrueKey(other);
            cir.setReturnValue(myKey.equals(otherKey));
        }
    }

    @Inject(method = "setKey", at = @At("HEAD"))
    private void actionbar$onSetKey(InputConstants.Key newKey, CallbackInfo ci) {
        // Keys set while ActionSystem.isInternalKeySwap is true are not recorded, leaving the
        // stored key as it was.
        if (ActionSystem.isInternalKeySwap) return;
        KeyMapping me = (KeyMapping) (Object) this;
        // Runs before the original setKey and adds an entry for any mapping. After a mapping's
        // first external setKey, every hook above applies to it.
        ActionSystem.SHADOW_KEY_MAP.put(me, newKey);
    }
}
