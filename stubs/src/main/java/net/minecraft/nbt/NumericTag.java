package net.minecraft.nbt;

/** Stand-in for Minecraft's numeric tags (not the game): an int, float or double value. */
public record NumericTag(Number value) implements Tag {
}
