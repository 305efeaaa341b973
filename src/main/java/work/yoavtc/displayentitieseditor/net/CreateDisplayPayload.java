package work.yoavtc.displayentitieseditor.net;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import work.yoavtc.displayentitieseditor.DisplayEntitiesEditor;

/**
 * The content chosen for a new display entity (text, a block, or an item) on the given frame.
 * Content is capped at {@link #MAX_CONTENT} characters on the wire.
 */
public record CreateDisplayPayload(int frameId, Kind kind, String content) implements CustomPacketPayload {
    /**
     * Writer and reader share this cap, and content longer than it fails to encode or decode.
     */
    public static final int MAX_CONTENT = 512;

    public enum Kind { TEXT, BLOCK, ITEM }

    public static final Type<CreateDisplayPayload> TYPE = new Type<>(
            DisplayEntitiesEditor.id("create_display"));

    public static final StreamCodec<RegistryFriendlyByteBuf, CreateDisplayPayload> CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeVarInt(p.frameId);
                // Kind travels as its ordinal, so both sides need the same constant order.
                // Reordering or inserting constants changes what is sent.
                buf.writeVarInt(p.kind.ordinal());
                buf.writeUtf(p.content, MAX_CONTENT);
            },
            buf -> {
                var frameId = buf.readVarInt();
                var kind = buf.readVarInt();
                var content = buf.readUtf(MAX_CONTENT);
                var kinds = Kind.values();
                // floorMod maps any out-of-range value to a valid kind instead of throwing. For
                // example, 4 gives BLOCK and -1 gives ITEM.
                return new CreateDisplayPayload(frameId, kinds[Math.floorMod(kind, kinds.length)], content);
            });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
