package net.minecraft.network.syncher;

import net.minecraft.world.entity.Entity;

/** Stand-in for Minecraft's SynchedEntityData (not the game): a handle on its entity's tracked values. */
public record SynchedEntityData(Entity entity) {
}
