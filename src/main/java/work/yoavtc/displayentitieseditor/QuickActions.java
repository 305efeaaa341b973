/*
 * Runs the quick actions a client sends for a display entity it has picked. Each payload is queued
 * onto the server and handed to apply, which looks up the display, checks the argument length and
 * switches on the action. The geometric actions use center and retransform so the model either
 * stays where it was or snaps to a block midpoint. The content actions build an SNBT fragment and
 * pass it to merge, which saves the entity, swaps one key and loads the entity back. Every refusal
 * that gives a reason reaches the player through tell.
 */
package work.yoavtc.displayentitieseditor;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.math.Transformation;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Locale;
import java.util.function.UnaryOperator;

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
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

import work.yoavtc.displayentitieseditor.net.QuickActionPayload;

/** Applies the client's one-step context actions to a display the player picked. */
final class QuickActions {
    /** Longest texture value Minecraft accepts in a profile property. */
    static final int MAX_PROFILE_VALUE = 32_767;

    /**
     * Holds only static members, so it is never instantiated.
     */
    private QuickActions() {}

    /**
     * Must be called once at setup; apply is wrapped in server().execute, so it runs as a server
     * task rather than inside the network callback.
     */
    static void register() {
        ServerPlayNetworking.registerGlobalReceiver(QuickActionPayload.TYPE, (payload, context) ->
            context.server().execute(() -> apply(context.player(), payload)));
    }

    /**
     * The fixed prefix marks these chat lines as coming from this mod.
     */
    private static void tell(ServerPlayer player, String message) {
        player.sendSystemMessage(Component.literal("[Display Entities Editor] " + message));
    }

