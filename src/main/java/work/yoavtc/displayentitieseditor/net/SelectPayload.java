/*
 * Network payload carrying a single entity id. Its codec writes that id as a var-int and reads it
 * back.
 */
package work.yoavtc.displayentitieseditor.net;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import work.yoavtc.displayentitieseditor.DisplayEntitiesEditor;

/** Selects the display entity with the given id. */
public record SelectPayload(int entityId) implements CustomPacketPayload {
    /**
     * The channel id that distinguishes this payload from the other editor payloads.
     */
    public static final Type<SelectPayload> TYPE = new Type<>(
            DisplayEntitiesEditor.id("select"));

    /**
     * The codec writes and reads only the id. It is not checked against any entity here.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SelectPayload> CODEC = StreamCodec.of(
            (buf, p) -> buf.writeVarInt(p.entityId),
            buf -> new SelectPayload(buf.readVarInt()));

    /**
     * Returns the shared TYPE so the payload routes through this codec.
     */
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
