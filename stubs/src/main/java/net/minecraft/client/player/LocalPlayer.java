// Stand-in for Minecraft 1.20.1's LocalPlayer: system chat messages are printed.
package net.minecraft.client.player;

import net.minecraft.network.chat.Component;

public class LocalPlayer {
    public void m_213846_(Component message) {
        System.out.println("[chat] " + message.getString());
    }
}
