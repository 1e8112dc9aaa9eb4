package com.ralvivio.v1.firearm;

/**
 * Pure timing and state transform for OUKA-1 socket changes.
 */
public final class MountRules {

    /**
     * Mount times in server ticks for each socket; MAX_TICKS must stay at least the largest of
     * them.
     */
    public static final int TICKS_OPTIC = 12;
    public static final int TICKS_MUZZLE = 16;
    public static final int TICKS_UNDERBARREL = 14;
    public static final int TICKS_MAGAZINE = 20;
    public static final int TICKS_STOCK = 14;
    public static final int TICKS_RAIL = 14;
    public static final int MAX_TICKS = 20;

    private MountRules() {
    }

    /**
     * Exhaustive switch, so adding a Socket constant does not compile until it has a mount time.
     */
    public static int ticks(Socket socket) {
        return switch (socket) {
            case OPTIC -> TICKS_OPTIC;
            case MUZZLE -> TICKS_MUZZLE;
            case UNDERBARREL -> TICKS_UNDERBARREL;
            case MAGAZINE -> TICKS_MAGAZINE;
            case STOCK -> TICKS_STOCK;
            case RAIL -> TICKS_RAIL;
        };
    }

    public record Begun(GunState state, int rounds) {
    }

    /**
     * Start a socket change and mark the weapon busy for the socket's mount time. Magazine removal returns the magazine
     * and reserve rounds for the caller to keep and zeroes both; other sockets leave the ammunition untouched.
     */
    public static Begun begin(GunState settled, Socket socket, long now) {
        // Only the magazine socket unloads; the chambered round stays in the weapon either way.
        boolean unload = socket == Socket.MAGAZINE;
        GunState next = new GunState(
                unload ? 0 : settled.magazine(),
                settled.chambered(),
                unload ? 0 : settled.reserve(),
                settled.fireMode(),
                settled.safety(),
                settled.ammoSlot(),
                settled.heat(),
                settled.heatTick(),
                settled.amped(),
                settled.shots(),
                GunAction.MOUNT,
                now,
                now + ticks(socket),
                settled.salvo());
        // The caller must return these rounds to the player, since the new state has already
        // zeroed them; example: 30 + 90 gives 120.
        return new Begun(next, unload ? settled.magazine() + settled.reserve() : 0);
    }

    /**
     * Keep the begun state but restore the settled action, action tick and busy deadline.
     */
    public static GunState withoutWindow(GunState begun, GunState settled) {
        return new GunState(
                begun.magazine(),
                begun.chambered(),
                begun.reserve(),
                begun.fireMode(),
                begun.safety(),
                begun.ammoSlot(),
                begun.heat(),
                begun.heatTick(),
                begun.amped(),
                begun.shots(),
                settled.lastAction(),
                settled.actionTick(),
                settled.busyUntil(),
                begun.salvo());
    }
}
