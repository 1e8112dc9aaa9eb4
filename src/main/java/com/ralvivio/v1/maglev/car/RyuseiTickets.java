package com.ralvivio.v1.maglev.car;

import com.ralvivio.v1.maglev.RyuseiLimits;
import com.ralvivio.v1.maglev.motion.ConsistGeometry;
import com.ralvivio.v1.maglev.motion.Interlock;
import com.ralvivio.v1.maglev.motion.MotionState;
import com.ralvivio.v1.maglev.track.TrackPath;

import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongIterator;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.level.ChunkPos;

/**
 * Chunk loading for a consist: the consist holds {@link RyuseiTicketType} tickets on the chunks that
 * {@link RyuseiChunks} picks along the track span around it, and releases the ones it no longer needs.
 */
public final class RyuseiTickets {

    /** The ticket set is recomputed at least this often (one second), even if the consist has not moved. */
    private static final long REFRESH_TICKS = 20L;

    /** Reused for chunk-centre lookups so {@link #entityTicking} allocates no {@code BlockPos}. */
    private static final BlockPos.MutableBlockPos PROBE = new BlockPos.MutableBlockPos();

    /** Scratch span endpoints {@code {s0, s1}}. {@link #update} fills and consumes it before it returns,
     *  so one buffer serves every consist. */
    private static final double[] SPAN = new double[2];

    private RyuseiTickets() {}

    // ---- entity-ticking cases -----------------------------------------------------------------------------------

    /** Whether the centre of chunk ({@code cx}, {@code cz}) is currently entity-ticking. */
    public static boolean entityTicking(ServerLevel level, int cx, int cz) {
        // Shifting by 4 turns a chunk coordinate into its block origin, and the +8 targets the
        // chunk's middle block. Y is 0 because entity ticking is decided per chunk column.
        return level.isPositionEntityTicking(PROBE.set((cx << 4) + 8, 0, (cz << 4) + 8));
    }

    // ---- the per-car driver -------------------------------------------------------------------------------------

    /**
     * Recomputes the chunks this consist should hold and diffs them against the held set: chunks no longer
     * wanted are released, new ones get a ticket, and the ledger is marked dirty on any change. Skipped while
     * the leading end stays in the same 8-block cell, the direction is unchanged and the last refresh is
     * younger than {@link #REFRESH_TICKS}.
     */
    public static void update(ServerLevel level, Consist c, TrackPath path, MotionState s, double lineSpeed) {
        // The sign of the velocity picks which end leads. A speed of exactly zero counts as
        // stopped, and then the span reaches both ways.
        int sign = s.v > 0 ? 1 : (s.v < 0 ? -1 : 0);
        double lead = ConsistGeometry.leadingEnd(s.s, c.cars, +1);
        double rear = ConsistGeometry.leadingEnd(s.s, c.cars, -1);
        // Cell of the end that leads in the direction of travel; the nose when stopped.
        long cell = (long) Math.floor((sign < 0 ? rear : lead) / 8.0);
        long tick = level.getGameTime();
        // Skip only if all three hold. A change of cell or direction, or 20 ticks since the last
        // refresh, forces a recompute.
        if (cell == c.ticketCell && sign == c.ticketDirection && tick - c.ticketTick < REFRESH_TICKS) return;
        c.ticketCell = cell;
        c.ticketDirection = sign;
        c.ticketTick = tick;

        // SPAN, WANTED and RyuseiChunks' buffers are shared statics, so update must not be
        // re-entered or run on two threads.
        span(sign, lead, rear, s.v, s.a, lineSpeed, path.length(), SPAN);
        RyuseiChunks.collect(path, SPAN[0], SPAN[1], sign < 0);
        // Only the first 160 chunks collected are ticketed. RyuseiChunks decides their order
        // (reversed when moving backward), so the ones nearest the direction of travel are the
        // ones kept.
        int n = RyuseiChunks.keptWithin(RyuseiLimits.TICKET_CAP);
        WANTED.clear();
        for (int i = 0; i < n; i++) WANTED.add(RyuseiChunks.key(i));
        ServerChunkCache chunks = level.getChunkSource();
        boolean changed = false;
        // Release before adding, so that when the ledger is marked dirty the held set matches
        // exactly what the level holds.
        LongIterator it = c.held.iterator();
        while (it.hasNext()) {
            long k = it.nextLong();
            if (!WANTED.contains(k)) {
                release(chunks, new ChunkPos(ChunkPos.getX(k), ChunkPos.getZ(k)));
                it.remove();
                changed = true;
            }
        }
        it = WANTED.iterator();
        while (it.hasNext()) {
            long k = it.nextLong();
            // add returns false for a key already held, so a chunk never gets a second ticket from
            // this consist.
            if (c.held.add(k)) {
                // The radius must be 2 here, matching the one in release. Otherwise
                // removeTicketWithRadius finds no matching ticket and the chunk stays loaded.
                chunks.addTicketWithRadius(RyuseiTicketType.TYPE, new ChunkPos(ChunkPos.getX(k), ChunkPos.getZ(k)),
                        RyuseiLimits.TICKET_RADIUS);
                changed = true;
            }
        }
        if (changed) ConsistLedger.get(level).setDirty();
    }

    // ---- the span ------------------------------------------------------------------------------------------------

