package net.minecraft.world.item;

/** Stand-in for Minecraft's Item (not the game): its id lives in BuiltInRegistries.ITEM. */
public class Item {
}
