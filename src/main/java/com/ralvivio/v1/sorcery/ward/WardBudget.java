package com.ralvivio.v1.sorcery.ward;

/**
 * What spirit a ward gives away, a window at a time.
 */
public final class WardBudget {

    /** One elapsed window, so the cap is a rate and not a daily quota. */
    public static final long WINDOW_TICKS = 20L;

    private WardBudget() {
    }

    /**
     * What a bulwarked strike costs.
     *
     * <p>A flat figure for a projectile, and an amount that scales with damage for an explosion.
     */
    public static double bulwarkCost(boolean explosion, float amount, float costProjectile, float costExplosionFraction) {
        // An explosion of 10 damage at fraction 0.5 costs 5; a negative amount costs nothing.
        return explosion ? (double) Math.max(0.0F, amount) * costExplosionFraction : costProjectile;
    }

    /** What may still be given this window, never more than the room left under the limit. */
    public static double allowance(double spent, double want, double limit) {
        double room = limit - spent;
        // Grants nothing when the window is full or nothing is wanted; spent 15, want 10, limit 20
        // grants 5.
        return room <= 0.0D || want <= 0.0D ? 0.0D : Math.min(room, want);
    }

    /**
     * Grants the smaller of what both meters allow and charges that grant to both.
     */
    public static double takeBoth(Meter ward, double wardLimit, Meter owner, double ownerLimit, long now,
            double want) {
        // Both meters are only peeked first, so neither is charged more than the one that refuses
        // allows.
        double granted = Math.min(ward.peek(now, want, wardLimit), owner.peek(now, want, ownerLimit));
        ward.take(now, granted, wardLimit);
        owner.take(now, granted, ownerLimit);
        return granted;
    }

    /** One window's running spend. */
    public static final class Meter {

        private boolean started;
        private long windowStart;
        private double spent;

        /** What {@link #take} would grant now, without taking it, so a second meter can veto first. */
        public double peek(long now, double want, double limit) {
            // An expired window is read as empty without being reset.
            return allowance(expired(now) ? 0.0D : spent, want, limit);
        }

        /** Spends what the window still allows and reports the grant. */
        public double take(long now, double want, double limit) {
            if (expired(now)) {
                started = true;
                windowStart = now;
                spent = 0.0D;
            }
            double granted = allowance(spent, want, limit);
            spent += granted;
            return granted;
        }

        private boolean expired(long now) {
            // A rewound clock must not keep an absolute window open and starve every ward carved after it.
            return !started || now - windowStart >= WINDOW_TICKS || now < windowStart;
        }
    }
}
