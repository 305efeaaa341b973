package net.minecraft.server.network;

import net.minecraft.server.level.ServerPlayer;

/** Stand-in for Minecraft's play connection handler (not the game): whose connection it is. */
public record ServerGamePacketListenerImpl(ServerPlayer getPlayer) {
}
