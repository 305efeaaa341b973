/*
 * Registers the mod's network payloads and server hooks, and checks client requests to edit
 * display entities against permission, wand, rate-limit and distance gates. Transform packets are
 * queued on the server and passed to applyTransform. It builds a new transformation from the
 * client's left rotation and scale plus the display's existing translation and right rotation,
 * then moves the entity. EditSmoothing is notified before each change, ticked at the end of every
 * server tick and restored when the server stops. LAST_DENIED and RATE hold per-player state and
 * are cleared on disconnect. Other handlers reuse the same gates through checkPermission, allow
 * and findEditable.
 */
package work.yoavtc.displayentitieseditor;

import com.mojang.math.Transformation;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import work.yoavtc.displayentitieseditor.net.CreateDisplayPayload;
import work.yoavtc.displayentitieseditor.net.OpenMenuPayload;
import work.yoavtc.displayentitieseditor.net.QuickActionPayload;
import work.yoavtc.displayentitieseditor.net.SelectPayload;
import work.yoavtc.displayentitieseditor.net.TransformPayload;

public class DisplayEntitiesEditor implements ModInitializer {

    public static final String MOD_ID = "display_entities_editor";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /** Entities converted from item frames carry this tag. */
    public static final String FROM_FRAME_TAG = "display_entities_editor.from_frame";

    /**
     * Compared squared in lookup, so 64 blocks becomes a limit of 4096.
     */
    static final double MAX_PLAYER_DISTANCE = 64.0;
    private static final float MAX_SCALE = 100.0f;
    private static final double MAX_HORIZONTAL = 30_000_000.0;
    /**
     * The "transform" bucket is separate from the "action" bucket, so transform packets and other
     * actions each get their own budget per one-second window.
     */
    private static final int MAX_TRANSFORMS_PER_SECOND = 80;
    static final int MAX_ACTIONS_PER_SECOND = 20;

