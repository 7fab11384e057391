// Stand-in for Forge 47's RegisterClientReloadListenersEvent: listeners kept for resource reloads.
package net.minecraftforge.client.event;

import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ReloadableResourceManager;
import net.minecraftforge.eventbus.api.Event;

/**
 * Forge's version also implements IModBusEvent; this one does not.
 */
public class RegisterClientReloadListenersEvent extends Event {
    private final ReloadableResourceManager resourceManager;

    public RegisterClientReloadListenersEvent(ReloadableResourceManager resourceManager) {
        this.resourceManager = resourceManager;
    }

    public void registerReloadListener(PreparableReloadListener listener) {
        resourceManager.registerReloadListener(listener);
    }
}
