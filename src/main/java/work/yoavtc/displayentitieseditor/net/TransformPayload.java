package work.yoavtc.displayentitieseditor.net;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import work.yoavtc.displayentitieseditor.DisplayEntitiesEditor;

/** C->S gizmo edit: the display's new position, left rotation and scale. */
public record TransformPayload(int entityId, double x, double y, double z,
                               float qx, float qy, float qz, float qw,
                               float sx, float sy, float sz) implements CustomPacketPayload {
    public static final Type<TransformPayload> TYPE = new Type<>(
            DisplayEntitiesEditor.id("transform"));

    /**
     * The entity id as a VarInt, then the three doubles and the seven floats, read back in the
     * same order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TransformPayload> CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeVarInt(p.entityId);
                buf.writeDouble(p.x);
                buf.writeDouble(p.y);
                buf.writeDouble(p.z);
                for (float f : new float[]{p.qx, p.qy, p.qz, p.qw, p.sx, p.sy, p.sz}) buf.writeFloat(f);
            },
            buf -> new TransformPayload(buf.readVarInt(), buf.readDouble(), buf.readDouble(), buf.readDouble(),
                    buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat(),
                    buf.readFloat(), buf.readFloat(), buf.readFloat()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
