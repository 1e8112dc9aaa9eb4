package com.ralvivio.v1.sorcery.ward;

import com.ralvivio.v1.sorcery.data.SorceryData;
import com.ralvivio.v1.sorcery.data.WardRules;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/**
 * Every ward anchor's field, held in one server-wide table per dimension.
 *
 * <p>Anchors report in to keep their row; a row not refreshed within {@link #STALE_TICKS}
 * counts as stale and is reaped on the next report.</p>
 */
public final class WardFields {

    /** Rows per dimension; a new report past this is refused. */
    public static final int CAPACITY = 64;

    /** Ticks a row stays live after its last report. */
    public static final long STALE_TICKS = 10L;

    private WardFields() {
    }

    /**
     * Dense columnar rows for one dimension. Indices are not stable: {@link #removeAt}
     * swaps the last row down - resolve a row again after anything that can sweep.
     */
    static final class Table {

        /**
         * Block positions packed as longs; this is the row's identity, looked up by indexOf and
         * matched against other rows in chunkTaken.
         */
        final long[] pos = new long[CAPACITY];
        final int[] x = new int[CAPACITY];
        final int[] y = new int[CAPACITY];
        final int[] z = new int[CAPACITY];
        final byte[] type = new byte[CAPACITY];
        final byte[] radius = new byte[CAPACITY];
        final long[] seen = new long[CAPACITY];
        final UUID[] owner = new UUID[CAPACITY];
        int count;
        /**
         * Scratch output of firstEntry, only meaningful right after that call on the same table.
         */
        double entryAt = 1D;

        /** Stores or refreshes {@code pos}, reaping stale rows first so a dead anchor cannot
         *  hold the capacity. {@code false} when full. */
        boolean report(long pos, int x, int y, int z, int type, int radius, UUID owner, long now) {
            // Sweeping first can move rows, so the index must be looked up after it, never before.
            sweep(now);
            int index = indexOf(pos);
            if (index < 0) {
                // A refresh of an existing row still succeeds when the table is full; only a new
                // position is refused.
                if (count >= CAPACITY) {
                    return false;
                }
                index = count++;
                this.pos[index] = pos;
                this.x[index] = x;
                this.y[index] = y;
                this.z[index] = z;
            }
            // Type and radius are narrowed to a byte, so a radius above 127 would wrap negative
            // and its field could never hold a point.
            this.type[index] = (byte) type;
            this.radius[index] = (byte) radius;
            this.owner[index] = owner;
            this.seen[index] = now;
            return true;
        }

        void forget(long pos) {
            int index = indexOf(pos);
            if (index >= 0) {
                removeAt(index);
            }
        }

        /** Live while the last report is no older than {@link #STALE_TICKS}; a report stamped
         *  later than {@code now} counts as not live. */
        boolean fresh(int index, long now) {
            // Example: seen at 100, now 110 gives age 10, still live; at 111 it is stale and
            // reaped on the next report.
            long age = now - seen[index];
            return age >= 0L && age <= STALE_TICKS;
        }

        boolean bulwark(int index, long now) {
            return type[index] == WardType.BULWARK.ordinal() && fresh(index, now);
        }

        int bulwarks(long now) {
            int n = 0;

            for (int i = 0; i < count; i++) {
                if (bulwark(i, now)) {
                    n++;
                }
            }

            return n;
        }

        /**
         * Whether the point lies in the row's field, measured from the block's horizontal
         * center at the height of its bottom face.
         */
        boolean holds(int index, double px, double py, double pz) {
            return WardGeometry.inside(px - (x[index] + 0.5D), py - y[index], pz - (z[index] + 0.5D), radius[index]);
        }

        /**
         * The live bulwark whose field the segment enters first, or -1. {@link #entryAt} is
         * left at that entry fraction, or 1 when none is entered.
         */
        int firstEntry(long now, double fx, double fy, double fz, double tx, double ty, double tz) {
            double best = 1D;
            int row = -1;

            for (int i = 0; i < count; i++) {
                if (bulwark(i, now)) {
                    // The center is the block's horizontal middle at its bottom face, matching
                    // holds.
                    double entry = WardGeometry.entry(x[i] + 0.5D, y[i], z[i] + 0.5D, radius[i], fx, fy, fz, tx, ty, tz);

                    // Strict comparison keeps the earliest row on ties, and an entry of exactly 1
                    // is never chosen.
                    if (entry < best) {
                        best = entry;
                        row = i;
                    }
                }
            }

            entryAt = best;
            return row;
        }

