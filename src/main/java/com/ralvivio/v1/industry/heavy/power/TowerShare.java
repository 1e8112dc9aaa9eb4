package com.ralvivio.v1.industry.heavy.power;

import java.util.IdentityHashMap;
import java.util.Map;

/** Which towers are collecting for which network, counted without lookups.
 *
 *  <p>Towers announce themselves through {@link #touch}; a tower counts as
 *  live for {@link #LIVE_TICKS} after its last announcement. A tower that
 *  stops announcing simply drops out of the count.
 *
 *  <p>Keyed by network identity.
 *
 *  <p>Not saved. */
public final class TowerShare {
    /** How long a tower counts after it last announced itself (ticks). */
    public static final int LIVE_TICKS = 40;

    /** The most towers tracked per network. */
    public static final int CAPACITY = 64;

    private static final class Group {
        final long[] keys = new long[CAPACITY];
        final long[] ticks = new long[CAPACITY];
        int used;

        int live(long now) {
            int n = 0;
            // Live means announced less than LIVE_TICKS ago, so a tower touched at tick 100 counts
            // through tick 139 and not at 140.
            for (int i = 0; i < used; i++) if (now - ticks[i] < LIVE_TICKS) n++;
            return n;
        }
    }

    /**
     * Identity keys: two equal but distinct network objects get separate groups.
     */
    private final Map<Object, Group> groups = new IdentityHashMap<>();

    private static final TowerShare SHARED = new TowerShare();

    public static TowerShare shared() { return SHARED; }

    /** The tower announces itself. Returns how many towers are now live for
     *  the network. */
    public int touch(Object network, long towerKey, long now) {
        Group group = groups.get(network);
        if (group == null) {
            group = new Group();
            groups.put(network, group);
        }

        int slot = -1;
        // A linear scan is enough with at most CAPACITY entries.
        for (int i = 0; i < group.used; i++) {
            if (group.keys[i] == towerKey) { slot = i; break; }
        }
        if (slot < 0) {
            if (group.used < CAPACITY) {
                slot = group.used++;
            } else {
                // The table is full. The oldest entry is the least likely to be
                // a live tower.
                slot = 0;
                for (int i = 1; i < group.used; i++) {
                    if (group.ticks[i] < group.ticks[slot]) slot = i;
                }
            }
            group.keys[slot] = towerKey;
        }
        // The tick is refreshed for new and known towers alike.
        group.ticks[slot] = now;

        return group.live(now);
    }

    /** Towers currently live for the network. */
    public int towers(Object network, long now) {
        Group group = groups.get(network);
        return group == null ? 0 : group.live(now);
    }

    /** Forgets every network. */
    public void clear() { groups.clear(); }
}
