/*
 * Appends each gizmo to EMITTED instead of drawing it; addGizmo runs emit once at alpha 1, merging
 * every fan's points and keeping the last colour.
 */
package net.minecraft.gizmos;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Stand-in for Minecraft's Gizmos (not the game): records what is emitted; the host clears it each frame. */
public final class Gizmos {
    public static final List<GizmoProperties> EMITTED = new ArrayList<>();

    private Gizmos() {
    }

    private static GizmoProperties add(GizmoProperties p) {
        EMITTED.add(p);
        return p;
    }

    public static GizmoProperties cuboid(AABB box, GizmoStyle style) {
        return add(new GizmoProperties("cuboid", style.stroke(), style.strokeWidth(), box, List.of()));
    }

    public static GizmoProperties line(Vec3 from, Vec3 to, int argb, float width) {
        return add(new GizmoProperties("line", argb, width, null, List.of(from, to)));
    }

    public static GizmoProperties addGizmo(Gizmo gizmo) {
        List<Vec3> points = new ArrayList<>();
        int[] color = new int[1];
        gizmo.emit((fan, argb) -> {
            points.addAll(List.of(fan));
            color[0] = argb;
        }, 1f);
        return add(new GizmoProperties("fan", color[0], 0, null, points));
    }

    public interface Gizmo {
        void emit(Primitives prim, float alpha);
    }

    public interface Primitives {
        void addTriangleFan(Vec3[] points, int argb);
    }
}