        /**
         * The first live bulwark from {@code from} whose field holds the victim but, when the
         * origin is known, not the origin; -1 when none.
         */
        int shielding(long now, int from, double vx, double vy, double vz,
                boolean originKnown, double ox, double oy, double oz) {
            // Negative starts clamp to 0, so callers can resume with i + 1 after a rejected row.
            for (int i = Math.max(0, from); i < count; i++) {
                if (!bulwark(i, now) || !holds(i, vx, vy, vz)) {
                    continue;
                }

                // A bulwark around both victim and origin does not shield, so damage from inside
                // the field passes.
                if (!originKnown || !holds(i, ox, oy, oz)) {
                    return i;
                }
            }

            return -1;
        }

        int owned(UUID owner, long now) {
            int n = 0;

            for (int i = 0; i < count; i++) {
                if (owner.equals(this.owner[i]) && fresh(i, now)) {
                    n++;
                }
            }

            return n;
        }

        /** Whether another live row lies in the same chunk as the given position. */
        boolean chunkTaken(long pos, int x, int z, long now) {
            for (int i = 0; i < count; i++) {
                if (this.pos[i] != pos && fresh(i, now)
                        && (this.x[i] >> 4) == (x >> 4) && (this.z[i] >> 4) == (z >> 4)) {
                    return true;
                }
            }

            return false;
        }

        private void sweep(long now) {
            // Walking backwards keeps removal safe: removeAt fills the hole from the end, which
            // has already been checked.
            for (int i = count - 1; i >= 0; i--) {
                if (!fresh(i, now)) {
                    removeAt(i);
                }
            }
        }

        int indexOf(long pos) {
            for (int i = 0; i < count; i++) {
                if (this.pos[i] == pos) {
                    return i;
                }
            }

            return -1;
        }

        private void removeAt(int index) {
            int last = --count;
            pos[index] = pos[last];
            x[index] = x[last];
            y[index] = y[last];
            z[index] = z[last];
            type[index] = type[last];
            radius[index] = radius[last];
            seen[index] = seen[last];
            owner[index] = owner[last];
            // Clears the vacated slot so the table does not keep a reference to the moved owner.
            owner[last] = null;
        }
    }

    private static final Map<ResourceKey<Level>, Table> TABLES = new HashMap<>();
    private static final Map<UUID, WardBudget.Meter> SIPHON_OWNER_METERS = new HashMap<>();

    /** The dimension and anchor of the crossing last read by {@link #firstCrossing}. */
    private static @Nullable ResourceKey<Level> crossedLevel;
    /**
     * Only meaningful while crossedLevel is non-null.
     */
    private static long crossedPos;

