package net.minecraft.world.entity;

/** Stand-in for an entity's position interpolation (not the game): the stand-in never interpolates. */
public final class Interpolation {
    public void cancel() {
    }
}
