/*
 * Drives the selection gizmo the way a player would: aim the camera with Game.aim from the shared
 * eye, press and release a mouse button, hold keys over a frame and a tick. Each check then reads
 * the server entity and its transformation after Game.tick has applied the edit. fresh() rejoins
 * to clear the selection and steps H until Translate is active. select() and push() reset eye to 3
 * blocks in front of a display's centre before clicking. Mode, selection and the displays spawned
 * in the shared level last between tests, so each test places its displays at its own x.
 */
package work.yoavtc.displayentitieseditor;

import static org.junit.jupiter.api.Assertions.*;
import static work.yoavtc.displayentitieseditor.Game.centre;

import com.mojang.math.Transformation;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Display;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

import work.yoavtc.displayentitieseditor.client.GizmoController;
import work.yoavtc.displayentitieseditor.client.GizmoController.Mode;

/** Gizmo editing (select, drag, snap, undo, delete, keys), the server's checks, smoothing and leaving. */
class GizmoTest {
    static final Minecraft MC = Game.MC;
    /**
     * Key codes: H cycles the mode, J cycles the nudge step, Ctrl+Z undoes the last drag, DEL
     * deletes the selection, and Ctrl or Shift change the snap while a drag is held.
     */
    static final int CTRL = 224, SHIFT = 225, H = 11, J = 13, Z = 29, DEL = 76;
    /**
     * The camera position used by press and drag; it must be set before either is called.
     */
    static Vec3 eye;

    /** A fresh player holding the wand, nothing selected, in Translate mode. */
    static ServerPlayer fresh() {
        Game.join(true, ItemStack.EMPTY);
        ServerPlayer p = Game.join(true, Game.wand());
        mode(Mode.TRANSLATE);
        return p;
    }

    /**
     * H cycles Translate, Rotate, Scale and back, so this stops after at most two presses.
     */
    static void mode(Mode m) {
        while (GizmoController.mode != m) keys(H);
    }

    /** Holds the keys over a frame and a tick, then lets them go. */
    static void keys(int... ks) {
        // Keys stay down across a frame and a tick, so input read either per frame or per tick
        // sees them; the frame after release lets the release register.
        for (int k : ks) MC.press(k);
        MC.frame();
        Game.tick();
        for (int k : ks) MC.release(k);
        MC.frame();
    }

    static Display spawn(double x) {
        // Block displays are used so that centre() adds the half-block offset to the model centre.
        return Game.spawn(new Display.BlockDisplay(Game.LEVEL), x, 0, -4);
    }

    static Transformation tf(Display d) {
        return Display.createTransformation(d.getEntityData());
    }

    static void press(Vec3 at) {
        Game.aim(eye, at);
        // Where the press lands is set by the aim, not by the screen coordinates passed here.
        MC.mouseDown(3, 0, 0);
        MC.frame();
    }

    static void release() {
        MC.mouseUp(3);
        MC.frame();
    }

    /** Drags between two points, holding the key once the button is down (0 for none). */
    static void drag(Vec3 from, Vec3 to, int key) {
        press(from);
        // The modifier goes down after the button, so the drag has already started when it is
        // read; key 0 is passed when no modifier is wanted.
        MC.press(key);
        Game.aim(eye, to);
        MC.frame();
        release();
        MC.release(key);
    }

    /** Clicks the display from 3 blocks in front of its centre; returns the centre. */
    static Vec3 select(Display d) {
        // The tick sends the newly spawned display to the client, so the click can hit the
        // client's copy.
        Game.tick();
        Vec3 c = centre(d);
        eye = c.add(0, 0, 3);
        press(c);
        release();
        return c;
    }

    /** Drags the selected display's X arrow 0.3 further (1/16 snap: 0.3125), then ticks. */
    static void push(Display d) {
        MC.frame(); // the client's copy shows the held preview
        Vec3 c = centre(Game.client(d));
        eye = c.add(0, 0, 3);
        // A move of 0.3 is 4.8 sixteenths, which rounds to 5, giving 0.3125.
        drag(c.add(.5, 0, 0), c.add(.8, 0, 0), 0);
        Game.tick();
    }

    @Test
    void clickAndDragMovesDisplayOnServer() {
        fresh();
        Display d = spawn(0);
        select(d);
        assertSame(Game.client(d), GizmoController.selected);
        push(d);
        // The server now holds x 0.3125 and has sent it back, so the client agrees.
        assertEquals(new Vec3(0.3125, 0, -4), d.position());
        assertEquals(d.position(), Game.client(d).position());
    }