    /**
     * Time of the last denial message per player, used to show such messages at most once every
     * five seconds.
     */
    private static final Map<UUID, Long> LAST_DENIED = new HashMap<>();
    /**
     * Keyed "uuid/bucket"; the value is {window start in ms, calls counted in that window}. The
     * "uuid/" prefix lets disconnect drop every bucket of a player at once.
     */
    private static final Map<String, long[]> RATE = new HashMap<>();

    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }

    @Override
    public void onInitialize() {
        PayloadTypeRegistry.serverboundPlay().register(TransformPayload.TYPE, TransformPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().registerLarge(QuickActionPayload.TYPE, QuickActionPayload.CODEC, QuickActionPayload.MAX_BYTES);
        PayloadTypeRegistry.clientboundPlay().register(SelectPayload.TYPE, SelectPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(OpenMenuPayload.TYPE, OpenMenuPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(CreateDisplayPayload.TYPE, CreateDisplayPayload.CODEC);
        DisplayEntitiesEditorConfig.load();
        FrameConversion.register();
        QuickActions.register();

        ServerPlayNetworking.registerGlobalReceiver(TransformPayload.TYPE,
                (payload, context) -> context.server().execute(
                        () -> applyTransform(context.player(), payload)));

        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            UUID id = handler.getPlayer().getUUID();
            LAST_DENIED.remove(id);
            // Removes all rate buckets of the leaving player, matched by the "uuid/" key prefix.
            RATE.keySet().removeIf(k -> k.startsWith(id + "/"));
            EditSmoothing.playerLeft(id);
        });

        ServerTickEvents.END_SERVER_TICK.register(server -> EditSmoothing.tick());
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> EditSmoothing.restoreAll());
    }

    private static void deny(ServerPlayer player, String message) {
        long now = System.currentTimeMillis();
        // A player with no entry defaults to 0, so the first denial is always shown. Example: a
        // denial at t=0 is shown, one at t=3000 is silent, and one at t=5001 is shown again.
        if (now - LAST_DENIED.getOrDefault(player.getUUID(), 0L) > 5_000L) {
            LAST_DENIED.put(player.getUUID(), now);
            player.sendSystemMessage(Component.literal("[Display Entities Editor] " + message));
        }
    }

    /** Cheat permission gate (level 2, or the config toggle) + wand gate. All actions require both. */
    public static boolean checkPermission(ServerPlayer player) {
        // With the config toggle on, anyone passes this first check, but the wand check below
        // still applies.
        boolean cheats = DisplayEntitiesEditorConfig.allowNonOperators()
                || player.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER);
        if (!cheats) {
            deny(player, "Editing display entities requires operator permissions (cheats).");
            return false;
        }
        // The wand may be held in either hand.
        if (!DisplayEntitiesEditorConfig.isWand(player.getMainHandItem())
                && !DisplayEntitiesEditorConfig.isWand(player.getOffhandItem())) {
            deny(player, "Hold the wand (" + DisplayEntitiesEditorConfig.wandItem() + ") to edit display entities.");
            return false;
        }
        return true;
    }

    /** Simple per-bucket rate limit per player. */
    static boolean allow(ServerPlayer player, String bucket, int perSecond) {
        long now = System.currentTimeMillis();
        // The first call for a bucket opens a window starting now with a count of 0.
        long[] w = RATE.computeIfAbsent(player.getUUID() + "/" + bucket, s -> new long[]{now, 0});
        // This is a fixed window, not a sliding one. With perSecond 20, calls 1 to 20 return true
        // and call 21 returns false until 1000 ms after the window start. Rejected calls still
        // raise the count.
        if (now - w[0] >= 1000L) {
            w[0] = now;
            w[1] = 0;
        }
        return ++w[1] <= perSecond;
    }

    /** Full gate: permission + wand + rate limit, then the entity lookup. */
    static Display findEditable(ServerPlayer player, int entityId) {
        // Permission is checked first, so a refused player uses up no rate budget. Callers get
        // null for every kind of failure alike.
        if (!checkPermission(player) || !allow(player, "action", MAX_ACTIONS_PER_SECOND)) {
            return null;
        }
        return lookup(player, entityId);
    }

    private static Display lookup(ServerPlayer player, int entityId) {
        Entity entity = player.level().getEntity(entityId);
        // Returns null when the id is absent from the player's level, is not a Display, or is more
        // than 64 blocks away.
        if (!(entity instanceof Display display)
                || display.distanceToSqr(player) > MAX_PLAYER_DISTANCE * MAX_PLAYER_DISTANCE) {
            return null;
        }
        return display;
    }

    /**
     * Rejects NaN and both infinities; with no arguments it returns true.
     */
    private static boolean finite(float... values) {
        for (float v : values) {
            if (!Float.isFinite(v)) {
                return false;
            }
        }
        return true;
    }

    /**
     * World position of a display's transformation center: the entity's
     * position plus the local center point (the block's middle for block
     * displays, the origin otherwise) transformed by the display's matrix.
     */
    static Vec3 centerOf(Vec3 pos, Transformation t, boolean block) {
        // Example: a block display at (10, 64, 10) with an identity transformation gives (10.5,
        // 64.5, 10.5).
        float c = block ? 0.5f : 0f;
        Vector3f v = new Vector3f(c, c, c);
        // transformPosition treats the vector as a point, so the matrix's translation is applied
        // as well as rotation and scale.
        t.getMatrixCopy().transformPosition(v);
        return pos.add(v.x, v.y, v.z);
    }

    private static void applyTransform(ServerPlayer player, TransformPayload p) {
        // Uses its own "transform" bucket at 80 per second, so smooth dragging does not spend the
        // 20-per-second action budget.
        if (!checkPermission(player) || !allow(player, "transform", MAX_TRANSFORMS_PER_SECOND)) {
            return;
        }
        Display display = lookup(player, p.entityId());
        // Non-finite values must be rejected before the range checks, because a NaN fails every
        // comparison and would slip past the ">" tests.
        if (display == null
                || !finite(p.qx(), p.qy(), p.qz(), p.qw(), p.sx(), p.sy(), p.sz())
                || !Double.isFinite(p.x()) || !Double.isFinite(p.y()) || !Double.isFinite(p.z())) {
            return;
        }

        // Scale components must stay within ±100 and x and z within ±30,000,000. y must lie no
        // more than 64 blocks beyond the level's min or max height.
        if (Math.abs(p.sx()) > MAX_SCALE || Math.abs(p.sy()) > MAX_SCALE
                || Math.abs(p.sz()) > MAX_SCALE
                || Math.abs(p.x()) > MAX_HORIZONTAL || Math.abs(p.z()) > MAX_HORIZONTAL
                || p.y() < display.level().getMinY() - 64
                || p.y() > display.level().getMaxY() + 64) {
            return;
        }

        Transformation old = Display.createTransformation(display.getEntityData());
        Quaternionf left = new Quaternionf(p.qx(), p.qy(), p.qz(), p.qw());
        // A quaternion near zero length cannot be normalized, so packets such as (0, 0, 0, 0) are
        // dropped.
        if (left.lengthSquared() < 1.0e-6f) {
            return;
        }
        left.normalize();

        // Only the left rotation and scale come from the client. Translation and right rotation
        // are copied from the current transformation, so this packet cannot change them.
        Transformation next = new Transformation(
                new Vector3f(old.translation()),
                left,
                new Vector3f(p.sx(), p.sy(), p.sz()),
                new Quaternionf(old.rightRotation()));

        // Interpolate the edit itself so transforms and move steps render
        // smoothly on players' clients.
        EditSmoothing.touch(player, display);
        display.setTransformation(next);
        // The client sends an absolute world position, already range-checked above.
        display.setPos(p.x(), p.y(), p.z());
    }
}
