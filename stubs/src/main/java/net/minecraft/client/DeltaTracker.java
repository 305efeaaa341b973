package net.minecraft.client;

/** Stand-in for Minecraft's DeltaTracker (not the game): frame timing, unused here. */
public interface DeltaTracker {
    DeltaTracker ZERO = new DeltaTracker() { };
}