    @Test
    void snapsPerModeAndModifier() {
        fresh();
        Display d = spawn(-10);
        Vec3 c = select(d);
        // With Ctrl the snap is to 0.5: -10 + 0.8 = -9.2 rounds to -9.0, so the position is
        // snapped, not the distance moved.
        drag(c.add(.5, 0, 0), c.add(1.3, 0, 0), CTRL); // -9.2 snaps to 0.5
        Game.tick();
        assertEquals(new Vec3(-9, 0, -4), d.position());
        c = centre(d);
        drag(c.add(.5, 0, 0), c.add(.83, 0, 0), SHIFT); // free
        Game.tick();
        // With Shift there is no snap: -9 + 0.33 = -8.67.
        assertEquals(-8.67, d.position().x, 1e-5);
        c = centre(d);
        eye = c.add(0, 0, 3);
        // Dragging the centre cube moves in the plane facing the camera, both x and y.
        drag(c, c.add(.33, .4, 0), 0); // centre cube: the facing plane, 1/16
        Game.tick();
        // -8.67 + 0.33 = -8.34, which snaps to -8.3125 on the 1/16 grid, and y 0.4 snaps to 0.375.
        assertEquals(new Vec3(-8.3125, .375, -4), d.position());

        d = spawn(-20);
        Vec3 o = select(d);
        mode(Mode.ROTATE);
        eye = o.add(0, 3, .001); // the Y ring (radius 0.594 at 3 blocks) seen from above
        Vec3 a = o.add(.594 * Math.sin(Math.PI / 4), 0, .594 * Math.cos(Math.PI / 4));
        Vec3 b = o.add(.594 * Math.sin(Math.toRadians(82)), 0, .594 * Math.cos(Math.toRadians(82)));
        int[] mods = {0, CTRL, SHIFT};
        // Each drag turns by 37 degrees. The default 15-degree snap gives 30, Ctrl's 45-degree
        // snap adds 45 for 75, and Shift adds the full 37 for 112.
        int[] deg = {30, 75, 112}; // 37 degrees: 30 (15s), +45 (Ctrl), +37 (free)
        for (int i = 0; i < 3; i++) {
            drag(a, b, mods[i]);
            Game.tick();
            assertTrue(new Quaternionf().rotationY((float) Math.toRadians(deg[i])).equals(tf(d).leftRotation(), 2e-3f));
            // The rotation turns about the model's centre, so the centre stays at o.
            assertTrue(centre(d).distanceTo(o) < 1e-5);
        }

        d = spawn(-30);
        c = select(d);
        mode(Mode.SCALE);
        // Dragging the centre cube from 0.1 to 0.2 doubles all three axes.
        drag(c.add(.1, 0, 0), c.add(.2, 0, 0), 0); // centre cube: all three, about x2
        Game.tick();
        assertEquals(new Vector3f(2, 2, 2), tf(d).scale());
        // Each drag multiplies x by 1.7. 2 x 1.7 = 3.4 snaps to 3.375 on the 1/16 grid, 3.375 x
        // 1.7 = 5.7375 snaps to 5.75 on Ctrl's 0.25 grid, and Shift gives 5.75 x 1.7 = 9.775.
        float[] sx = {3.375f, 5.75f, 9.775f}; // x1.7: 1/16, Ctrl 0.25, Shift free
        for (int i = 0; i < 3; i++) {
            drag(c.add(.5, 0, 0), c.add(.85, 0, 0), mods[i]);
            Game.tick();
            // Only the x cube was dragged, so y stays 2 and the centre does not move.
            assertEquals(sx[i], tf(d).scale().x(), 1e-4);
            assertEquals(2, tf(d).scale().y());
            assertTrue(centre(d).distanceTo(c) < 1e-5);
        }
    }

