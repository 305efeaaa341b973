package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Stand-in for Fabric API's ClientPlayNetworking (not the library): payloads between the client and the server. */
public final class ClientPlayNetworking {
    private static final Map<Identifier, Handler<CustomPacketPayload>> RECEIVERS = new HashMap<>();

    private ClientPlayNetworking() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void registerGlobalReceiver(CustomPacketPayload.Type<T> type, Handler<T> handler) {
        RECEIVERS.put(type.id(), (Handler<CustomPacketPayload>) handler);
    }

    /** Encodes the payload and hands it to the server as the connected player's. */
    public static void send(CustomPacketPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        ServerPlayNetworking.receive(mc.getSingleplayerServer(), mc.connection,
                PayloadTypeRegistry.serverboundPlay().cross(payload));
    }

    /** A payload from the server reaches the client. */
    public static void receive(CustomPacketPayload payload) {
        Handler<CustomPacketPayload> handler = RECEIVERS.get(payload.type().id());
        if (handler != null) handler.receive(payload, new Context(Minecraft.getInstance()));
    }

    public interface Handler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public record Context(Minecraft client) {
    }
}
