// Stand-in for Minecraft 1.20.1's NativeImage: a decoded PNG.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class NativeImage implements AutoCloseable {
    private final BufferedImage image;

    private NativeImage(BufferedImage image) {
        this.image = image;
    }

    public static NativeImage m_85058_(InputStream in) throws IOException {
        BufferedImage image = ImageIO.read(in);
        if (image == null) throw new IOException("Bad PNG image");
        return new NativeImage(image);
    }

    /**
     * Frees nothing here; Minecraft's NativeImage releases native pixel memory.
     */
    @Override
    public void close() {
    }
}
