/** Stand-in for Minecraft's PermissionSet (not the real class): the permissions a player or command source holds. */
package net.minecraft.server.permissions;

/** Answers whether a permission is granted. */
@FunctionalInterface
public interface PermissionSet {
    /** Nothing granted beyond level 0. */
    PermissionSet NO_PERMISSIONS = ofLevel(0);

    boolean hasPermission(Permission permission);

    /** The set of an operator level: grants every command level up to it. */
    static PermissionSet ofLevel(int level) {
        PermissionLevel held = PermissionLevel.byId(level);
        return permission -> permission instanceof Permission.HasCommandLevel c && held.isEqualOrHigherThan(c.level());
    }
}
