/*
 * Tests editing by mouse wheel through `GizmoController.onScroll`, and the HUD that appears while
 * the wand is held. The helpers spawn and click-select a block display, aim near a gizmo handle
 * and check which handle is hovered, cycle the mode and the nudge step with keys, and undo with a
 * key chord. A wheel notch moves the client copy at once and reaches the server after a tick.
 * Rotating and scaling keep the centre fixed, scale stops at 0.001, and an undo reverts a notch.
 * The HUD checks assume a width of 480 pixels and 6 pixels per character.
 */
package work.yoavtc.displayentitieseditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static work.yoavtc.displayentitieseditor.Game.*;
import static work.yoavtc.displayentitieseditor.client.GizmoController.Mode.*;

import java.util.List;

import com.mojang.math.Transformation;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.entity.Display;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

import work.yoavtc.displayentitieseditor.client.GizmoController;

class ScrollHudTest {
    static Transformation tf(Display d) {
        // Reads the current Transformation from the entity's synched data.
        return Display.createTransformation(d.getEntityData());
    }

    static void click() {
        MC.mouseDown(1, 0, 0);
        MC.frame();
        MC.mouseUp(1);
        MC.frame();
    }

    /** Spawns a block display and selects it by clicking it. */
    static Display select(double x) {
        // Each test passes its own x (0, 8 or 16), so the displays never overlap.
        Display d = spawn(new Display.BlockDisplay(LEVEL), x, 0, -4);
        tick();
        // The eye sits half a block up and 3 blocks back from the centre, matching `hover()`, so
        // handle offsets mean the same thing in both.
        aim(centre(d).add(0, .5, 3), centre(d));
        click();
        return d;
    }

    /** Aims from the usual eye at the handle point and runs a frame; checks what it hovers. */
    static void hover(Vec3 c, double x, double y, int handle) {
        // The target is c shifted by (x, y) in the plane that faces the eye. In the expected
        // handle, -1 means none, and the code treats 3 as the centre cube.
        aim(c.add(0, .5, 3), c.add(x, y, 0));
        MC.frame();
        assertEquals(handle, GizmoController.hoverHandle());
    }

    static void key(int k) {
        MC.press(k);
        tick();
        MC.release(k);
    }

    static void mode(GizmoController.Mode m) {
        while (GizmoController.mode != m) key(11);
    }

    static void undo() {
        MC.press(224);
        MC.press(29);
        MC.frame();
        MC.release(29);
        MC.release(224);
        MC.frame();
        tick();
    }

    static List<String> texts(GuiGraphicsExtractor g) {
        return g.texts.stream().map(GuiGraphicsExtractor.Text::text).toList();
    }

    @Test
    void wheelOverTheXArrowNudgesTheDisplay() {
        join(true, wand());
        Display d = select(0);
        mode(TRANSLATE);
        hover(centre(d), .4, 0, 0);
        assertTrue(GizmoController.onScroll(1));
        assertEquals(.1, client(d).position().x, 1e-9);
        assertEquals(0, d.position().x);
        tick();
        assertEquals(new Vec3(.1, 0, -4), d.position());
    }

    @Test
    void wheelRotatesAndScalesAboutTheCentreAndIsUndone() {
        join(true, wand());
        Display d = select(8);
        Vec3 c = centre(d);
        // This is a point just inside the rotate ring, at 0.9 of its radius of 0.22 times the eye
        // distance. That distance is sqrt(0.25 + 9) ≈ 3.041, so r ≈ 0.602.
        double r = .9 * .22 * c.add(0, .5, 3).distanceTo(c);
        mode(ROTATE);
        // The offset (0.6r, 0.8r) has length r, so it lies on the ring; handle 2 is the ring whose
        // notch turns the display about Z.
        hover(c, r * .6, r * .8, 2);
        assertTrue(GizmoController.onScroll(1));
        tick();
        // One notch turns the display 9° about Z.
        assertTrue(tf(d).leftRotation().equals(new Quaternionf().rotationZ((float) Math.toRadians(9)), 1e-5f));
        assertEquals(0, centre(d).distanceTo(c), 1e-5);
        undo();
        assertEquals(new Vec3(8, 0, -4), d.position());
        assertTrue(tf(d).leftRotation().equals(new Quaternionf(), 1e-6f));

        mode(SCALE);
        key(13);
        key(13); // step 0.5
        hover(c, .5, 0, 0);
        // Two notches down from a scale of 1 at step 0.5 give 0.5 and then 0, which is clamped to
        // 0.001.
        assertTrue(GizmoController.onScroll(-1));
        assertTrue(GizmoController.onScroll(-1));
        tick();
        assertEquals(.001f, tf(d).scale().x());
        assertEquals(0, centre(d).distanceTo(c), 1e-5);
        // At the floor a notch changes nothing and leaves no undo entry: one undo goes back to 0.5.
        assertTrue(GizmoController.onScroll(-1));
        undo();
        assertEquals(.5f, tf(d).scale().x());
        assertEquals(0, centre(d).distanceTo(c), 1e-5);
        key(13);
        key(13); // back to 0.1

        // No notch, the centre cube, no handle, nothing selected: nothing happens.
        Vec3 before = d.position();
        // A zero notch is refused before any hover check.
        assertFalse(GizmoController.onScroll(0));
        hover(c, 0, 0, 3);
        assertFalse(GizmoController.onScroll(1));
        // Nothing is hovered at y 2, and a click there leaves nothing selected.
        hover(c, 0, 2, -1);
        click();
        assertFalse(GizmoController.onScroll(1));
        tick();
        assertEquals(before, d.position());
        assertEquals(.5f, tf(d).scale().x());
    }

    @Test
    void hudShowsHelpAndHintOrReadoutWhileTheWandIsHeld() {
        join(true, ItemStack.EMPTY);
        GuiGraphicsExtractor g = MC.frame();
        assertTrue(g.texts.isEmpty() && g.fills.isEmpty());

        join(true, wand());
        mode(TRANSLATE);
        g = MC.frame();
        List<String> help = List.of("Mode: Translate (H to cycle)", "Right Button / Left Button - Edit/Move",
                "Scroll - Nudge 0.1 (J to change)", "Hold Ctrl - Inc Snapping", "Hold Shift - No Snapping",
                "Left Shift + Click - Quick Menu", "Delete - Remove", "Ctrl+Z - Undo");
        assertEquals(help, texts(g).subList(0, 8));
        for (var t : g.texts.subList(0, 8)) {
            assertEquals(479, t.x() + 6 * t.text().length());
            assertTrue(t.y() > 135 && t.y() < 240);
        }
        String hint = "Click a display entity to select it";
        assertEquals(List.of(hint), texts(g).subList(8, 9));
        // The hint has 35 characters, so (480 - 210) / 2 = 135.
        assertEquals((480 - 6 * hint.length()) / 2, g.texts.get(8).x());

        select(16);
        g = MC.frame();
        // Readout values are shown with four decimals.
        assertEquals(List.of("Position:", "16.0000", "0.0000", "-4.0000"), texts(g).subList(8, 12));
        assertFalse(texts(g).contains(hint));
        mode(SCALE);
        assertEquals(List.of("Scale:", "1.0000", "1.0000", "1.0000"), texts(MC.frame()).subList(8, 12));
    }
}
