// Stand-in for Minecraft 1.20.1's MouseHandler: the cursor in window pixels; a press goes to the
// current screen. onPress is the method the mod's mixin targets.
package net.minecraft.client;

public class MouseHandler {
    private final Minecraft minecraft;
    private double xpos;
    private double ypos;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void setPos(double x, double y) {
        this.xpos = x;
        this.ypos = y;
    }

    public double m_91589_() {
        return xpos;
    }

    public double m_91594_() {
        return ypos;
    }

    public void m_91530_(long window, int button, int action, int mods) {
        if (action != 1 || minecraft.f_91080_ == null) return;
        double x = xpos * minecraft.m_91268_().m_85445_() / minecraft.m_91268_().m_85443_();
        double y = ypos * minecraft.m_91268_().m_85446_() / minecraft.m_91268_().m_85444_();
        minecraft.f_91080_.m_6375_(x, y, button);
    }
}
