package net.minecraft.client.input;

/** Stand-in for Minecraft's MouseButtonEvent (not the game): an SDL button (1 left, 2 middle, 3 right) at a GUI point. */
public record MouseButtonEvent(double x, double y, int button) {
}
