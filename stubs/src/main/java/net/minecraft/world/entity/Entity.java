package net.minecraft.world.entity;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.Vec3;

/**
 * Stand-in for Minecraft's Entity (not the game): id, UUID, position, yaw and pitch, tags, the
 * removed flag, and saved data under the keys Pos, Rotation and Tags.
 */
public class Entity {
    private final EntityType<?> type;
    protected Level level;
    private final SynchedEntityData data = new SynchedEntityData(this);
    /**
     * Stays -1 until a ServerLevel adds the entity; Minecraft gives each entity its id when it is
     * constructed.
     */
    private int id = -1;
    private UUID uuid = UUID.randomUUID();
    private Vec3 pos = Vec3.ZERO;
    private float yRot;
    private float xRot;
    private final Set<String> tags = new LinkedHashSet<>();
    private boolean removed;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() { return type; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public Level level() { return level; }
    public Vec3 position() { return pos; }
    public void setPos(Vec3 pos) { this.pos = pos; }
    public void setPos(double x, double y, double z) { setPos(new Vec3(x, y, z)); }
    public double distanceToSqr(Entity other) { return pos.subtract(other.pos).dot(pos.subtract(other.pos)); }
    public float getXRot() { return xRot; }
    public float getYRot() { return yRot; }
    public void setXRot(float pitch) { xRot = pitch; }
    public void setYRot(float yaw) { yRot = yaw; }
    public boolean isRemoved() { return removed; }
    public boolean addTag(String tag) { return tags.add(tag); }
    public Set<String> entityTags() { return tags; }
    public SynchedEntityData getEntityData() { return data; }

    /** Nothing to do here: the stand-in does not interpolate positions between ticks. */
    public void setOldPosAndRot() {
    }

    public void discard() {
        removed = true;
        level.removeEntity(this);
    }

    /**
     * Writes only Pos, Rotation and Tags plus the subclass data; Minecraft also saves UUID, Motion
     * and more, and load here keeps the random UUID.
     */
    public void saveWithoutId(TagValueOutput out) {
        CompoundTag tag = out.buildResult();
        ListTag p = new ListTag();
        for (double d : new double[]{pos.x, pos.y, pos.z}) p.add(new NumericTag(d));
        tag.put("Pos", p);
        ListTag r = new ListTag();
        r.add(new NumericTag(yRot));
        r.add(new NumericTag(xRot));
        tag.put("Rotation", r);
        ListTag t = new ListTag();
        tags.forEach(s -> t.add(new StringTag(s)));
        tag.put("Tags", t);
        addAdditionalSaveData(tag);
    }

    public void load(TagValueInput in) {
        CompoundTag tag = in.tag();
        if (tag.get("Pos") instanceof ListTag p) setPos(p.getDouble(0), p.getDouble(1), p.getDouble(2));
        if (tag.get("Rotation") instanceof ListTag r) {
            yRot = r.getFloat(0);
            xRot = r.getFloat(1);
        }
        if (tag.get("Tags") instanceof ListTag t) {
            tags.clear();
            t.forEach(s -> tags.add(((StringTag) s).value()));
        }
        readAdditionalSaveData(tag);
    }

    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    protected void readAdditionalSaveData(CompoundTag tag) {
    }
}
