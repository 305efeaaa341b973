package net.minecraft.gizmos;

/** Stand-in for Minecraft's GizmoStyle (not the game): stroke colour and width, fill colour. */
public record GizmoStyle(int stroke, float strokeWidth, int fill) {
    public static GizmoStyle strokeAndFill(int strokeArgb, float strokeWidth, int fillArgb) {
        return new GizmoStyle(strokeArgb, strokeWidth, fillArgb);
    }
}
