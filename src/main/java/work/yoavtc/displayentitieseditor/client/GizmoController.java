package work.yoavtc.displayentitieseditor.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.math.Transformation;

import java.util.ArrayDeque;
import java.util.Locale;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.gizmos.GizmoProperties;
import net.minecraft.gizmos.GizmoStyle;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.world.entity.Display;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Quaternionf;
import org.joml.Vector3f;

import work.yoavtc.displayentitieseditor.DisplayEntitiesEditorConfig;
import work.yoavtc.displayentitieseditor.net.QuickActionPayload;
import work.yoavtc.displayentitieseditor.net.TransformPayload;

/**
 * Transform gizmo with Translate/Rotate/Scale modes, drawn with Minecraft's gizmos.
 * Selection is always a display entity under the crosshair within reach. Use/attack drags.
 *
 * The previewed transform is re-asserted for a short time after each change so late
 * position updates can't undo it.
 */
public final class GizmoController {

    public enum Mode {
        TRANSLATE("Translate"),
        ROTATE("Rotate"),
        SCALE("Scale");
        public final String label;
        Mode(String label) { this.label = label; }
    }

    // ---- state ----
    public static boolean active = false;
    public static Mode mode = Mode.TRANSLATE;
    public static Display selected = null;
    private static Vec3 pos = Vec3.ZERO;
    private static Quaternionf left = new Quaternionf();
    private static Vector3f scale = new Vector3f(1, 1, 1);

    // translation and right rotation of the selected display, used for the pivot
    private static Vector3f translation = new Vector3f();
    private static Quaternionf rightRot = new Quaternionf();

    private static final Vec3[] AXES = {new Vec3(1, 0, 0), new Vec3(0, 1, 0), new Vec3(0, 0, 1)};
    private static final int[] COLORS = {0xFFFF3030, 0xFF30DD30, 0xFF3030FF};
    private static final int[] HOVER_COLORS = {0xFFFF9090, 0xFF90FF90, 0xFF9090FF};
    private static final int CENTER_COLOR = 0xFFFFB0B0;      // free move/scale handle
    private static final int CENTER_HOVER = 0xFFFFFFFF;
    private static final int RING_SEGMENTS = 64;
    private static final double HIGHLIGHT_RADIUS = 32.0;
    private static final double RAY_RANGE = 5.0; // interaction reach while editing
    private static int hover = -1; // 0-2 axis/ring, 3 = free-move cube
    private static int dragHandle = -1; // -1 none, 0-2 axis/ring, 3 = free move

    // drag state
    private static Snapshot dragStart;
    private static Vec3 dragP0 = Vec3.ZERO;
    private static double dragT0, dragAngle0, dragLastAngle;
    private static Vec3 dragAxis = Vec3.ZERO;
    private static Vec3 dragOrigin = Vec3.ZERO;
    private static Vec3 dragNormal = Vec3.ZERO; // free-move drags move in this plane

    private static boolean lastDragButton = false;
    private static boolean lastDelete = false, lastUndo = false;
    private static long lastSendMs = 0;
    private static int pendingSelectId = -1;
    private static long pendingSelectUntilMs = 0;
    private static final ArrayDeque<Snapshot> UNDO = new ArrayDeque<>();

    private GizmoController() {}

    public static void setActive(boolean on) {
        active = on;
        if (!active) { cancelDrag(); selected = null; hover = -1; }
    }

    public static void setMode(Mode m) {
        if (dragHandle < 0) mode = m; // no switching mid-drag
    }

    public static void cycleMode() {
        Mode[] a = Mode.values();
        // Goes through setMode, so cycling is ignored while a drag is active.
        setMode(a[(mode.ordinal() + 1) % a.length]);
    }

    // scroll-wheel nudge step when hovering a handle
    private static final double[] NUDGE_STEPS = {0.01, 0.1, 0.25, 0.5};
    private static int nudgeIndex = 1;

    public static double nudgeStep() { return NUDGE_STEPS[nudgeIndex]; }
    public static String nudgeLabel() { return String.valueOf(nudgeStep()); }

    public static void cycleNudge() { nudgeIndex = (nudgeIndex + 1) % NUDGE_STEPS.length; }

    /** Select a display by id once it shows up in the client level. */
    public static void selectById(int entityId) {
        pendingSelectId = entityId;
        // The requested display must appear in the client level within 3000 ms or the request is
        // dropped.
        pendingSelectUntilMs = System.currentTimeMillis() + 3000;
    }

    public static int hoverHandle() { return hover; }

    /** Live readout for the HUD: [label, x, y, z] or null if nothing selected. */
    public static String[] readout() {
        if (!active || selected == null) return null;
        return switch (mode) {
            case TRANSLATE -> new String[] {"Position:", fmt(pos.x), fmt(pos.y), fmt(pos.z)};
            case ROTATE -> {
                // Shows only the left rotation, as XYZ Euler angles in degrees.
                var e = left.getEulerAnglesXYZ(new Vector3f());
                yield new String[] {"Rotation:", fmt(Math.toDegrees(e.x)),
                        fmt(Math.toDegrees(e.y)), fmt(Math.toDegrees(e.z))};
            }
            case SCALE -> new String[] {"Scale:", fmt(scale.x), fmt(scale.y), fmt(scale.z)};
        };
    }

