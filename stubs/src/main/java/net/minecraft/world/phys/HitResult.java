/*
 * Keeps the hit point; subclasses fix the type.
 */
package net.minecraft.world.phys;

/** Stand-in for Minecraft's HitResult (not the game). */
public abstract class HitResult {
    public enum Type { MISS, BLOCK, ENTITY }

    private final Vec3 location;

    protected HitResult(Vec3 location) {
        this.location = location;
    }

    public abstract Type getType();

    public Vec3 getLocation() {
        return location;
    }
}
