package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/** Stand-in for Minecraft's BuiltInRegistries (not the game): a small fixed set of vanilla blocks and items. */
public final class BuiltInRegistries {
    public static final Registry<Item> ITEM = new Registry<>();
    public static final Registry<Block> BLOCK = new Registry<>();

    static {
        for (String block : new String[]{"air", "stone", "tnt", "glass", "oak_planks"}) {
            BLOCK.register(block, new Block(ITEM.register(block, new Item())));
        }
        for (String item : new String[]{"breeze_rod", "player_head", "item_frame", "diamond", "stick"}) {
            ITEM.register(item, new Item());
        }
    }

    private BuiltInRegistries() {
    }
}
