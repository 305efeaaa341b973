package net.minecraft.server.level;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's ServerLevel (not the game): the server's one level. */
public class ServerLevel extends Level {
    private static int nextId = 1;
    private final RegistryAccess registries = new RegistryAccess();

    public ServerLevel() {
        super(false);
    }

    public RegistryAccess registryAccess() {
        return registries;
    }

    /**
     * Always true, even for a repeated UUID, which Minecraft refuses.
     */
    public boolean addFreshEntity(Entity entity) {
        entity.setId(nextId++);
        entities.put(entity.getId(), entity);
        return true;
    }
}
