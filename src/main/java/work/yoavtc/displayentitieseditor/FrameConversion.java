/*
 * Converts empty item frames into display entities in two steps. Right-clicking a frame with the
 * wand sends the client OpenMenuPayload with the frame's entity id. The client's later
 * CreateDisplayPayload is handled by create. create rechecks permission, the shared "action" rate
 * bucket, the frame's emptiness and distance. It then builds an SNBT compound for a text, block or
 * item display, parses it and creates the entity. Finally it tags the entity, discards the frame,
 * spawns the display and sends SelectPayload with the new entity's id.
 */
package work.yoavtc.displayentitieseditor;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Locale;

import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.phys.Vec3;

import work.yoavtc.displayentitieseditor.net.CreateDisplayPayload;
import work.yoavtc.displayentitieseditor.net.OpenMenuPayload;
import work.yoavtc.displayentitieseditor.net.SelectPayload;

/**
 * Right-clicking an empty item frame with the wand asks the client to open
 * the creation menu for that frame. The chosen block, item or text replaces
 * the frame with a display entity at the frame's position and rotation.
 * Converted displays carry {@link DisplayEntitiesEditor#FROM_FRAME_TAG}.
 */
final class FrameConversion {

    /** Maximum squared distance between the player and the frame (12 blocks). */
    private static final double MAX_DISTANCE_SQR = 144.0;

    private FrameConversion() {
    }

    static void register() {
        UseEntityCallback.EVENT.register((player, level, hand, entity, hit) -> {
            // Only server-side clicks by a player holding the wand in the used hand on an empty
            // frame are handled; every other click passes through untouched.
            if (!level.isClientSide() && player instanceof ServerPlayer sp
                    && entity instanceof ItemFrame frame
                    && DisplayEntitiesEditorConfig.isWand(player.getItemInHand(hand))
                    && frame.getItem().isEmpty()) {
                if (DisplayEntitiesEditor.checkPermission(sp)) {
                    ServerPlayNetworking.send(sp, new OpenMenuPayload(frame.getId()));
                }
                // SUCCESS is returned even when the permission check fails, so the click is
                // consumed and later callbacks do not run.
                return InteractionResult.SUCCESS;
            }
            return InteractionResult.PASS;
        });

        ServerPlayNetworking.registerGlobalReceiver(CreateDisplayPayload.TYPE,
                (payload, context) -> context.server().execute(
                        () -> create(context.player(), payload)));
    }

    private static void tell(ServerPlayer player, String message) {
        player.sendSystemMessage(Component.literal("[Display Entities Editor] " + message));
    }

    /**
     * Base display SNBT with the frame's position and yaw. Frames pitched
     * more than 45 degrees (floor, ceiling) drop the pitch, and the display
     * is shifted vertically by 'lift' away from the attached block instead.
     */
    private static String uprightHead(ItemFrame frame, Vec3 pos, double lift) {
        // A pitch beyond ±45° means a floor or ceiling frame. Negative pitch raises the display by
        // lift and positive pitch lowers it. Example: a frame at y 64.0 with pitch -90 and lift
        // 0.25 gives y 64.25 and pitch 0.
        boolean horizontal = Math.abs(frame.getXRot()) > 45f;
        float pitch = horizontal ? 0f : frame.getXRot();
        double y = horizontal ? pos.y + (frame.getXRot() < 0f ? lift : -lift) : pos.y;
        // The compound is returned unclosed, so callers append their own fields and the closing
        // brace.
        return "{Pos:[" + pos.x + "d," + y + "d," + pos.z + "d],Rotation:["
                + frame.getYRot() + "f," + pitch + "f]";
    }

    /** "minecraft:stone" / "stone" / "minecraft:stone[facing=east]" -> id. */
    static Identifier parseId(String raw) {
        // Example: "Minecraft:Oak_Stairs[facing=east]" becomes minecraft:oak_stairs. tryParse
        // yields null for an invalid id, which callers report as unknown.
        String id = raw.trim().toLowerCase(Locale.ROOT);
        int bracket = id.indexOf('[');
        if (bracket >= 0) {
            id = id.substring(0, bracket);
        }
        return Identifier.tryParse(id.contains(":") ? id : "minecraft:" + id);
    }