    /** Scroll nudge: one nudge-step per notch when hovering an axis/ring handle. */
    public static boolean onScroll(double dy) {
        // The centre cube has no axis to nudge along; only the sign of dy is used, never its size.
        if (!active || selected == null || dragHandle >= 0 || hover < 0
                || hover == CENTER || dy == 0) return false;
        int steps = dy > 0 ? 1 : -1;
        // The snapshot is pushed only if the nudge changed something, so a scale already at the
        // 0.001 floor adds no undo entry.
        beginUndo();
        Vec3 o = origin();
        switch (mode) {
            case TRANSLATE -> pos = pos.add(AXES[hover].scale(steps * nudgeStep()));
            case ROTATE -> {
                // The nudge step is reused as a fraction of 90 degrees: 0.01 gives 0.9, 0.1 gives
                // 9, 0.25 gives 22.5 and 0.5 gives 45 degrees per notch.
                double a = Math.toRadians(nudgeStep() * 90.0 * steps);
                var q = new Quaternionf().rotationAxis((float) a, (float) AXES[hover].x,
                        (float) AXES[hover].y, (float) AXES[hover].z);
                // Premultiplying applies the world-axis rotation after the existing one, so rings
                // stay world-aligned regardless of the current orientation.
                left = q.mul(left, new Quaternionf()).normalize();
                // Re-solving pos keeps the model centre fixed at o while the rotation or scale
                // around it changes.
                pos = o.subtract(pivotOffset(left, scale));
            }
            case SCALE -> {
                float step = (float) nudgeStep();
                // Scale never drops below 0.001 from a nudge.
                scale.setComponent(hover, Math.max(0.001f, scale.get(hover) + step * steps));
                pos = o.subtract(pivotOffset(left, scale));
            }
        }
        commitUndo();
        applyPreview();
        send();
        return true;
    }

    /** Called every frame. */
    public static void frame(Camera cam) {
        Minecraft mc = Minecraft.getInstance();
        // With a screen open or no world, per-frame input stops; a drag in progress is finished,
        // not rolled back.
        if (!active || mc.player == null || mc.level == null || !mc.mouseHandler.isMouseGrabbed()) {
            if (dragHandle >= 0) cancelDrag();
            lastDragButton = false;
            return;
        }
        resolvePendingSelect(mc);
        // The held position must be reasserted before loadFromEntity so that pos, read back from
        // the entity, sees the preview rather than a late server value.
        holdPreview();
        // selection evaporates on removal or travel to another dimension
        if (selected != null && (selected.isRemoved() || selected.level() != mc.level)) {
            selected = null;
            cancelDrag();
        }
        Vec3 ro = cam.position();
        Vector3f f = new Vector3f(0, 0, -1).rotate(cam.rotation());
        Vec3 rd = new Vec3(f.x, f.y, f.z).normalize();
        // Both use and attack act as the drag button; only the transition to pressed starts a drag
        // or a pick.
        boolean dragButton = mc.options.keyUse.isDown() || mc.options.keyAttack.isDown();
        boolean dragButtonPressed = dragButton && !lastDragButton;
        lastDragButton = dragButton;

        // shift-click opens the quick actions on whatever display is under the cursor
        if (dragButtonPressed && mc.options.keyShift.isDown()) {
            Display clicked = pickDisplay(mc, ro, rd);
            if (clicked != null) {
                // Opening the screen is deferred, and returning here keeps the same click from
                // also starting a drag or changing the selection.
                mc.execute(() -> mc.setScreenAndShow(new QuickMenuScreen(clicked)));
                return;
            }
        }

        handleHotkeys();

        if (selected != null) {
            if (dragHandle < 0) { // don't clobber the live preview with a round-tripped server value
                loadFromEntity();
                hover = pickHandle(ro, rd);
            }
            if (dragHandle >= 0) {
                if (dragButton) updateDrag(ro, rd);
                else endDrag();
            } else if (dragButtonPressed && hover >= 0) {
                beginDrag(ro, rd, hover);
            }
        } else {
            hover = -1;
        }

        // a click away from every handle picks the display under the cursor (or clears the selection)
        if (selected == null || (dragButtonPressed && dragHandle < 0 && hover < 0)) {
            if (dragButtonPressed && dragHandle < 0 && hover < 0) {
                Display hit = pickDisplay(mc, ro, rd);
                // Clicking the already selected display again does not reload its transform.
                if (hit != selected) {
                    selected = hit;
                    if (selected != null) loadFromEntity();
                }
            }
        }
        if (selected != null) draw(ro);
        else highlightNearby(mc, ro, rd);
    }

    /** Grab the requested display from the client level once it arrives by id. */
    private static void resolvePendingSelect(Minecraft mc) {
        if (pendingSelectId < 0) return;
        var e = mc.level.getEntity(pendingSelectId);
        if (e instanceof Display d) {
            // A drag in progress is finished on the display it began on.
            cancelDrag();
            selected = d;
            loadFromEntity();
            pendingSelectId = -1;
        } else if (System.currentTimeMillis() > pendingSelectUntilMs) {
            pendingSelectId = -1; // timed out; stop waiting
        }
    }

