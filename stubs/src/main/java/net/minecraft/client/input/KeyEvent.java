package net.minecraft.client.input;

/** Stand-in for Minecraft's KeyEvent (not the game): a key's SDL scancode. */
public record KeyEvent(int key) {
}
