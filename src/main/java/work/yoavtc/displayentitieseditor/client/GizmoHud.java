/*
 * Draws the edit-mode overlay each frame while the gizmo controller is active and a player exists.
 * It draws a right-aligned panel listing the controls, built fresh from the current key bindings,
 * mode and nudge label. Below the crosshair area it shows either the controller's four-part
 * readout or a hint to select an entity. The readout and the hint sit in the same slot, so only
 * one of them appears at a time.
 */
package work.yoavtc.displayentitieseditor.client;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/** Gizmo reference overlay: how to transform display entities in edit mode (bottom-right). */
public final class GizmoHud {
    /**
     * Translucent ARGB background shared by all three panels.
     */
    private static final int PANEL_BG = 0xC84A5262;

    private GizmoHud() {}

    public static void render(GuiGraphicsExtractor g, DeltaTracker delta) {
        var mc = Minecraft.getInstance();
        if (mc.player == null) return;
        // The overlay needs both a player and an active controller, so it draws nothing in normal
        // play.
        if (!GizmoController.active) return;

        Font font = mc.font;
        drawHelp(g, font);
        // A null readout means nothing is selected. In that case the centred hint takes the
        // readout's place.
        String[] readout = GizmoController.readout();
        if (readout != null) {
            drawReadout(g, font, readout);
        } else {
            String hint = "Click a display entity to select it";
            int w = font.width(hint);
            int x = (g.guiWidth() - w) / 2;
            // At 78.5% of the GUI height, shared with drawReadout so both sit in one slot. For
            // example, a height of 240 gives y = 188.
            int y = (int) (g.guiHeight() * 0.785);
            g.fill(x - 2, y - 2, x + w + 2, y + 10, PANEL_BG);
            g.text(font, hint, x, y, 0xFFFFFFFF, true);
        }
    }

    /**
     * Expects r to hold at least four strings. They are laid out left to right with single-space
     * gaps, and each is tinted by its index.
     */
    private static void drawReadout(GuiGraphicsExtractor g, Font font, String[] r) {
        String sep = " ";
        // Four strings and three gaps give the width used to centre the row. The loop also adds a
        // gap after the last string, but that value is never read.
        int total = font.width(r[0]) + font.width(sep) * 3 + font.width(r[1]) + font.width(r[2]) + font.width(r[3]);
        int x = (g.guiWidth() - total) / 2;
        int y = (int) (g.guiHeight() * 0.785);
        g.fill(x - 2, y - 2, x + total + 2, y + 10, PANEL_BG);
        int[] colors = {0xFFFFFF55, 0xFFFF5555, 0xFF55FF55, 0xFF55FFFF};
        for (int i = 0; i < 4; i++) {
            g.text(font, r[i], x, y, colors[i], true);
            x += font.width(r[i]) + font.width(sep);
        }
    }

    /**
     * Returns the display name of the key currently bound to the mapping, so rebinding shows up in
     * the help text.
     */
    private static String key(KeyMapping mapping) {
        return mapping.getTranslatedKeyMessage().getString();
    }

    /**
     * Rebuilt on each render, so mode, nudge and binding changes appear on the next frame.
     */
    private static String[] helpLines(Minecraft mc) {
        return new String[]{
                "Mode: " + GizmoController.mode.label + " (" + key(DisplayEntitiesEditorClient.cycleModeKey) + " to cycle)",
                key(mc.options.keyUse) + " / " + key(mc.options.keyAttack) + " - Edit/Move",
                "Scroll - Nudge " + GizmoController.nudgeLabel()
                        + " (" + key(DisplayEntitiesEditorClient.cycleNudgeKey) + " to change)",
                "Hold Ctrl - Inc Snapping",
                "Hold Shift - No Snapping",
                key(mc.options.keyShift) + " + Click - Quick Menu",
                key(DisplayEntitiesEditorClient.deleteKey) + " - Remove",
                "Ctrl+" + key(DisplayEntitiesEditorClient.undoKey) + " - Undo"
        };
    }

    private static void drawHelp(GuiGraphicsExtractor g, Font font) {
        // Nine pixels per help line, matching the spacing used below.
        int lineH = 9;
        String[] lines = helpLines(Minecraft.getInstance());
        int width = 0;
        for (String s : lines) width = Math.max(width, font.width(s));
        int right = g.guiWidth();
        // The panel's bottom edge is at 89% of the height. With a height of 240 and eight lines,
        // bottom = 213 and top = 213 - 72 - 1 = 140.
        int bottom = (int) (g.guiHeight() * 0.89);
        int top = bottom - lines.length * lineH - 1;
        // The panel spans the widest line plus a 3-pixel left margin, flush with the right edge.
        g.fill(right - width - 3, top, right, bottom, PANEL_BG);
        for (int i = 0; i < lines.length; i++) {
            // Each line is right-aligned 1 pixel from the edge and drawn 1 pixel below the panel
            // top.
            g.text(font, lines[i], right - font.width(lines[i]) - 1, top + 1 + i * lineH, 0xFFFFFFFF, true);
        }
    }
}
