package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/** Stand-in for Minecraft's Items (not the game): constants for the registered items. */
public final class Items {
    public static final Item AIR = get("air");
    public static final Item STONE = get("stone");
    public static final Item TNT = get("tnt");
    public static final Item BREEZE_ROD = get("breeze_rod");
    public static final Item PLAYER_HEAD = get("player_head");
    public static final Item ITEM_FRAME = get("item_frame");
    public static final Item DIAMOND = get("diamond");
    public static final Item STICK = get("stick");

    private Items() {
    }

    /**
     * Only looks items up, where Minecraft's Items creates and registers each one.
     */
    private static Item get(String path) {
        return BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace(path));
    }
}
