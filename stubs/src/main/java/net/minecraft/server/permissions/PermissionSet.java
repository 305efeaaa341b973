package net.minecraft.server.permissions;

import java.util.Set;

/** Stand-in for Minecraft's PermissionSet (not the game): the permissions a player holds. */
public record PermissionSet(Set<Permission> granted) {
    public boolean hasPermission(Permission permission) {
        return granted.contains(permission);
    }
}
