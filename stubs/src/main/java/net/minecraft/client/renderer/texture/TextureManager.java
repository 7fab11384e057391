// Stand-in for Minecraft 1.20.1's TextureManager: registered textures by location.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> textures = new HashMap<>();

    public void m_118495_(ResourceLocation location, AbstractTexture texture) {
        textures.put(location, texture);
    }

    /**
     * A location that was never registered gives null in this stub, unlike Minecraft, which makes
     * a SimpleTexture for it, registers it and returns it.
     */
    public AbstractTexture getTexture(ResourceLocation location) {
        return textures.get(location);
    }
}