    /**
     * The arc interval {@code [s0, s1]} to hold, clamped to {@code [0, lineLen]}. Moving, the span reaches
     * {@link Interlock#windowAhead} beyond the leading end and a fixed 32 blocks behind the trailing end;
     * stopped, it reaches {@link #stoppedWindowAhead} beyond both ends.
     */
    public static void span(int sign, double lead, double rear,
                             double v, double a, double lineSpeed, double lineLen, double[] out) {
        final double s0, s1;
        if (sign == 0) {
            // Stopped: the same reach on both sides.
            final double m = stoppedWindowAhead(lineSpeed);
            s0 = rear - m;
            s1 = lead + m;
        } else if (sign > 0) {
            // Moving forward, the rear keeps a fixed 32-block tail. The reach ahead grows with
            // speed through windowAhead.
            s0 = rear - RyuseiLimits.WINDOW_BEHIND;
            s1 = lead + Interlock.windowAhead(v, a, lineSpeed);
        } else {
            // Moving backward, the rear end leads. The speed and acceleration are negated so
            // windowAhead sees positive values along the direction of travel.
            s0 = rear - Interlock.windowAhead(-v, -a, lineSpeed);
            s1 = lead + RyuseiLimits.WINDOW_BEHIND;
        }
        // Clamp to the line.
        out[0] = Math.max(0, s0);
        out[1] = Math.min(lineLen, s1);
    }

    /**
     * {@code lead + sign * (need + 8)}, clamped to {@code [0, lineLen]}; the extra 8 blocks are one
     * cell of slack.
     */
    public static double reach(int sign, double lead, double need, double lineLen) {
        // Example: sign -1, lead 100, need 40 gives 100 - 48 = 52. A result beyond either end of
        // the line is pinned to 0 or lineLen.
        return Math.max(0, Math.min(lineLen, lead + sign * (need + 8.0)));
    }

    /** The reach of a stopped consist's span: the window ahead at zero speed plus 8 blocks. */
    public static double stoppedWindowAhead(double lineSpeed) {
        return Interlock.windowAhead(0, 0, lineSpeed) + 8.0;
    }

    // ---- departure -----------------------------------------------------------------------------------------------

    /** Scratch set of the chunk keys wanted by the current {@link #update}. */
    private static final LongOpenHashSet WANTED = new LongOpenHashSet();
    /**
     * ORDER is not used by any method here.
     */
    private static final LongArrayList ORDER = new LongArrayList();

    /**
     * Renews the ticket on every held chunk that is not entity-ticking; the old ticket is removed first
     * so each chunk keeps exactly one.
     */
    public static void reacquire(ServerLevel level, Consist c) {
        for (LongIterator it = c.held.iterator(); it.hasNext();) {
            long k = it.nextLong();
            int x = ChunkPos.getX(k), z = ChunkPos.getZ(k);
            // Only chunks that are not yet entity-ticking are renewed. Chunks that are already
            // ticking keep their existing ticket untouched.
            if (!entityTicking(level, x, z)) {
                ChunkPos cp = new ChunkPos(x, z);
                ServerChunkCache cache = level.getChunkSource();
                // Removing before adding keeps exactly one ticket of this type per chunk, so a
                // single later release frees the chunk.
                release(cache, cp);
                cache.addTicketWithRadius(RyuseiTicketType.TYPE, cp, RyuseiLimits.TICKET_RADIUS);
            }
        }
    }

    // ---- release -------------------------------------------------------------------------------------------------

    /**
     * Releases every chunk this consist holds, marks the ledger dirty if any were held, and forgets the
     * ticket memo so the next {@link #update} recomputes from scratch.
     */
    public static void releaseAll(ServerLevel level, Consist c) {
        if (!c.held.isEmpty()) {
            releaseKeys(level, c.held);
            c.held.clear();
            ConsistLedger.get(level).setDirty();
        }
        // Clearing the memo makes the next update skip its early return even when cell, direction
        // and time all match.
        c.forgetTicketWindow();
    }

    /**
     * Releases the given chunk keys. {@code removeTicketWithRadius} must use the same radius the ticket
     * was added with.
     */
    static void releaseKeys(ServerLevel level, LongOpenHashSet keys) {
        ServerChunkCache cache = level.getChunkSource();
        for (LongIterator it = keys.iterator(); it.hasNext();) {
            long k = it.nextLong();
            release(cache, new ChunkPos(ChunkPos.getX(k), ChunkPos.getZ(k)));
        }
    }

    public static int heldCount(Consist c) {
        return c.held.size();
    }

    /** Removes radius-2 {@link TicketType#FORCED} tickets from the given chunks. */
    static void releaseLegacyKeys(ServerLevel level, LongOpenHashSet keys) {
        ServerChunkCache cache = level.getChunkSource();
        for (LongIterator it = keys.iterator(); it.hasNext();) {
            long k = it.nextLong();
            // These tickets are FORCED, not RyuseiTicketType, and the radius must still be 2 to
            // match how they were added.
            cache.removeTicketWithRadius(TicketType.FORCED, new ChunkPos(ChunkPos.getX(k), ChunkPos.getZ(k)),
                    RyuseiLimits.TICKET_RADIUS);
        }
    }

    private static void release(ServerChunkCache cache, ChunkPos cp) {
        cache.removeTicketWithRadius(RyuseiTicketType.TYPE, cp, RyuseiLimits.TICKET_RADIUS);
    }
}
