/*
 * Holds the domain-clash wait and decision timings and picks a clash winner, using no game
 * objects. A short domain waits 10 ticks instead of 40.
 */
package com.ralvivio.v1.limitless;

import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Environment-independent domain-clash timing and tie rules. */
public final class DomainClashRules {
    public static final int WAIT_TICKS = 40;
    public static final int SHORT_WAIT_TICKS = 10;
    public static final int DECISION_TICKS = 200;
    public static final float TIE_EPSILON = 0.001f;

    private DomainClashRules() {
    }

    public static int waitTicks(boolean shortDomain) {
        return shortDomain ? SHORT_WAIT_TICKS : WAIT_TICKS;
    }

    /** Return a winner, or {@code null} when two or more results are within {@link #TIE_EPSILON}. */
    public static UUID winnerOrTie(List<UUID> participants, Map<UUID, Float> damageByCaster) {
        UUID best = null;
        float bestValue = Float.NEGATIVE_INFINITY;
        boolean tie = false;
        // Missing casters count as 0. A higher value takes the lead and clears any tie, while a
        // value within 0.001 of the leader marks a tie. So A=3, B=7, C=7 returns null, and an
        // empty list also returns null.
        for (UUID participant : participants) {
            float value = damageByCaster.getOrDefault(participant, 0f);
            if (best == null || value > bestValue) {
                best = participant;
                bestValue = value;
                tie = false;
            } else if (Math.abs(value - bestValue) < TIE_EPSILON) {
                tie = true;
            }
        }
        return tie ? null : best;
    }
}