    /**
     * A null from findEditable ends the request with no message. The length check runs before the
     * switch, so every action except SET_TEXTURE is refused when its argument is longer than
     * SHORT_ARG, even an action that ignores its argument.
     */
    private static void apply(ServerPlayer player, QuickActionPayload payload) {
        Display display = DisplayEntitiesEditor.findEditable(player, payload.entityId());
        if (display == null) return;
        if (payload.action() != QuickActionPayload.Action.SET_TEXTURE
                && payload.arg().length() > QuickActionPayload.SHORT_ARG) {
            tell(player, "That value is too long.");
            return;
        }
        switch (payload.action()) {
            case DELETE -> delete(player, display);
            // Copies translation and both rotations into new objects and sets scale to 1 on each
            // axis; retransform then moves the entity so the model center does not jump.
            case RESET_SCALE -> retransform(display, t -> new Transformation(new Vector3f(t.translation()),
                    new Quaternionf(t.leftRotation()), new Vector3f(1, 1, 1), new Quaternionf(t.rightRotation())));
            case RESET_ROTATION -> {
                // Clears both rotations and the entity's yaw and pitch, but keeps scale and
                // translation. Yaw and pitch are cleared inside the change, so the center after it
                // is measured without them.
                retransform(display, t -> {
                    display.setYRot(0);
                    display.setXRot(0);
                    return new Transformation(new Vector3f(t.translation()),
                            new Quaternionf(), new Vector3f(t.scale()), new Quaternionf());
                });
            }
            case ALIGN_TO_BLOCK -> {
                // Moves the model center onto the midpoint of the block it is in.
                Vec3 c = center(display);
                // Example: a center of (3.2, 64.9, -1.3) floors to (3, 64, -2), so the target is
                // (3.5, 64.5, -1.5). The entity moves by (0.3, -0.4, -0.2) and its transform is
                // left untouched.
                Vec3 target = new Vec3(Math.floor(c.x) + 0.5, Math.floor(c.y) + 0.5, Math.floor(c.z) + 0.5);
                display.setPos(display.position().add(target.subtract(c)));
            }
            case SET_BLOCK -> {
                // Any other display type is ignored without a message.
                if (!(display instanceof Display.BlockDisplay)) return;
                Identifier id = FrameConversion.parseId(payload.arg());
                if (id == null || !BuiltInRegistries.BLOCK.containsKey(id)) {
                    tell(player, "Unknown block: " + payload.arg());
                    return;
                }
                // parseId and the registry lookup only validate the name; the stored text is the
                // trimmed argument itself. A bare "stone" becomes "minecraft:stone", and the
                // result is lowercased and quoted so it parses as an SNBT string.
                String state = payload.arg().contains(":")
                    ? payload.arg().trim() : "minecraft:" + payload.arg().trim();
                merge(player, display, "block_state",
                        "{block_state:" + StringTag.quoteAndEscape(state.toLowerCase(Locale.ROOT)) + "}");
            }
            case SET_ITEM -> {
                if (!(display instanceof Display.ItemDisplay)) return;
                Identifier id = FrameConversion.parseId(payload.arg());
                if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) {
                    tell(player, "Unknown item: " + payload.arg());
                    return;
                }
                // The whole item entry is replaced by the parsed id with count 1, so no earlier
                // components of the stack are carried over.
                merge(player, display, "item",
                        "{item:{id:" + StringTag.quoteAndEscape(id.toString()) + ",count:1}}");
            }
            case SET_TEXTURE -> {
                // The check runs before the texture is parsed, so a wrong target is reported even
                // when the value is valid.
                if (!(display instanceof Display.ItemDisplay item) || !item.getItemStack().is(Items.PLAYER_HEAD)) {
                    tell(player, "Set Texture only works on player head item displays.");
                    return;
                }
                String value = textureValue(payload.arg());
                // The length check runs first, but only on a non-null value; a value that fails
                // parsing falls through to the invalid-texture message below.
                if (value != null && value.length() > MAX_PROFILE_VALUE) {
                    tell(player, "That texture value is " + value.length()
                        + " characters; Minecraft itself only allows up to " + MAX_PROFILE_VALUE
                        + ", so the head was left unchanged.");
                    return;
                }
                if (value == null) {
                    tell(player, "Invalid texture: use the Base64 texture value or a textures.minecraft.net URL.");
                    return;
                }
                // The held item becomes a player head whose profile has a single textures property
                // set to the value, quoted so it parses as one SNBT string.
                merge(player, display, "item", "{item:{id:\"minecraft:player_head\",count:1,components:"
                        + "{\"minecraft:profile\":{properties:[{name:\"textures\",value:"
                        + StringTag.quoteAndEscape(value) + "}]}}}}");
            }
            case SET_TEXT -> {
                // A blank argument or a non-text display is ignored silently.
                if (!(display instanceof Display.TextDisplay) || payload.arg().isBlank()) return;
                merge(player, display, "text",
                        "{text:" + StringTag.quoteAndEscape(payload.arg()) + "}");
            }
        }
    }

    /**
     * Accepts either Minecraft's Base64 texture value or a textures.minecraft.net URL,
     * which is wrapped into the Base64 texture structure. Returns null for anything else.
     */
    static String textureValue(String raw) {
        // For a URL, the host must equal textures.minecraft.net (case aside) and the text may hold
        // only letters, digits and : / . _ -, so no quote or backslash can enter the JSON built
        // next. A URL is wrapped as {"textures":{"SKIN":{"url":...}}} and Base64-encoded. A Base64
        // value is returned unchanged only if it decodes to text containing "textures".
        String arg = raw.strip();
        if (arg.startsWith("http://") || arg.startsWith("https://")) {
            try {
                URI uri = URI.create(arg);
                if (!"textures.minecraft.net".equalsIgnoreCase(uri.getHost())
                        || !arg.matches("[A-Za-z0-9:/._-]+")) {
                    return null;
                }
            } catch (IllegalArgumentException invalid) {
                return null;
            }
            String json = "{\"textures\":{\"SKIN\":{\"url\":\"" + arg + "\"}}}";
            return Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
        }
        if (!arg.isEmpty() && isBase64(arg)) {
            try {
                String json = new String(Base64.getDecoder().decode(arg), StandardCharsets.UTF_8);
                return json.contains("\"textures\"") ? arg : null;
            } catch (IllegalArgumentException invalid) {
                return null;
            }
        }
        return null;
    }

    /**
     * Ignores up to two trailing '=' pads, then requires every other character to be in the
     * standard Base64 alphabet. Example: "QQ==" gives end 2 and passes, while "abc===" stops at
     * end 4, so the third '=' fails the loop.
     */
    private static boolean isBase64(String s) {
        int end = s.length();
        while (end > 0 && s.charAt(end - 1) == '=' && s.length() - end < 2) end--;
        for (int i = 0; i < end; i++) {
            char c = s.charAt(i);
            if (!((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')
                    || (c >= '0' && c <= '9') || c == '+' || c == '/')) return false;
        }
        // A string made only of padding, such as "==", leaves end at 0 and is rejected.
        return end > 0;
    }

    /**
     * The drop point and the frame tag are read before discard, while the entity still exists.
     * Only a display carrying FROM_FRAME_TAG gives back an item frame, which is dropped at the
     * model center with the default pickup delay.
     */
    private static void delete(ServerPlayer player, Display display) {
        ServerLevel level = player.level();
        Vec3 at = center(display);
        boolean fromFrame = display.entityTags().contains(DisplayEntitiesEditor.FROM_FRAME_TAG);
        display.discard();
        if (!fromFrame) return;
        ItemEntity drop = new ItemEntity(level, at.x, at.y, at.z, new ItemStack(Items.ITEM_FRAME));
        drop.setDefaultPickUpDelay();
        level.addFreshEntity(drop);
    }

    /** World position of the transformed model's center (blocks are centered on their origin). */
    private static Vec3 center(Display display) {
        // Block displays are centered at (0.5, 0.5, 0.5) of their local space and other kinds at
        // the origin. Example: a block display at (10, 64, 10) with an identity transform and zero
        // yaw and pitch gives (10.5, 64.5, 10.5).
        Transformation t = Display.createTransformation(display.getEntityData());
        float c = display instanceof Display.BlockDisplay ? 0.5f : 0;
        Vector3f v = new Vector3f(c, c, c);
        t.getMatrixCopy().transformPosition(v);
        // The entity's yaw and pitch turn the whole model around its position, as the game draws it.
        v.rotate(new Quaternionf().rotationYXZ((float) Math.toRadians(-display.getYRot()),
                (float) Math.toRadians(display.getXRot()), 0));
        return display.position().add(v.x, v.y, v.z);
    }

    /** Rebuilds a transform, keeping the model's world position fixed by adjusting the entity. */
    private static void retransform(Display display, UnaryOperator<Transformation> change) {
        // The center is measured before and after the change, and the entity is moved by the
        // difference. Example: halving the scale of an identity block display moves its center
        // offset from 0.5 to 0.25, so the entity shifts +0.25 on each axis. The change may also
        // alter yaw or pitch, so "after" must be read only once it has been applied.
        Vec3 before = center(display);
        display.setTransformation(change.apply(Display.createTransformation(display.getEntityData())));
        Vec3 after = center(display);
        display.setPos(display.position().add(before.subtract(after)));
    }

    /**
     * A parse failure reports and returns before the entity is touched. Otherwise the entity is
     * saved to a full tag, the one key is overwritten and the whole tag is loaded back, so every
     * other field makes a save-and-load round trip. Problems during save and load are discarded
     * rather than reported.
     */
    private static void merge(ServerPlayer player, Display display, String key, String snbt) {
        ServerLevel level = player.level();
        CompoundTag patch;
        try {
            // The snbt must contain the key, because only that entry is copied out of it below.
            patch = TagParser.parseCompoundFully(snbt);
        } catch (CommandSyntaxException e) {
            tell(player, "Invalid value.");
            return;
        }
        TagValueOutput out = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, level.registryAccess());
        display.saveWithoutId(out);
        CompoundTag tag = out.buildResult();
        tag.put(key, patch.get(key));
        display.load(TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), tag));
    }
}
