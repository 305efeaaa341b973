/*
 * Factories build blank entities; ITEM makes one at the origin holding the empty stack.
 */
package net.minecraft.world.entity;

import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

/** Stand-in for Minecraft's entity type constants (not the game). */
public final class EntityTypes {
    public static final EntityType<Display.TextDisplay> TEXT_DISPLAY = new EntityType<>(Display.TextDisplay::new);
    public static final EntityType<Display.BlockDisplay> BLOCK_DISPLAY = new EntityType<>(Display.BlockDisplay::new);
    public static final EntityType<Display.ItemDisplay> ITEM_DISPLAY = new EntityType<>(Display.ItemDisplay::new);
    public static final EntityType<ItemFrame> ITEM_FRAME = new EntityType<>(ItemFrame::new);
    public static final EntityType<ItemEntity> ITEM = new EntityType<>(l -> new ItemEntity(l, 0, 0, 0, ItemStack.EMPTY));

    private EntityTypes() {
    }
}
