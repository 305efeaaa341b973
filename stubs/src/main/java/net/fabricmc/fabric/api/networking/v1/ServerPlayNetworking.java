package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Stand-in for Fabric API's ServerPlayNetworking (not the library): payloads between the server and the client. */
public final class ServerPlayNetworking {
    private static final Map<Identifier, Handler<CustomPacketPayload>> RECEIVERS = new HashMap<>();

    private ServerPlayNetworking() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void registerGlobalReceiver(CustomPacketPayload.Type<T> type, Handler<T> handler) {
        RECEIVERS.put(type.id(), (Handler<CustomPacketPayload>) handler);
    }

    /** Encodes the payload; the client reads it only if it is that player's. */
    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        CustomPacketPayload received = PayloadTypeRegistry.clientboundPlay().cross(payload);
        if (Minecraft.getInstance().connection == player) ClientPlayNetworking.receive(received);
    }

    /** A payload from the player's client reaches the server. */
    public static void receive(MinecraftServer server, ServerPlayer player, CustomPacketPayload payload) {
        Handler<CustomPacketPayload> handler = RECEIVERS.get(payload.type().id());
        if (handler != null) handler.receive(payload, new Context(server, player));
    }

    public interface Handler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public record Context(MinecraftServer server, ServerPlayer player) {
    }
}
