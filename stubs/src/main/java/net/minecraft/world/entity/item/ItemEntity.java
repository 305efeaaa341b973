package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's ItemEntity (not the game): a dropped stack, saved as Item and PickupDelay. */
public class ItemEntity extends Entity {
    private ItemStack stack;
    private int pickupDelay;

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        super(EntityTypes.ITEM, level);
        setPos(x, y, z);
        this.stack = stack;
    }

    public ItemStack getItem() {
        return stack;
    }

    public void setDefaultPickUpDelay() {
        pickupDelay = 10;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.put("Item", stack.save());
        tag.put("PickupDelay", new NumericTag(pickupDelay));
    }

    /**
     * Keeps an entity whose loaded stack is empty, which Minecraft discards; Age and Health go
     * unsaved.
     */
    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.get("Item") instanceof CompoundTag c) stack = ItemStack.parse(c);
        pickupDelay = (int) tag.getDouble("PickupDelay");
    }
}
