// Stand-in for Forge 47's RegisterClientTooltipComponentFactoriesEvent: factories kept for tooltips.
package net.minecraftforge.client.event;

import java.util.function.Function;

import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraftforge.eventbus.api.Event;

public class RegisterClientTooltipComponentFactoriesEvent extends Event {
    @SuppressWarnings("unchecked")
    public <T extends TooltipComponent> void register(Class<T> type,
            Function<? super T, ? extends ClientTooltipComponent> factory) {
        // Fills a static map; Forge's event fills its constructor's map.
        ClientTooltipComponent.FACTORIES.put(type, data -> factory.apply((T) data));
    }
}
