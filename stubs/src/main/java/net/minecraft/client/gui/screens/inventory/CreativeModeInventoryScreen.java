// Stand-in for Minecraft 1.20.1's CreativeModeInventoryScreen.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.Screen;

public class CreativeModeInventoryScreen extends Screen {
    /**
     * No arguments here; Minecraft's constructor takes the player.
     */
    public CreativeModeInventoryScreen() {
        super("Creative Inventory");
    }
}