    /** Undo (Ctrl + undo key) and delete on the selected display. */
    private static void handleHotkeys() {
        boolean undo = ctrl() && DisplayEntitiesEditorClient.undoKey.isDown();
        boolean del = DisplayEntitiesEditorClient.deleteKey.isDown();
        // Delete fires once per key press and never during a drag; the selection clears at once.
        if (selected != null && dragHandle < 0 && del && !lastDelete) {
            ClientPlayNetworking.send(new QuickActionPayload(selected.getId(), QuickActionPayload.Action.DELETE));
            selected = null;
        }
        if (undo && !lastUndo && dragHandle < 0) undo();
        lastDelete = del;
        lastUndo = undo;
    }

    // ---- transform composition (translation * left * scale * right) ----

    /** Offset from the entity position to the model center (block displays span 0..1). */
    private static Vec3 pivotOffset(Quaternionf l, Vector3f s) {
        // Offsets are built with the same order as the entity, translation * left * scale * right;
        // block display models span 0..1, so their centre is local (0.5, 0.5, 0.5), others are
        // centred on 0.
        float c = selected instanceof Display.BlockDisplay ? 0.5f : 0f;
        Vector3f v = new Vector3f(c, c, c);
        new Matrix4f().translation(translation).rotate(l).scale(s).rotate(rightRot).transformPosition(v);
        return new Vec3(v.x, v.y, v.z);
    }

    /** World point gizmos and orbiting center on. */
    public static Vec3 pivotWorld() { return origin(); }

    /** Gizmo origin: the model center in world space. */
    private static Vec3 origin() {
        return pos.add(pivotOffset(left, scale));
    }

    /**
     * Only pos, left and scale are edited; translation and rightRot are copied so pivot math and
     * previews keep the entity's own values.
     */
    private static void loadFromEntity() {
        var t = Display.createTransformation(selected.getEntityData());
        translation = new Vector3f(t.translation());
        rightRot = new Quaternionf(t.rightRotation());
        pos = selected.position();
        left = new Quaternionf(t.leftRotation());
        scale = new Vector3f(t.scale());
    }

    // ---- client preview + transport ----

    private static Display holdDisplay;
    private static Vec3 holdPos;
    private static long holdUntilMs;
    private static final long PREVIEW_HOLD_MS = 500;

    private static void applyPreview() { applyTo(selected, pos, left, scale); }

    /** Applies the target transform to the local entity immediately. */
    private static void applyTo(Display d, Vec3 p, Quaternionf l, Vector3f s) {
        var old = Display.createTransformation(d.getEntityData());
        // no interpolation so the preview snaps to the new transform
        if (d.getTransformationInterpolationDuration() != 0) d.setTransformationInterpolationDuration(0);
        // Translation and right rotation come from the entity's current data, so the preview
        // changes only the left rotation and scale.
        d.setTransformation(new Transformation(new Vector3f(old.translation()), new Quaternionf(l),
                new Vector3f(s), new Quaternionf(old.rightRotation())));
        d.setPos(p.x, p.y, p.z);
        d.setOldPosAndRot(); // consume the position jump rather than animating it over interp ticks
        d.getInterpolation().cancel(); // stop any running position interpolation
        holdDisplay = d; // kept held briefly: position packets are still in flight
        holdPos = p;
        holdUntilMs = System.currentTimeMillis() + PREVIEW_HOLD_MS;
    }

    /** Re-asserts the hold position against late position updates. */
    private static void holdPreview() {
        if (holdDisplay == null) return;
        // The hold ends 500 ms after the last change, or as soon as the entity is removed.
        if (System.currentTimeMillis() > holdUntilMs || holdDisplay.isRemoved()) { holdDisplay = null; return; }
        holdDisplay.getInterpolation().cancel();
        holdDisplay.setPos(holdPos.x, holdPos.y, holdPos.z);
        holdDisplay.setOldPosAndRot();
    }

    private static void send() { sendFor(selected.getId(), pos, left, scale); }

    private static void sendFor(int id, Vec3 p, Quaternionf l, Vector3f s) {
        lastSendMs = System.currentTimeMillis();
        // The payload carries the entity position, left rotation and scale; translation and right
        // rotation are never sent.
        ClientPlayNetworking.send(new TransformPayload(id, p.x, p.y, p.z,
                l.x, l.y, l.z, l.w, s.x, s.y, s.z));
    }

    // ---- undo ----

    private record Snapshot(int id, Vec3 pos, Quaternionf left, Vector3f scale) {}

    private static Snapshot snapshot() {
        return new Snapshot(selected.getId(), pos, new Quaternionf(left), new Vector3f(scale));
    }

    /** Snapshot taken before a scroll nudge. */
    private static Snapshot pendingUndo;

    private static void beginUndo() { pendingUndo = snapshot(); }

    private static void commitUndo() {
        if (pendingUndo != null && changedFrom(pendingUndo)) pushUndo(pendingUndo);
        pendingUndo = null;
    }

    private static boolean changedFrom(Snapshot s) {
        // Position must match exactly; rotation and scale compare within 1e-6 per component.
        return !s.pos.equals(pos) || !s.left.equals(left, 1e-6f) || !s.scale.equals(scale, 1e-6f);
    }

    private static void pushUndo(Snapshot s) {
        UNDO.push(s);
        while (UNDO.size() > 100) UNDO.removeLast();
    }

