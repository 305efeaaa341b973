package net.minecraft.server.permissions;

/** Stand-in for Minecraft's Permission (not the game): a named permission. */
public record Permission(String name) {
}
