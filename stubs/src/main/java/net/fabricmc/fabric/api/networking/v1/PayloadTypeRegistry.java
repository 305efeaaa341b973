package net.fabricmc.fabric.api.networking.v1;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Stand-in for Fabric API's PayloadTypeRegistry (not the library): each direction's payload types
 * with their codec and size limit. Crossing encodes and decodes a payload with its codec.
 */
public final class PayloadTypeRegistry<B> {
    private static final PayloadTypeRegistry<RegistryFriendlyByteBuf> SERVERBOUND = new PayloadTypeRegistry<>(32767);
    private static final PayloadTypeRegistry<RegistryFriendlyByteBuf> CLIENTBOUND = new PayloadTypeRegistry<>(1048576);

    public record Entry(StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload> codec, int maxBytes) {
    }

    /**
     * Public here so the launcher can print each direction's registered types; Fabric API exposes
     * no such map.
     */
    public final Map<Identifier, Entry> types = new LinkedHashMap<>();
    private final int defaultMax;

    private PayloadTypeRegistry(int defaultMax) {
        this.defaultMax = defaultMax;
    }

    public static PayloadTypeRegistry<RegistryFriendlyByteBuf> serverboundPlay() {
        return SERVERBOUND;
    }

    public static PayloadTypeRegistry<RegistryFriendlyByteBuf> clientboundPlay() {
        return CLIENTBOUND;
    }

    public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, StreamCodec<? super B, T> codec) {
        registerLarge(type, codec, defaultMax);
    }

    @SuppressWarnings("unchecked")
    public <T extends CustomPacketPayload> void registerLarge(CustomPacketPayload.Type<T> type,
                                                             StreamCodec<? super B, T> codec, int maxBytes) {
        if (types.containsKey(type.id())) throw new IllegalArgumentException(type.id() + " is already registered");
        types.put(type.id(), new Entry((StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) codec, maxBytes));
    }

    /** The payload as the other side reads it; refuses an unregistered type or an encoding over the limit. */
    public CustomPacketPayload cross(CustomPacketPayload payload) {
        // Fabric API has no such method: here a payload is encoded and then decoded in place of
        // crossing a connection, so a codec that writes and reads its fields in different orders
        // fails at once.
        Entry entry = types.get(payload.type().id());
        if (entry == null) throw new IllegalArgumentException(payload.type().id() + " is not registered for this direction");
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        entry.codec().encode(buf, payload);
        if (buf.readableBytes() > entry.maxBytes()) {
            throw new IllegalArgumentException(payload.type().id() + " is " + buf.readableBytes() + " bytes, over " + entry.maxBytes());
        }
        return entry.codec().decode(buf);
    }
}