    private static void undo() {
        Minecraft mc = Minecraft.getInstance();
        // Entries whose entity is gone or no longer a display are discarded and the next one is
        // tried; undo also moves the selection to the restored entity.
        while (!UNDO.isEmpty()) {
            var s = UNDO.pop();
            if (mc.level == null || !(mc.level.getEntity(s.id) instanceof Display d)) continue; // despawned or swapped out
            selected = d;
            pos = s.pos;
            left = new Quaternionf(s.left);
            scale = new Vector3f(s.scale);
            applyPreview();
            send();
            return;
        }
    }

    // ---- dragging ----

    private static void beginDrag(Vec3 ro, Vec3 rd, int handle) {
        dragHandle = handle;
        dragStart = snapshot();
        dragOrigin = origin();
        // The free-move plane faces the camera at grab time and stays fixed for the whole drag.
        dragNormal = rd;
        // Scale handles follow the display's rotated local axes; translate and rotate use world
        // axes; the centre has no axis.
        dragAxis = (mode == Mode.SCALE && handle < CENTER) ? localAxis(handle)
                : (handle < CENTER ? AXES[handle] : Vec3.ZERO);
        if (handle == CENTER) {
            Vec3 p = rayPlane(ro, rd, dragOrigin, dragNormal);
            dragP0 = p != null ? p : dragOrigin;
            // Uniform scale divides by this distance, so it is kept at or above 1e-4 even when the
            // grab lands exactly on the origin.
            dragT0 = Math.max(1e-4, dragP0.subtract(dragOrigin).length());
        } else if (mode == Mode.ROTATE) {
            double size = gizmoSize(ro.distanceTo(dragOrigin));
            // A half-width of pi around 0 searches the whole circle for the grabbed point; later
            // frames search around dragLastAngle instead.
            double[] r = ringClosest(ro, rd, dragOrigin, handle, size * 0.9, 0, Math.PI, true);
            dragAngle0 = r == null ? 0 : r[0];
            dragLastAngle = dragAngle0;
        } else {
            double[] c = closest(ro, rd, dragOrigin, dragAxis, true);
            dragT0 = c == null ? 0 : c[0];
        }
    }

    private static void updateDrag(Vec3 ro, Vec3 rd) {
        Snapshot s = dragStart;
        Vec3 o0 = dragOrigin;
        switch (mode) {
            case TRANSLATE -> {
                double step = translateStep();
                if (dragHandle == CENTER) { // free move in the facing plane
                    Vec3 p = rayPlane(ro, rd, o0, dragNormal);
                    if (p == null) return;
                    // Movement is the offset from the first plane hit, so grabbing the cube
                    // off-centre does not make the display jump.
                    Vec3 np = s.pos.add(p.subtract(dragP0));
                    // The absolute position is snapped, not the delta: with step 0.0625, x 10.03
                    // lands on 10.0.
                    pos = new Vec3(snap(np.x, step), snap(np.y, step), snap(np.z, step));
                    break;
                }
                double[] c = closest(ro, rd, o0, dragAxis, true);
                if (c == null) return;
                // Axis travel is measured from the parameter at grab time, dragT0.
                Vec3 np = s.pos.add(dragAxis.scale(c[0] - dragT0));
                // Only the dragged component changes; the others come from the drag-start snapshot
                // so small float error along the axis cannot drift them.
                pos = switch (dragHandle) {
                    case 0 -> new Vec3(snap(np.x, step), s.pos.y, s.pos.z);
                    case 1 -> new Vec3(s.pos.x, snap(np.y, step), s.pos.z);
                    default -> new Vec3(s.pos.x, s.pos.y, snap(np.z, step));
                };
            }
            case ROTATE -> {
                if (dragHandle == CENTER) return; // center has no default rotate action
                double size = gizmoSize(ro.distanceTo(o0));
                // The search is limited to about 69 degrees either side of the last angle, so the
                // tracked point stays continuous as the ring foreshortens and cannot jump to the
                // opposite side.
                double[] r = ringClosest(ro, rd, o0, dragHandle, size * 0.9, dragLastAngle, 1.2, true);
                if (r == null) return;
                dragLastAngle = r[0];
                double delta = r[0] - dragAngle0;
                // Wrapping matters because ring angles are unbounded: a start angle of 3.0 rad and
                // a current angle of -3.0 rad are 0.28 rad apart, not -6.0.
                delta = Math.atan2(Math.sin(delta), Math.cos(delta)); // wrap to (-pi, pi]
                double stepRad = shift() ? 0 : Math.toRadians(ctrl() ? 45 : 15);
                // Snaps the angle delta, not the absolute angle: 15 degrees by default, 45 with
                // ctrl, free with shift.
                if (stepRad > 0) delta = Math.round(delta / stepRad) * stepRad;
                var q = new Quaternionf().rotationAxis((float) delta,
                        (float) AXES[dragHandle].x, (float) AXES[dragHandle].y, (float) AXES[dragHandle].z);
                left = q.mul(s.left, new Quaternionf()).normalize();
                // rotate/scale about the model center: re-solve pos from the drag-start center
                pos = o0.subtract(pivotOffset(left, s.scale));
            }
            case SCALE -> {
                // Scale snaps to 1/16 by default, 0.25 with ctrl, and is continuous with shift.
                double step = shift() ? 0 : ctrl() ? 0.25 : 0.0625;
                Vector3f ns = new Vector3f(s.scale);
                if (dragHandle == CENTER) {  // uniform: center distance ratio
                    Vec3 p = rayPlane(ro, rd, o0, dragNormal);
                    if (p == null) return;
                    // Scale follows the ratio of distances from the centre: grabbed at 0.4 and
                    // dragged to 0.6 gives a factor of 1.5 on every component.
                    double factor = p.subtract(o0).length() / dragT0;
                    for (int i = 0; i < 3; i++) ns.setComponent(i, (float) snap(s.scale.get(i) * factor, step));
                } else {
                    double[] c = closest(ro, rd, o0, dragAxis, true);
                    if (c == null || Math.abs(dragT0) < 1e-4) return;
                    // Per-axis ratio of the current axis parameter to the one at grab time:
                    // grabbed at t 0.5, now at 0.75, the component grows by 1.5.
                    double factor = c[0] / dragT0;
                    ns.setComponent(dragHandle, (float) snap(s.scale.get(dragHandle) * factor, step));
                }
                // Components within 1e-3 of zero become 1e-3 so a zero scale is never previewed or
                // sent; larger negative values pass through unchanged.
                for (int i = 0; i < 3; i++) if (Math.abs(ns.get(i)) < 1e-3f) ns.setComponent(i, 1e-3f);
                scale = ns;
                pos = o0.subtract(pivotOffset(s.left, scale));
            }
        }
        applyPreview();
        // Packets are throttled to one per 50 ms during a drag; endDrag always sends the final
        // value.
        if (System.currentTimeMillis() - lastSendMs > 50) send();
    }

