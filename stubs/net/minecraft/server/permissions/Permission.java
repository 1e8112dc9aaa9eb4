/** Stand-in for Minecraft's Permission (not the real class): something a permission set may grant. */
package net.minecraft.server.permissions;

/** A permission; the ones used are command levels. */
public interface Permission {
    /** Granted to sets of at least the given level. */
    record HasCommandLevel(PermissionLevel level) implements Permission {
    }
}
