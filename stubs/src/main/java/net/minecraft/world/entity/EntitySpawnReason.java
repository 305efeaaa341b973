package net.minecraft.world.entity;

/** Stand-in for Minecraft's EntitySpawnReason (not the game). */
public enum EntitySpawnReason { COMMAND }
