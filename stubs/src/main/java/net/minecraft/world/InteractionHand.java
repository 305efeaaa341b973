package net.minecraft.world;

/** Stand-in for Minecraft's InteractionHand (not the game). */
public enum InteractionHand { MAIN_HAND, OFF_HAND }
