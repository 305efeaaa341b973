package work.yoavtc.displayentitieseditor.net;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import work.yoavtc.displayentitieseditor.DisplayEntitiesEditor;

/**
 * C->S quick-menu actions on a display entity. The arg carries the new content for actions
 * that need one and is empty otherwise.
 */
public record QuickActionPayload(int entityId, Action action, String arg) implements CustomPacketPayload {

    /**
     * Sent by ordinal, so the declaration order is part of the wire format on both sides.
     */
    public enum Action {
        DELETE,
        SET_BLOCK,      // arg = block id
        SET_ITEM,       // arg = item id
        SET_TEXT,       // arg = text
        SET_TEXTURE,    // arg = head texture value or URL
        RESET_SCALE,
        RESET_ROTATION,
        ALIGN_TO_BLOCK
    }

    /** Longest arg accepted on the wire. */
    public static final int MAX_ARG = 1_048_576;
    public static final int SHORT_ARG = 2048;
    public static final int MAX_BYTES = 3_145_792;

    public static final Type<QuickActionPayload> TYPE = new Type<>(
            DisplayEntitiesEditor.id("quick_action"));

    public static final StreamCodec<RegistryFriendlyByteBuf, QuickActionPayload> CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeVarInt(p.entityId);
                buf.writeVarInt(p.action.ordinal());
                // An arg longer than MAX_ARG characters fails to encode. The texture input screen
                // caps its value at the same length.
                buf.writeUtf(p.arg, MAX_ARG);
            },
            buf -> {
                var entityId = buf.readVarInt();
                var action = buf.readVarInt();
                var arg = buf.readUtf(MAX_ARG);
                var actions = Action.values();
                // floorMod wraps a bad ordinal onto a valid action. For example, 9 gives SET_BLOCK
                // and -1 gives ALIGN_TO_BLOCK.
                return new QuickActionPayload(entityId, actions[Math.floorMod(action, actions.length)], arg);
            });

    /**
     * Actions without content send an empty arg, never null, because writeUtf needs a string.
     */
    public QuickActionPayload(int entityId, Action action) {
        this(entityId, action, "");
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
