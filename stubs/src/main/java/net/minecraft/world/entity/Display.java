package net.minecraft.world.entity;

import com.mojang.math.Transformation;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Stand-in for Minecraft's display entities (not the game): transformation, interpolation durations
 * and the block state, item or text, saved under transformation, teleport_duration,
 * interpolation_duration, block_state, item and text.
 */
public abstract class Display extends Entity {
    private Transformation transformation = Transformation.identity();
    private int posRotInterpolationDuration;
    private int transformationInterpolationDuration;
    private final Interpolation interpolation = new Interpolation();

    protected Display(EntityType<?> type, Level level) {
        super(type, level);
    }

    public static Transformation createTransformation(SynchedEntityData data) {
        return ((Display) data.entity()).transformation;
    }

    public void setTransformation(Transformation t) { transformation = t; }
    public int getPosRotInterpolationDuration() { return posRotInterpolationDuration; }
    public void setPosRotInterpolationDuration(int ticks) { posRotInterpolationDuration = ticks; }
    public int getTransformationInterpolationDuration() { return transformationInterpolationDuration; }
    public void setTransformationInterpolationDuration(int ticks) { transformationInterpolationDuration = ticks; }
    public Interpolation getInterpolation() { return interpolation; }

    /**
     * Writes only the transformation and the two durations; Minecraft's display entities also save
     * settings such as billboard, brightness, view_range and shadow_radius, which this stub
     * neither keeps nor reads.
     */
    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        CompoundTag t = new CompoundTag();
        t.put("translation", floats(transformation.translation().x(), transformation.translation().y(),
                transformation.translation().z()));
        t.put("left_rotation", quaternion(new Quaternionf(transformation.leftRotation())));
        t.put("scale", floats(transformation.scale().x(), transformation.scale().y(), transformation.scale().z()));
        t.put("right_rotation", quaternion(new Quaternionf(transformation.rightRotation())));
        tag.put("transformation", t);
        tag.put("teleport_duration", new NumericTag(posRotInterpolationDuration));
        tag.put("interpolation_duration", new NumericTag(transformationInterpolationDuration));
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // Only the object form with four-number rotations is read; a 16-number matrix, which
        // Minecraft accepts, leaves the old value, and an axis-angle rotation reads as zeros.
        if (tag.get("transformation") instanceof CompoundTag t) {
            ListTag tr = t.getList("translation"), l = t.getList("left_rotation");
            ListTag s = t.getList("scale"), r = t.getList("right_rotation");
            transformation = new Transformation(new Vector3f(tr.getFloat(0), tr.getFloat(1), tr.getFloat(2)),
                    new Quaternionf(l.getFloat(0), l.getFloat(1), l.getFloat(2), l.getFloat(3)),
                    new Vector3f(s.getFloat(0), s.getFloat(1), s.getFloat(2)),
                    new Quaternionf(r.getFloat(0), r.getFloat(1), r.getFloat(2), r.getFloat(3)));
        }
        // No clamping here, whereas Minecraft limits teleport_duration to 0 through 59.
        if (tag.get("teleport_duration") != null) posRotInterpolationDuration = (int) tag.getDouble("teleport_duration");
        if (tag.get("interpolation_duration") != null) {
            transformationInterpolationDuration = (int) tag.getDouble("interpolation_duration");
        }
    }

    private static ListTag floats(float... values) {
        ListTag list = new ListTag();
        for (float v : values) list.add(new NumericTag(v));
        return list;
    }

    private static ListTag quaternion(Quaternionf q) {
        return floats(q.x, q.y, q.z, q.w);
    }

    public static class BlockDisplay extends Display {
        private String blockState = "minecraft:air";

        public BlockDisplay(Level level) {
            super(EntityTypes.BLOCK_DISPLAY, level);
        }

        /** The block state as saved, e.g. "minecraft:tnt". */
        public String getBlockState() {
            return blockState;
        }

        @Override
        protected void addAdditionalSaveData(CompoundTag tag) {
            super.addAdditionalSaveData(tag);
            // A plain string here; Minecraft stores block_state as a compound with Name and
            // Properties, which reads back here as an empty string.
            tag.put("block_state", new StringTag(blockState));
        }

        @Override
        protected void readAdditionalSaveData(CompoundTag tag) {
            super.readAdditionalSaveData(tag);
            if (tag.get("block_state") != null) blockState = tag.getString("block_state");
        }
    }

    public static class ItemDisplay extends Display {
        private ItemStack stack = ItemStack.EMPTY;

        public ItemDisplay(Level level) {
            super(EntityTypes.ITEM_DISPLAY, level);
        }

        public ItemStack getItemStack() {
            return stack;
        }

        @Override
        protected void addAdditionalSaveData(CompoundTag tag) {
            super.addAdditionalSaveData(tag);
            if (!stack.isEmpty()) tag.put("item", stack.save());
        }

        @Override
        protected void readAdditionalSaveData(CompoundTag tag) {
            super.readAdditionalSaveData(tag);
            if (tag.get("item") instanceof CompoundTag item) stack = ItemStack.parse(item);
        }
    }

    public static class TextDisplay extends Display {
        private Component text = Component.literal("");

        public TextDisplay(Level level) {
            super(EntityTypes.TEXT_DISPLAY, level);
        }

        public Component getText() {
            return text;
        }

        @Override
        protected void addAdditionalSaveData(CompoundTag tag) {
            super.addAdditionalSaveData(tag);
            tag.put("text", new StringTag(text.getString()));
        }

        @Override
        protected void readAdditionalSaveData(CompoundTag tag) {
            super.readAdditionalSaveData(tag);
            if (tag.get("text") != null) text = Component.literal(tag.getString("text"));
        }
    }
}