    @Test
    void serverIgnoresBadTransforms() {
        ServerPlayer p = fresh();
        Display d = spawn(10);
        Vec3 c = select(d);
        press(c.add(.5, 0, 0));
        MC.press(SHIFT); // unsnapped, so a view direction that is not a number drags to NaN
        Game.aim(eye, eye);
        MC.frame();
        release();
        MC.release(SHIFT);
        Game.tick();
        // The NaN transform is refused and the display stays at x 10.
        assertEquals(new Vec3(10, 0, -4), d.position());

        d = spawn(14);
        d.setTransformation(new Transformation(new Vector3f(), new Quaternionf(), new Vector3f(1, 14, 1), new Quaternionf()));
        c = select(d);
        assertSame(Game.client(d), GizmoController.selected);
        mode(Mode.SCALE);
        // Dragging from 0.5 to 3.62 is a factor of 7.24 on a y scale of 14. The server refuses the
        // result, and neither the scale nor the position changes.
        drag(c.add(0, .5, 0), c.add(0, 3.62, 0), 0); // 14 x 7.24 = 101.375
        Game.tick();
        assertEquals(14, tf(d).scale().y());
        assertEquals(new Vec3(14, 0, -4), d.position());
        // Translate mode is restored because push() drags the X arrow.
        mode(Mode.TRANSLATE);

        d = spawn(18);
        // The left rotation is all zeros, and the server ignores edits to such a display.
        d.setTransformation(new Transformation(new Vector3f(), new Quaternionf(0, 0, 0, 0), new Vector3f(1, 1, 1), new Quaternionf()));
        select(d); // a zero left rotation
        push(d);
        assertEquals(new Vec3(18, 0, -4), d.position());

        d = spawn(22);
        // A player 65 blocks away is refused, while 64 blocks, set below, is accepted.
        p.setPos(22, 0, 61); // 65 blocks away
        select(d);
        push(d);
        assertEquals(new Vec3(22, 0, -4), d.position());
        p.setPos(22, 0, 60);
        push(d);
        // The client copy still shows the refused 22.3125, so the next drag starts there: 22.6125
        // snaps to 22.625.
        assertEquals(new Vec3(22.625, 0, -4), d.position());

        d = spawn(26);
        d.setPos(26, 383.5, -4);
        p.setPos(26, 383.5, 0);
        c = select(d);
        // 383.5 + 0.3 = 383.8 snaps to 383.8125.
        drag(c.add(0, .5, 0), c.add(0, .8, 0), 0); // y 383.8125 is kept
        drag(c.add(0, .5, 0), c.add(0, 1.2, 0), 0); // y 384.5 is past the limit (384)
        Game.tick();
        assertEquals(new Vec3(26, 383.8125, -4), d.position());
    }

    @Test
    void undoRestoresLastDragOnBothSides() {
        fresh();
        Display d = spawn(32), e = spawn(36);
        select(d);
        push(d);
        Vec3 p1 = d.position();
        push(d);
        // Z without Ctrl does nothing, so both pushes stay at 32.625.
        keys(Z); // no Ctrl: nothing
        assertEquals(new Vec3(32.625, 0, -4), d.position());
        select(e);
        // Right Ctrl works as well. Undo reselects d even though e was selected, and restores its
        // position before the second push.
        keys(228, Z); // right Ctrl
        assertSame(Game.client(d), GizmoController.selected);
        assertEquals(p1, d.position());
        assertEquals(p1, Game.client(d).position());
        keys(CTRL, Z);
        assertEquals(new Vec3(32, 0, -4), d.position());
        Display f = Game.spawn(new Display.BlockDisplay(Game.LEVEL), -60, 20, -4);
        select(f);
        for (int i = 0; i < 101; i++) push(f);
        // After 101 pushes only the last 100 can be undone. The HUD then shows the position after
        // the first push: -60 + 0.3125 = -59.6875.
        for (int i = 0; i < 101; i++) keys(CTRL, Z); // only the last 100 are kept
        assertTrue(hud().contains("-59.6875"));
    }

    @Test
    void deleteKeyRemovesSelectionButNotMidDrag() {
        fresh();
        Display d = spawn(40);
        Vec3 c = select(d);
        press(c.add(.5, 0, 0));
        // DEL is ignored while a drag is held.
        keys(DEL);
        release();
        assertFalse(d.isRemoved());
        keys(DEL);
        assertTrue(d.isRemoved());
        assertNull(Game.client(d));
        assertNull(GizmoController.selected);
    }

    static List<String> hud() {
        // The text lines the last frame's HUD drew.
        return MC.frame().texts.stream().map(GuiGraphicsExtractor.Text::text).toList();
    }

    /** How many gizmos of the kind the last frame drew. */
    static long drawn(String kind) {
        return Gizmos.EMITTED.stream().filter(g -> g.kind.equals(kind)).count();
    }

