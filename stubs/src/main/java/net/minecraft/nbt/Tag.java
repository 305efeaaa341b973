package net.minecraft.nbt;

/** Stand-in for Minecraft's NBT Tag (not the game): a value in saved data. */
public interface Tag {
}
