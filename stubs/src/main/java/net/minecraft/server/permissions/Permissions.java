package net.minecraft.server.permissions;

/** Stand-in for Minecraft's Permissions (not the game). */
public final class Permissions {
    public static final Permission COMMANDS_GAMEMASTER = new Permission("commands.gamemaster");

    private Permissions() {
    }
}
