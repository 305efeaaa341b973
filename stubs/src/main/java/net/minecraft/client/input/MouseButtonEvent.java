package net.minecraft.client.input;

/** Stand-in for Minecraft's MouseButtonEvent (not the game): a GLFW button at a GUI point. */
public record MouseButtonEvent(double x, double y, int button) {
}