    @Test
    void modeAndNudgeKeysCycle() {
        fresh();
        Display d = spawn(44);
        Game.tick();
        Vec3 c = centre(d);
        eye = c.add(0, 0, 3);
        Game.aim(eye, c);
        MC.frame(); // nothing selected: the display a click would take is marked in white
        // Colour -1 is the white used to outline the display under the cursor before anything is
        // selected.
        assertTrue(Gizmos.EMITTED.stream().anyMatch(g -> g.color == -1 && g.box.contains(c)));
        select(d);
        String[] modes = {"Rotate", "Scale", "Translate"};
        String[] shown = {"0 0 204", "0 4 15", "3 1 15"}; // arrows, cubes, lines (box, axes, rings)
        for (int i = 0; i < 3; i++) {
            keys(H);
            assertTrue(hud().contains("Mode: " + modes[i] + " (H to cycle)"));
            // The counts are for fan, cuboid and line gizmos in each mode.
            assertEquals(shown[i], drawn("fan") + " " + drawn("cuboid") + " " + drawn("line"));
        }
        press(c.add(.5, 0, 0));
        // H is ignored during a drag, so the mode stays Translate.
        keys(H); // not during a drag
        release();
        assertEquals(Mode.TRANSLATE, GizmoController.mode);
        // The nudge step starts at 0.1, and J cycles 0.25, 0.5, 0.01 and back to 0.1.
        for (String n : new String[] {"0.25", "0.5", "0.01", "0.1"}) {
            keys(J);
            assertTrue(hud().contains("Scroll - Nudge " + n + " (J to change)"));
        }
    }

    @Test
    void smoothingRestoresAfterIdleDisconnectAndStop() throws Exception {
        ServerPlayer a = fresh();
        Display d = spawn(50);
        d.setPosRotInterpolationDuration(5);
        select(d);
        push(d);
        // While being edited, the display's interpolation duration is 3 on both server and client.
        assertEquals(3, d.getPosRotInterpolationDuration());
        assertEquals(3, Game.client(d).getPosRotInterpolationDuration());
        Thread.sleep(350);
        Game.tick();
        // After 350 ms with no edit, the saved value 5 is put back.
        assertEquals(5, d.getPosRotInterpolationDuration());
        push(d);
        // A value changed by other code during the edit is not overwritten when the edit ends.
        d.setPosRotInterpolationDuration(9); // changed by something else: kept
        Thread.sleep(350);
        Game.tick();
        assertEquals(9, d.getPosRotInterpolationDuration());
        d.setPosRotInterpolationDuration(5);
        push(d);
        ServerPlayer b = Game.join(true, Game.wand());
        push(d);
        Game.SERVER.disconnect(a);
        // The duration stays 3 while another editor is still connected, and goes back to 5 when
        // the last one leaves.
        assertEquals(3, d.getPosRotInterpolationDuration());
        Game.SERVER.disconnect(b); // the last editor
        assertEquals(5, d.getPosRotInterpolationDuration());
        Game.join(true, Game.wand());
        push(d);
        Game.SERVER.stop();
        // Stopping the server also puts the saved duration back.
        assertEquals(5, d.getPosRotInterpolationDuration());
    }

    @Test
    void disconnectDropsRateAndDenialRecords() {
        ServerPlayer a = fresh();
        Display d = spawn(-40);
        Vec3 c = select(d);
        // 80 presses with no movement still count against the per-second limit, so the next
        // transform is refused.
        for (int i = 0; i < 80; i++) { // 80 transforms that change nothing
            press(c.add(.5, 0, 0));
            release();
        }
        push(d); // the 81st transform within a second: ignored
        assertEquals(new Vec3(-40, 0, -4), d.position());
        a.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        push(d);
        push(d);
        // Two pushes without the wand give one message, since denials are throttled.
        assertEquals(List.of("[Display Entities Editor] Hold the wand (minecraft:breeze_rod) to edit display entities."), a.chat);
        Game.SERVER.disconnect(a);
        ServerPlayer b = Game.join(true, Game.wand()); // the same player comes back
        // The new player takes the old UUID. Because the disconnect cleared that UUID's records,
        // the denial is shown again and the rate limit starts over.
        b.setUUID(a.getUUID());
        b.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        push(d);
        assertEquals(1, b.chat.size());
        b.setItemInHand(InteractionHand.MAIN_HAND, Game.wand());
        push(d);
        assertEquals(Game.client(d).position(), d.position());
        // Five pushes of 0.3125 from -40 give -38.4375. The accepted transform carries the preview
        // the client built up from the refused pushes.
        assertEquals(-38.4375, d.position().x);
    }
}
