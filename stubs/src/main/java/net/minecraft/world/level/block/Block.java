package net.minecraft.world.level.block;

import net.minecraft.world.item.Item;

/** Stand-in for Minecraft's Block (not the game): a registry entry with its item. */
public class Block {
    private final Item item;

    public Block(Item item) {
        this.item = item;
    }

    public Item asItem() {
        return item;
    }
}
