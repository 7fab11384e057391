// Stand-in for Minecraft 1.20.1's PoseStack: translate and scale only, applied to printed coordinates.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
    private final Deque<float[]> stack = new ArrayDeque<>();
    private float[] pose = {0, 0, 0, 1};

    public void m_85836_() {
        stack.push(pose.clone());
    }

    public void m_85849_() {
        pose = stack.pop();
    }

    public void m_252880_(float x, float y, float z) {
        pose[0] += x * pose[3];
        pose[1] += y * pose[3];
        pose[2] += z * pose[3];
    }

    public void m_85841_(float x, float y, float z) {
        // Only x sets the scale here; Minecraft's scale applies x, y and z separately.
        pose[3] *= x;
    }

    public float x(float x) {
        return pose[0] + x * pose[3];
    }

    public float y(float y) {
        return pose[1] + y * pose[3];
    }

    public float scale() {
        return pose[3];
    }
}
