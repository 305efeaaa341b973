package net.minecraft.world.entity.decoration;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's ItemFrame (not the game): an entity holding one item, saved as Item. */
public class ItemFrame extends Entity {
    private ItemStack item = ItemStack.EMPTY;

    public ItemFrame(Level level) {
        super(EntityTypes.ITEM_FRAME, level);
    }

    public ItemStack getItem() {
        return item;
    }

    public void setItem(ItemStack item) {
        this.item = item;
    }

    /**
     * Saves only Item; Minecraft's frame also saves Facing, ItemRotation, ItemDropChance, Fixed
     * and Invisible.
     */
    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (!item.isEmpty()) tag.put("Item", item.save());
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        item = tag.get("Item") instanceof CompoundTag c ? ItemStack.parse(c) : ItemStack.EMPTY;
    }
}
