package com.ralvivio.v1.sorcery.blades;

import net.minecraft.server.level.ServerPlayer;

/**
 * One level's in-flight blades, stored as a fixed-capacity structure of
 * arrays (position, direction, class, remaining range, tick counter, id and
 * owner). Slots are compacted by swap-remove.
 */
final class FlightPool {
    static final int CAPACITY = 256;

    /** {@code x, y, z, dx, dy, dz} per slot, interleaved. */
    final double[] motion = new double[CAPACITY * 6];
    final double[] rangeLeft = new double[CAPACITY];
    final int[] ticks = new int[CAPACITY];
    final int[] id = new int[CAPACITY];
    final byte[] bladeClass = new byte[CAPACITY];
    final ServerPlayer[] owner = new ServerPlayer[CAPACITY];

    int count;

    /**
     * Id counter for new flights; its use lives outside this class.
     */
    int nextId;

    /** Reserves a slot; false only if the pool is full. */
    boolean add(int newId, ServerPlayer who, int cls, double x, double y, double z,
                double nx, double ny, double nz, double range) {
        // A full pool refuses the launch rather than overwriting a slot.
        if (count >= CAPACITY) {
            return false;
        }
        int r = count++;
        int m = r * 6;
        motion[m] = x;
        motion[m + 1] = y;
        motion[m + 2] = z;
        motion[m + 3] = nx;
        motion[m + 4] = ny;
        motion[m + 5] = nz;
        rangeLeft[r] = range;
        ticks[r] = 0;
        id[r] = newId;
        bladeClass[r] = (byte) cls;
        owner[r] = who;
        return true;
    }

    /** Removes slot {@code r} by moving the last slot into its place. */
    void remove(int r) {
        // Slot order is not kept: after removing r, the former last slot now lives at r, so a loop
        // removing while iterating must revisit r.
        int last = count - 1;
        if (r != last) {
            System.arraycopy(motion, last * 6, motion, r * 6, 6);
            rangeLeft[r] = rangeLeft[last];
            ticks[r] = ticks[last];
            id[r] = id[last];
            bladeClass[r] = bladeClass[last];
            owner[r] = owner[last];
        }
        // Drops the stale owner reference from the vacated tail slot.
        owner[last] = null;
        count = last;
    }

    /** The number of flying blades owned by {@code who}. */
    int countOwned(Object who) {
        int n = 0;
        for (int i = 0; i < count; i++) {
            if (owner[i] == who) {
                n++;
            }
        }
        return n;
    }
}
