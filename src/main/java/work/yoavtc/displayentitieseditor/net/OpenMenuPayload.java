/*
 * Network payload carrying a single frame id. Its codec writes that id as a var-int and reads it
 * back unchanged.
 */
package work.yoavtc.displayentitieseditor.net;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import work.yoavtc.displayentitieseditor.DisplayEntitiesEditor;

/** Opens the menu for the given frame. */
public record OpenMenuPayload(int frameId) implements CustomPacketPayload {
    /**
     * The channel id under which this payload is identified.
     */
    public static final Type<OpenMenuPayload> TYPE = new Type<>(
            DisplayEntitiesEditor.id("open_menu"));

    /**
     * The codec writes only the frame id as a var-int. No range check is made on read.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenMenuPayload> CODEC = StreamCodec.of(
            (buf, p) -> buf.writeVarInt(p.frameId),
            buf -> new OpenMenuPayload(buf.readVarInt()));

    /**
     * Returns the shared TYPE, which ties instances to the registered codec.
     */
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