    private static void endDrag() {
        // Undo records the drag-start state, and only when the drag actually changed something.
        if (changedFrom(dragStart)) pushUndo(dragStart);
        applyPreview();
        send(); // final exact value
        dragHandle = -1;
        dragStart = null;
    }

    /**
     * This does not revert: a live drag is finished through endDrag, which keeps the current
     * transform, records undo and sends it.
     */
    private static void cancelDrag() {
        if (dragHandle >= 0 && selected != null && dragStart != null) endDrag();
        dragHandle = -1;
        dragStart = null;
    }

    // ---- hit testing ----

    // handle index of the center cube (free move / uniform scale)
    private static final int CENTER = 3;

    private static int pickHandle(Vec3 ro, Vec3 rd) {
        Vec3 o = origin();
        double dist = ro.distanceTo(o);
        double size = gizmoSize(dist);
        // At 4 blocks the tolerance is 0.15; the ray must also come closer than any other
        // candidate.
        double thr = 0.035 * dist + 0.01; // pick tolerance grows with distance
        // center grab point first; rotate mode has no center handle
        Vec3 toCenter = o.subtract(ro);
        double along = toCenter.dot(rd);
        if (along > 0 && along <= RAY_RANGE) {
            double perp = toCenter.subtract(rd.scale(along)).length();
            // The centre wins over any axis when the ray passes within 0.045 * dist of it, about
            // 0.18 at 4 blocks.
            if (perp < 0.045 * dist && mode != Mode.ROTATE) return CENTER;
        }
        int best = -1;
        double bestScore = Double.MAX_VALUE;
        for (int i = 0; i < 3; i++) {
            if (mode == Mode.ROTATE) {
                double[] r = ringClosest(ro, rd, o, i, size * 0.9, 0, Math.PI, false);
                if (r != null && r[1] < thr && r[1] < bestScore) {
                    best = i;
                    bestScore = r[1];
                }
            } else {
                Vec3 axis = mode == Mode.SCALE ? localAxis(i) : AXES[i];
                double[] c = closest(ro, rd, o, axis, false);
                if (c == null) continue;
                // Scale handles ignore the first quarter of the axis to leave room for the centre
                // cube; translate arrows accept a little behind the origin.
                double lo = mode == Mode.SCALE ? size * 0.25 : -size * 0.1;
                if (c[0] < lo || c[0] > size * 1.25) continue;
                if (c[1] < thr && c[1] < bestScore) {
                    best = i;
                    bestScore = c[1];
                }
            }
        }
        return best;
    }

    // ---- display picking & box-accurate highlights ----

    /** World-space model center: the average of the box corners. */
    private static Vec3 displayCentre(Display d) {
        var t = Display.createTransformation(d.getEntityData());
        // Uses the entity's own left rotation and scale, not the edited ones, so it works for any
        // display.
        Vec3[] c = localCorners(d, d.position(), t, new Quaternionf(t.leftRotation()), new Vector3f(t.scale()));
        Vec3 centre = Vec3.ZERO;
        for (Vec3 v : c) centre = centre.add(v);
        return centre.scale(1.0 / c.length);
    }

    private static Display pickDisplay(Minecraft mc, Vec3 ro, Vec3 rd) {
        // The search box spans the reach segment widened by 8 blocks so large displays whose
        // position lies off the ray are still found.
        AABB search = new AABB(ro, ro.add(rd.scale(RAY_RANGE))).inflate(8);
        var displays = mc.level.getEntitiesOfClass(Display.class, search);
        Display best = null;
        double bestScore = Double.MAX_VALUE;
        for (Display d : displays) {
            Vec3 toCentre = displayCentre(d).subtract(ro);
            double along = toCentre.dot(rd);
            double boxT = rayAabb(ro, rd, worldBounds(d).inflate(0.05));
            boolean inBox = boxT >= 0;
            // a display behind the camera stays unpickable unless the ray hits its box
            if (along < 0 && !inBox) continue;
            double off = toCentre.subtract(rd.scale(along)).length();
            // The marker tolerance widens with distance: at 2 blocks a ray within 0.14 of the
            // centre counts.
            boolean onMarker = along >= 0 && along <= RAY_RANGE && off < 0.05 * along + 0.04;
            if (!inBox && !onMarker) continue;
            // Sight is tested up to the box entry when the box is hit, else up to the point
            // nearest the centre.
            if (!hasLineOfSight(mc, ro, rd, inBox ? boxT : along)) continue;
            // Offset from the ray dominates; the tiny distance term only breaks ties toward the
            // nearer display.
            double score = off + along * 1e-4;
            if (score < bestScore) {
                bestScore = score;
                best = d;
            }
        }
        return best;
    }

