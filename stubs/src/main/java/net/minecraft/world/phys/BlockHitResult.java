package net.minecraft.world.phys;

/** Stand-in for Minecraft's BlockHitResult (not the game): the stand-in world has no blocks, so a miss. */
public class BlockHitResult extends HitResult {
    public BlockHitResult(Vec3 location) {
        super(location);
    }

    @Override
    public Type getType() {
        return Type.MISS;
    }
}