    private static void create(ServerPlayer player, CreateDisplayPayload p) {
        if (!DisplayEntitiesEditor.checkPermission(player)
                || !DisplayEntitiesEditor.allow(player, "action", DisplayEntitiesEditor.MAX_ACTIONS_PER_SECOND)) {
            return;
        }
        Entity found = player.level().getEntity(p.frameId());
        // Re-checked here because the frame may have been filled, removed or left behind since the
        // menu was opened. This limit is 12 blocks, tighter than the 64 used for editing.
        if (!(found instanceof ItemFrame frame)
                || !frame.getItem().isEmpty()
                || frame.distanceToSqr(player) > MAX_DISTANCE_SQR) {
            tell(player, "That item frame is gone, occupied or too far away.");
            return;
        }

        String content = p.content().strip();
        if (content.isEmpty()) {
            tell(player, "Nothing to display.");
            return;
        }

        Vec3 pos = frame.position();
        EntityType<?> type;
        String snbt;
        switch (p.kind()) {
            case TEXT -> {
                type = EntityTypes.TEXT_DISPLAY;
                // quoteAndEscape keeps quotes or braces in the user's text from breaking the SNBT.
                snbt = uprightHead(frame, pos, 0.25)
                        + ",text:" + StringTag.quoteAndEscape(content) + "}";
            }
            case BLOCK -> {
                Identifier id = parseId(content);
                // Only the id before any '[' is checked against the registry; the state text after
                // it is passed on as given.
                if (id == null || !BuiltInRegistries.BLOCK.containsKey(id)) {
                    tell(player, "Unknown block: " + content);
                    return;
                }
                // Preserve explicit block states ([facing=east,...]) when
                // given; fall back to the default state otherwise.
                String state = content.toLowerCase(Locale.ROOT).contains(":")
                        ? content.trim() : "minecraft:" + content.trim();
                type = EntityTypes.BLOCK_DISPLAY;
                // Block displays take no rotation from the frame. The -0.5 translation centres the
                // block on the frame's position.
                snbt = "{Pos:[" + pos.x + "d," + pos.y + "d," + pos.z + "d],block_state:"
                        + StringTag.quoteAndEscape(state.toLowerCase(Locale.ROOT))
                        + ",transformation:{translation:[-0.5f,-0.5f,-0.5f],scale:[1f,1f,1f],"
                        + "left_rotation:[0f,0f,0f,1f],right_rotation:[0f,0f,0f,1f]}}";
            }
            case ITEM -> {
                Identifier id = parseId(content);
                if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) {
                    tell(player, "Unknown item: " + content);
                    return;
                }
                type = EntityTypes.ITEM_DISPLAY;
                // Items are lifted 0.5 from a floor or ceiling frame, compared with 0.25 for text.
                snbt = uprightHead(frame, pos, 0.5)
                        + ",item:{id:" + StringTag.quoteAndEscape(id.toString()) + ",count:1}}";
            }
            // Any other kind is ignored without a message.
            default -> {
                return;
            }
        }

        ServerLevel level = player.level();
        CompoundTag tag;
        try {
            // An SNBT parse failure is reported with the user's original content.
            tag = TagParser.parseCompoundFully(snbt);
        } catch (CommandSyntaxException e) {
            tell(player, "Invalid value: " + content);
            return;
        }
        // Load problems in the tag are dropped by the discarding reporter; only a failure to
        // create the entity is reported.
        Entity display = EntityType.create(type,
                TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), tag),
                level, EntitySpawnReason.COMMAND).orElse(null);
        if (display == null) {
            tell(player, "Could not create the display.");
            return;
        }
        // The tag marks the display as converted from a frame. The frame is discarded before the
        // spawn is attempted.
        display.addTag(DisplayEntitiesEditor.FROM_FRAME_TAG);
        frame.discard();
        // The select packet is only sent when the level accepts the new entity.
        if (level.addFreshEntity(display)) {
            // Select the new display on the client.
            ServerPlayNetworking.send(player, new SelectPayload(display.getId()));
        }
    }
}
