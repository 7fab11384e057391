// Stand-in for Minecraft 1.20.1's ClientLevel: only its game time.
package net.minecraft.client.multiplayer;

public class ClientLevel {
    private long gameTime;

    public long m_46467_() {
        return gameTime;
    }

    public void tick() {
        gameTime++;
    }
}
