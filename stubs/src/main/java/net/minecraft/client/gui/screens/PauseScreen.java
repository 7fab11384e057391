// Stand-in for Minecraft 1.20.1's PauseScreen.
package net.minecraft.client.gui.screens;

public class PauseScreen extends Screen {
    public PauseScreen() {
        super("Game Menu");
    }
}
