package net.minecraft.world.entity;

import java.util.Optional;
import java.util.function.Function;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.TagValueInput;

/** Stand-in for Minecraft's EntityType (not the game): makes entities of one kind. */
public final class EntityType<T extends Entity> {
    private final Function<Level, T> factory;

    public EntityType(Function<Level, T> factory) {
        this.factory = factory;
    }

    public T create(Level level) {
        return factory.apply(level);
    }

    /** Builds an entity of the type and loads the saved data into it. */
    public static <T extends Entity> Optional<T> create(EntityType<T> type, TagValueInput input, Level level,
                                                        EntitySpawnReason reason) {
        T entity = type.create(level);
        entity.load(input);
        return Optional.of(entity);
    }
}
