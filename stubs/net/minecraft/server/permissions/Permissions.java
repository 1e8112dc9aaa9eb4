/** Stand-in for Minecraft's Permissions (not the real class): the command-level permissions. */
package net.minecraft.server.permissions;

/** Command permissions by operator level. */
public final class Permissions {
    public static final Permission COMMANDS_GAMEMASTER = new Permission.HasCommandLevel(PermissionLevel.GAMEMASTERS);

    private Permissions() {
    }
}
