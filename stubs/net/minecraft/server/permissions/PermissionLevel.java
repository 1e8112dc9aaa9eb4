/** Stand-in for Minecraft's PermissionLevel (not the real class): the operator levels 0 to 4. */
package net.minecraft.server.permissions;

/** Operator levels, by id. */
public enum PermissionLevel {
    ALL(0),
    MODERATORS(1),
    GAMEMASTERS(2),
    ADMINS(3),
    OWNERS(4);

    private final int id;

    PermissionLevel(int id) {
        this.id = id;
    }

    public int id() {
        return id;
    }

    /** The level with an id, clamped to 0..4. */
    public static PermissionLevel byId(int id) {
        return values()[Math.max(0, Math.min(4, id))];
    }

    /** Whether this level is at least the other. */
    public boolean isEqualOrHigherThan(PermissionLevel other) {
        return id >= other.id;
    }
}
