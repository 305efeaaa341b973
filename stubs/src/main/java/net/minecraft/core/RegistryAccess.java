package net.minecraft.core;

/** Stand-in for Minecraft's RegistryAccess (not the game): the stand-in's registries are static. */
public final class RegistryAccess {
}
