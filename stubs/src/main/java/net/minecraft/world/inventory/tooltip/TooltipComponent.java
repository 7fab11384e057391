// Stand-in for Minecraft 1.20.1's TooltipComponent: data that a ClientTooltipComponent draws.
package net.minecraft.world.inventory.tooltip;

public interface TooltipComponent {
}
