// Stand-in for Minecraft 1.20.1's InventoryScreen (survival inventory).
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.Screen;

public class InventoryScreen extends Screen {
    public InventoryScreen() {
        super("Inventory");
    }
}
