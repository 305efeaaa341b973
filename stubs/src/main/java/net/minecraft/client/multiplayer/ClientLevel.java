package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;

/**
 * Stand-in for Minecraft's ClientLevel (not the game): holds the client's copies of the server's
 * entities, made and refreshed from their saved data when it changes, and removed with them.
 */
public class ClientLevel extends Level {
    private final Map<Integer, CompoundTag> lastSent = new HashMap<>();

    public ClientLevel() {
        super(true);
    }

    /** What the server sends at the end of its tick: new, changed and removed entities. */
    public void sync(Level server) {
        for (Entity e : server.entities()) {
            TagValueOutput out = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, null);
            e.saveWithoutId(out);
            CompoundTag tag = out.buildResult();
            if (tag.equals(lastSent.get(e.getId()))) continue;
            Entity copy = entities.get(e.getId());
            if (copy == null) {
                copy = e.getType().create(this);
                copy.setId(e.getId());
                copy.setUUID(e.getUUID());
                entities.put(copy.getId(), copy);
            }
            copy.load(new TagValueInput(tag));
            lastSent.put(e.getId(), tag);
        }
        for (Entity copy : entities.values().toArray(new Entity[0])) {
            if (server.getEntity(copy.getId()) == null) {
                copy.discard();
                lastSent.remove(copy.getId());
            }
        }
    }
}
