package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;

/** Stand-in for Minecraft's Level (not the game): entities by id in a world with no blocks. */
public abstract class Level {
    protected final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final boolean clientSide;

    protected Level(boolean clientSide) {
        this.clientSide = clientSide;
    }

    public boolean isClientSide() { return clientSide; }
    public int getMinY() { return -64; }
    public int getMaxY() { return 320; }
    public Entity getEntity(int id) { return entities.get(id); }
    public Collection<Entity> entities() { return entities.values(); }

    public void removeEntity(Entity entity) {
        entities.remove(entity.getId());
    }

    /** The entities of the type whose position lies in the box. */
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities.values()) {
            if (type.isInstance(e) && box.contains(e.position())) out.add(type.cast(e));
        }
        return out;
    }

    /** No blocks stand anywhere, so every ray misses at its end. */
    public BlockHitResult clip(ClipContext ctx) {
        return new BlockHitResult(ctx.to());
    }
}