    public static void init() {
        // Tables are static, so they would otherwise carry anchors and a pending crossing into the
        // next server started in the same process.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            TABLES.clear();
            SIPHON_OWNER_METERS.clear();
            crossedLevel = null;
        });
    }

    public static void report(ServerLevel level, long pos, int type, int radius, UUID owner, long now) {
        Table table = TABLES.get(level.dimension());

        if (table == null) {
            table = new Table();
            TABLES.put(level.dimension(), table);
        }

        // A known anchor is refreshed with its stored coordinates
        int index = table.indexOf(pos);

        if (index >= 0) {
            // The stored coordinates always match the packed position, so reusing them only saves
            // decoding it again.
            table.report(pos, table.x[index], table.y[index], table.z[index], type, radius, owner, now);
        } else {
            BlockPos at = BlockPos.of(pos);
            table.report(pos, at.getX(), at.getY(), at.getZ(), type, radius, owner, now);
        }
    }

    public static void forget(ServerLevel level, long pos) {
        Table table = TABLES.get(level.dimension());

        if (table != null) {
            table.forget(pos);
        }
    }

    public static int bulwarks(ServerLevel level) {
        Table table = TABLES.get(level.dimension());
        return table == null ? 0 : table.bulwarks(level.getGameTime());
    }

    /** Lets a bulwark over the victim absorb explosion or projectile damage. {@code true}
     *  when an anchor paid for it. */
    public static boolean shields(LivingEntity victim, ServerLevel level, DamageSource source, float amount) {
        boolean explosion = source.is(DamageTypeTags.IS_EXPLOSION);

        if (!explosion && !source.is(DamageTypeTags.IS_PROJECTILE)) {
            return false;
        }

        Table table = TABLES.get(level.dimension());

        if (table == null) {
            return false;
        }

        long now = level.getGameTime();
        // An explosion is placed at its direct entity when it has one, otherwise at the
        // credited entity
        Entity origin = explosion && source.getDirectEntity() != null
                ? source.getDirectEntity() : source.getEntity();
        // With no origin, every bulwark over the victim qualifies, since the origin test is
        // skipped.
        boolean known = origin != null;
        double ox = known ? origin.getX() : 0D;
        double oy = known ? origin.getY() : 0D;
        double oz = known ? origin.getZ() : 0D;
        WardRules rules = SorceryData.current().wards();
        double cost = WardBudget.bulwarkCost(explosion, amount,
                rules.costProjectile(), rules.costExplosionFraction());
        // The victim's feet position is tested, not its bounding box.
        int i = table.shielding(now, 0, victim.getX(), victim.getY(), victim.getZ(), known, ox, oy, oz);

        // An anchor that cannot pay is passed over for the next one over the victim
        while (i >= 0) {
            // The scan is over rows, and absorb reaches other code that may report or forget
            // anchors and reorder the table; the loop relies on rows keeping their place until it
            // ends.
            if (level.getBlockEntity(BlockPos.of(table.pos[i])) instanceof SigilMarkBlockEntity mark
                    && mark.absorb(level, cost)) {
                return true;
            }

            i = table.shielding(now, i + 1, victim.getX(), victim.getY(), victim.getZ(), known, ox, oy, oz);
        }

        return false;
    }

    /** The entry fraction of the first bulwark field the segment crosses, or 1 when there is
     *  none or its anchor cannot afford the trace cost. The crossing is recorded for
     *  {@link #settleCrossing} but not charged here. */
    public static double firstCrossing(ServerLevel level, double fx, double fy, double fz, double tx, double ty, double tz) {
        // Cleared first, so a call that finds no payable crossing leaves nothing for
        // settleCrossing to charge.
        crossedLevel = null;
        Table table = TABLES.get(level.dimension());
        int bulwarkCount = table == null ? 0 : table.bulwarks(level.getGameTime());

        // No live bulwark in this dimension
        if (bulwarkCount == 0) {
            return 1D;
        }

        int row = table.firstEntry(level.getGameTime(), fx, fy, fz, tx, ty, tz);

        // An entry of 1 counts as no crossing even when a row was found.
        if (row < 0 || table.entryAt >= 1D) {
            return 1D;
        }

        if (level.getBlockEntity(BlockPos.of(table.pos[row])) instanceof SigilMarkBlockEntity mark
                && mark.affords(SorceryData.current().wards().costTrace())) {
            crossedLevel = level.dimension();
            crossedPos = table.pos[row];
            return table.entryAt;
        }

        return 1D;
    }

    /** Charges the anchor of the crossing last read in this level and clears it.
     *  {@code false} when there is none or the anchor could not pay. */
    public static boolean settleCrossing(ServerLevel level) {
        // Compared by reference, which holds for a dimension key obtained from the same level.
        if (crossedLevel != level.dimension()) {
            return false;
        }

        // Cleared before charging, so one crossing is settled at most once even if the anchor
        // cannot pay.
        crossedLevel = null;
        return level.getBlockEntity(BlockPos.of(crossedPos)) instanceof SigilMarkBlockEntity mark
                && mark.absorb(level, SorceryData.current().wards().costTrace());
    }

    public static int owned(MinecraftServer server, UUID owner) {
        int n = 0;

        for (Map.Entry<ResourceKey<Level>, Table> entry : TABLES.entrySet()) {
            // Tables whose level is no longer loaded are skipped, so their anchors count toward no
            // owner.
            ServerLevel level = server.getLevel(entry.getKey());

            if (level != null) {
                // Each dimension judges freshness against its own game time.
                n += entry.getValue().owned(owner, level.getGameTime());
            }
        }

        return n;
    }

    public static boolean underCap(MinecraftServer server, UUID owner, int tier) {
        WardRules rules = SorceryData.current().wards();
        // Tiers at or above the high threshold get the high cap; underCap is true while the owner
        // is strictly below it.
        return owned(server, owner) < (tier >= rules.perOwnerHighTier() ? rules.perOwnerHigh() : rules.perOwner());
    }

    public static int cap(int tier) {
        WardRules rules = SorceryData.current().wards();
        return tier >= rules.perOwnerHighTier() ? rules.perOwnerHigh() : rules.perOwner();
    }

    /** Whether another live anchor in this dimension lies in the same chunk as {@code pos}. */
    public static boolean chunkTaken(ServerLevel level, long pos) {
        Table table = TABLES.get(level.dimension());

        if (table == null) {
            return false;
        }

        BlockPos at = BlockPos.of(pos);
        return table.chunkTaken(pos, at.getX(), at.getZ(), level.getGameTime());
    }

    static WardBudget.Meter ownerMeter(UUID owner) {
        // Meters live until the server stops; one per owner, shared across all dimensions.
        WardBudget.Meter meter = SIPHON_OWNER_METERS.get(owner);

        if (meter == null) {
            meter = new WardBudget.Meter();
            SIPHON_OWNER_METERS.put(owner, meter);
        }

        return meter;
    }
}
