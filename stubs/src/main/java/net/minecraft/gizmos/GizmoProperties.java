package net.minecraft.gizmos;

import java.util.List;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Stand-in for Minecraft's GizmoProperties (not the game): one recorded gizmo and how long it persists. */
public final class GizmoProperties {
    /** "cuboid", "line" or "fan". */
    public final String kind;
    public final int color;
    public final float width;
    public final AABB box;
    public final List<Vec3> points;
    public int persistMillis;
    public boolean alwaysOnTop;

    GizmoProperties(String kind, int color, float width, AABB box, List<Vec3> points) {
        this.kind = kind;
        this.color = color;
        this.width = width;
        this.box = box;
        this.points = points;
    }

    public GizmoProperties persistForMillis(int millis) {
        persistMillis = millis;
        return this;
    }

    public void setAlwaysOnTop() {
        alwaysOnTop = true;
    }
}