    /** nothing solid stands between the camera and the ray's first contact */
    private static boolean hasLineOfSight(Minecraft mc, Vec3 ro, Vec3 rd, double t) {
        BlockHitResult hit = mc.level.clip(new ClipContext(ro, ro.add(rd.scale(t)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, mc.player));
        // A block hit no more than 0.1 short of the target still counts as visible, so a display
        // flush against a wall stays pickable.
        return hit.getType() == HitResult.Type.MISS || ro.distanceTo(hit.getLocation()) >= t - 0.1;
    }

    /** Corners of a display's model box in world space, with the given left rotation and scale. */
    private static Vec3[] localCorners(Display d, Vec3 origin, Transformation t,
                                       Quaternionf l, Vector3f s) {
        boolean block = d instanceof Display.BlockDisplay;
        double lo = block ? 0 : -0.5;
        double hi = block ? 1 : 0.5;
        var tr = new Transformation(new Vector3f(t.translation()), l, s, new Quaternionf(t.rightRotation()));
        Matrix4fc m = tr.getMatrix();
        Vec3[] out = new Vec3[8];
        for (int i = 0; i < 8; i++) {
            // Bit 1 of i selects the x extent, bit 2 y and bit 4 z; drawBox relies on this
            // encoding.
            Vector3f v = new Vector3f(
                    (i & 1) == 0 ? (float) lo : (float) hi,
                    (i & 2) == 0 ? (float) lo : (float) hi,
                    (i & 4) == 0 ? (float) lo : (float) hi);
            m.transformPosition(v);
            out[i] = origin.add(v.x, v.y, v.z);
        }
        return out;
    }

    /** Axis-aligned bounds of the oriented display box (for picking). */
    private static AABB worldBounds(Display d) {
        var t = Display.createTransformation(d.getEntityData());
        Vec3[] c = localCorners(d, d.position(), t, new Quaternionf(t.leftRotation()), new Vector3f(t.scale()));
        double minX = Double.MAX_VALUE, minY = minX, minZ = minX, maxX = -minX, maxY = maxX, maxZ = maxX;
        for (Vec3 v : c) {
            minX = Math.min(minX, v.x);
            minY = Math.min(minY, v.y);
            minZ = Math.min(minZ, v.z);
            maxX = Math.max(maxX, v.x);
            maxY = Math.max(maxY, v.y);
            maxZ = Math.max(maxZ, v.z);
        }
        return new AABB(minX, minY, minZ, maxX, maxY, maxZ);
    }

    // ---- rendering ----

    private static double gizmoSize(double dist) {
        // Never smaller than 0.30; at 5 blocks the handles are 1.1 long.
        return Math.max(0.30, dist * 0.22); // constant on-screen size
    }

    /** Marks displays near the camera; the one a click would grab is drawn larger and white. */
    private static void highlightNearby(Minecraft mc, Vec3 ro, Vec3 rd) {
        Display target = pickDisplay(mc, ro, rd); // exactly what a click would grab
        var nearby = mc.level.getEntitiesOfClass(Display.class, new AABB(ro, ro).inflate(HIGHLIGHT_RADIUS));
        for (Display d : nearby) {
            Vec3 c = displayCentre(d);
            boolean hot = d == target;
            // Marker size grows with distance so it stays roughly the same on screen.
            double h = ro.distanceTo(c) * (hot ? 0.025 : 0.016);
            int col = hot ? 0xFFFFFFFF : 0xFF55DDFF;
            emit(Gizmos.cuboid(new AABB(c.x - h, c.y - h, c.z - h, c.x + h, c.y + h, c.z + h),
                    GizmoStyle.strokeAndFill(col, scaled(hot ? 2f : 1f), col)));
        }
    }

    private static void draw(Vec3 camPos) {
        Vec3 o = origin();
        double dist = camPos.distanceTo(o);
        double size = gizmoSize(dist);
        // A dragged handle keeps its highlight even when the ray moves off it.
        int active = dragHandle >= 0 ? dragHandle : hover;
        drawSelectionBox();
        switch (mode) {
            case TRANSLATE -> {
                for (int i = 0; i < 3; i++) {
                    int color = i == active ? HOVER_COLORS[i] : COLORS[i];
                    Vec3 a = AXES[i];
                    line(o.subtract(a.scale(300)), o.add(a.scale(300)), color, 1.5f); // subtle world-long axis guide
                    if (i == active) line(o, o.add(a.scale(size)), color, 5.0f); // active axis highlighted over its full length
                    cone(o.add(a.scale(size)), a, size * 0.24, size * 0.075, color);
                }
                centerCube(o, dist, active == CENTER);
            }
            case SCALE -> {
                for (int i = 0; i < 3; i++) {
                    int color = i == active ? HOVER_COLORS[i] : COLORS[i];
                    Vec3 a = localAxis(i);
                    line(o.subtract(a.scale(300)), o.add(a.scale(300)), color, 1.5f);
                    if (i == active) line(o, o.add(a.scale(size)), color, 5.0f);
                    Vec3 tip = o.add(a.scale(size));
                    double h = size * 0.07;
                    emit(Gizmos.cuboid(new AABB(tip.x - h, tip.y - h, tip.z - h, tip.x + h, tip.y + h, tip.z + h),
                            GizmoStyle.strokeAndFill(color, scaled(1f), color)));
                }
                centerCube(o, dist, active == CENTER); // uniform scale from the center
            }
            case ROTATE -> {
                for (int i = 0; i < 3; i++) {
                    int color = i == active ? HOVER_COLORS[i] : COLORS[i];
                    ring(o, i, size * 0.9, color, i == active ? 5.0f : 3.0f);
                }
            }
        }
    }

    /** Free-move handle: a small cube at the pivot, where the axes meet. */
    private static void centerCube(Vec3 pos, double dist, boolean highlighted) {
        double h = dist * 0.03;
        int color = highlighted ? CENTER_HOVER : CENTER_COLOR;
        emit(Gizmos.cuboid(new AABB(pos.x - h, pos.y - h, pos.z - h, pos.x + h, pos.y + h, pos.z + h),
                GizmoStyle.strokeAndFill(color, scaled(1f), color)));
    }

    /** Always-visible, accurately rotated bounding box of the selected display. */
    private static void drawSelectionBox() {
        var t = Display.createTransformation(selected.getEntityData());
        // The box uses the edited pos, left and scale, so it follows the drag even before the
        // entity updates.
        drawBox(localCorners(selected, pos, t, left, scale), 0xFFFFFFFF, 1.5f);
    }

    private static void drawBox(Vec3[] c, int color, float width) {
        for (int i = 0; i < 8; i++)
            for (int bit = 1; bit <= 4; bit <<= 1)
                if ((i & bit) == 0) line(c[i], c[i | bit], color, width);
    }

    /** Queued-gizmo pipeline: one frame persistence, drawn through world geometry. */
    private static void emit(GizmoProperties props) {
        // Gizmos persist for only 1 ms, so everything is re-emitted every frame.
        props.persistForMillis(1).setAlwaysOnTop();
    }

    // width is authored tuned for the default gizmo line width (1.5)
    private static float scaled(float width) {
        // With a configured line width of 3.0, an authored width of 1.5 is drawn at 3.0.
        return width * DisplayEntitiesEditorConfig.lineWidth() / 1.5f;
    }

    private static void line(Vec3 a, Vec3 b, int color, float width) {
        emit(Gizmos.line(a, b, color, scaled(width)));
    }

    private static void ring(Vec3 pos, int axis, double radius, int color, float width) {
        // A ring for axis i lies in the plane of the other two axes; ringClosest uses the same u,
        // v basis so angles match what is drawn.
        Vec3 u = AXES[(axis + 1) % 3], v = AXES[(axis + 2) % 3];
        Vec3 prev = null;
        for (int i = 0; i <= RING_SEGMENTS; i++) {
            double a = 2 * Math.PI * i / RING_SEGMENTS;
            Vec3 p = pos.add(u.scale(Math.cos(a) * radius)).add(v.scale(Math.sin(a) * radius));
            if (prev != null) line(prev, p, color, width);
            prev = p;
        }
    }

    /** Cone as a triangle fan: apex at tip, rim on an 8-gon disc. */
    private static void cone(Vec3 base, Vec3 dir, double length, double radius, int color) {
        // The helper vector only needs to be non-parallel to dir; y is swapped for x when dir is
        // nearly vertical.
        Vec3 u = Math.abs(dir.y) > 0.9 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        u = dir.cross(u).normalize();
        Vec3 v = dir.cross(u).normalize();
        Vec3[] fan = new Vec3[10];
        fan[0] = base.add(dir.scale(length));
        for (int i = 0; i < 9; i++) { // i=8 re-closes the rim
            double a = 2 * Math.PI * i / 8;
            fan[i + 1] = base.add(u.scale(Math.cos(a) * radius)).add(v.scale(Math.sin(a) * radius));
        }
        emit(Gizmos.addGizmo((prim, alpha) -> prim.addTriangleFan(fan, color)));
    }

    // ---- math ----

    /** World direction of local axis i, rotated by `left`. */
    private static Vec3 localAxis(int i) {
        Vector3f v = new Vector3f(i == 0 ? 1 : 0, i == 1 ? 1 : 0, i == 2 ? 1 : 0).rotate(left);
        return new Vec3(v.x, v.y, v.z).normalize();
    }

    /** Angle on a ring within [center-half, center+half] nearest the ray; fine refine. */
    private static double[] ringClosest(Vec3 ro, Vec3 rd, Vec3 o, int axis,
                                        double radius, double centre, double half, boolean clamp) {
        Vec3 u = AXES[(axis + 1) % 3], v = AXES[(axis + 2) % 3];
        double[] best = null;
        double step = Math.toRadians(0.5);
        for (int pass = 0; pass < 2; pass++) {
            double from = best == null ? centre - half : best[0] - step;
            double to = best == null ? centre + half : best[0] + step;
            double s = best == null ? step : step / 20;
            double[] found = null;
            // The coarse pass samples every 0.5 degrees across the window; the fine pass rescans
            // 0.5 degrees either side of the best in 0.025-degree steps.
            for (double a = from; a <= to; a += s) {
                Vec3 p = o.add(u.scale(Math.cos(a) * radius)).add(v.scale(Math.sin(a) * radius));
                Vec3 w = p.subtract(ro);
                double t = w.dot(rd);
                if (t < 0 || (t > RAY_RANGE && !clamp)) continue;
                t = Math.min(t, RAY_RANGE); // project clicks past the reach onto the near edge
                double d = w.subtract(rd.scale(t)).length();
                // on near-ties (far rings project onto a sliver) the smaller ray
                // distance t wins, so dragging one ring can't steal another's pick
                if (found == null || d < found[1] - 0.001
                        || (Math.abs(d - found[1]) <= 0.001 && t < found[2])) found = new double[]{a, d, t};
            }
            // If the fine pass finds nothing, the coarse result stands; null only when no sample
            // lies in front of the camera within reach.
            if (found == null) return best;
            best = found;
        }
        return best;
    }

    /** Ray hit on the plane through `planePoint`; falls back to the reach point. */
    private static Vec3 rayPlane(Vec3 ro, Vec3 rd, Vec3 planePoint, Vec3 normal) {
        double denom = rd.dot(normal);
        // A plane parallel to the ray yields the reach point instead of dividing by near zero.
        double t = Math.abs(denom) < 1e-5 ? RAY_RANGE
                : planePoint.subtract(ro).dot(normal) / denom;
        // Hits behind the camera or past the reach also fall back to the reach point, so free-move
        // drags always get a point.
        if (t < 0 || t > RAY_RANGE) t = RAY_RANGE;
        return ro.add(rd.scale(t));
    }

    /** Returns {t along the axis line, distance} of the nearest ray/line approach; if clamp is
     *  false, results whose ray parameter falls beyond RAY_RANGE are rejected, otherwise
     *  beyond-reach projections are pinned to the near edge (drag tracking past the reach). */
    private static double[] closest(Vec3 ro, Vec3 rd, Vec3 ao, Vec3 ae, boolean clamp) {
        Vec3 w0 = ro.subtract(ao);
        double b = rd.dot(ae), d0 = rd.dot(w0), e0 = ae.dot(w0);
        // rd and ae are unit vectors, so this is 1 minus the squared cosine between them;
        // near-parallel lines have no single closest point and give null.
        double denom = 1.0 - b * b;
        if (denom < 1e-6) return null;
        // s is the parameter along the ray, t the parameter along the axis line.
        double s = (b * e0 - d0) / denom;
        double t = (e0 - b * d0) / denom;
        if (s < 0 || (s > RAY_RANGE && !clamp)) return null;
        if (s > RAY_RANGE) {
            // past the reach: pin to the near edge, recompute against the line
            Vec3 end = ro.add(rd.scale(RAY_RANGE));
            double along = end.subtract(ao).dot(ae);
            return new double[]{along, end.distanceTo(ao.add(ae.scale(along)))};
        }
        Vec3 pr = ro.add(rd.scale(s));
        Vec3 pa = ao.add(ae.scale(t));
        return new double[]{t, pr.distanceTo(pa)};
    }

    /** Ray/AABB slab test; inside of the box counts as the entry point. */
    private static double rayAabb(Vec3 ro, Vec3 rd, AABB box) {
        // Starting tMin at 0 makes a camera inside the box report 0; capping tMax at the reach
        // makes boxes beyond it miss.
        double tMin = 0, tMax = RAY_RANGE;
        double[] o = {ro.x, ro.y, ro.z}, d = {rd.x, rd.y, rd.z};
        double[] lo = {box.minX, box.minY, box.minZ}, hi = {box.maxX, box.maxY, box.maxZ};
        for (int i = 0; i < 3; i++) {
            // A ray parallel to a slab can only hit if its origin already lies between the slab's
            // planes.
            if (Math.abs(d[i]) < 1e-9) {
                if (o[i] < lo[i] || o[i] > hi[i]) return -1;
            } else {
                double t1 = (lo[i] - o[i]) / d[i], t2 = (hi[i] - o[i]) / d[i];
                tMin = Math.max(tMin, Math.min(t1, t2));
                tMax = Math.min(tMax, Math.max(t1, t2));
                if (tMin > tMax) return -1;
            }
        }
        return tMin;
    }

    private static double snap(double v, double step) {
        // A step of 0 or less leaves the value continuous.
        return step <= 0 ? v : Math.round(v / step) * step;
    }

    /** Translate step: ctrl 0.5, default 1/16, shift continuous. */
    private static double translateStep() {
        return shift() ? 0 : (ctrl() ? 0.5 : 0.0625);
    }

    private static boolean ctrl() {
        return InputConstants.isKeyDown(224) || InputConstants.isKeyDown(228);
    }

    private static boolean shift() {
        return InputConstants.isKeyDown(225) || InputConstants.isKeyDown(229);
    }

    private static String fmt(double v) {
        // Locale.ROOT keeps the decimal separator a dot in every locale.
        return String.format(Locale.ROOT, "%.4f", v);
    }
}
