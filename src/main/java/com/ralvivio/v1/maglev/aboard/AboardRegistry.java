/*
 * Keeps one book per world of car hosts, the entities riding each host, and seat entities; books
 * are created on demand and held in a synchronized weak map keyed by level. Hosts join through
 * loaded (also called from board) and leave through unloaded, evict or forget, and each of these
 * clears its riders' aboard state. board and unboard keep an occupant's Aboard field and its
 * host's Berth rider list in step. announcement compares riders with the last broadcast snapshot
 * so a payload is built only on change. Seats are indexed by a long key that packs frame id and
 * seat number, and stale entries are pruned on lookup.
 */
package com.ralvivio.v1.maglev.aboard;

import com.ralvivio.v1.maglev.car.RyuseiSeatEntity;
import com.ralvivio.v1.maglev.motion.CarPose;
import com.ralvivio.v1.maglev.net.OccupantsPayload;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/** 登车状态的世界级注册表——宿主、乘员、座位都记在这里，每个世界一本账。 */
public final class AboardRegistry {
    private AboardRegistry() {
    }

    /** 一座孔：本车名下的登车者，以及上次广播出去的乘员快照。 */
    private static final class Berth {
        /** 登车者实体。 */
        final ArrayList<Entity> riders = new ArrayList<>();
        /** 上次广播的人数；−1=从未广播。 */
        int sentCount = -1;
        /** 上次广播的实体 id（最多 64 人）。 */
        final int[] sentIds = new int[64];
        /** 上次广播的车内坐标，每人 lx/ly/lz 三个。 */
        final double[] sentLocals = new double[192];
    }

    /** 一世界的账。 */
    private static final class Book {
        /** 在册的宿主。 */
        final ArrayList<Entity> hosts = new ArrayList<>();
        /** 每车一座孔——身份哈希。 */
        final IdentityHashMap<Entity, Berth> berths = new IdentityHashMap<>();
        /** 座位：按 {@link #seatKey} 索引。Long2Object 不装箱。 */
        final Long2ObjectOpenHashMap<RyuseiSeatEntity> seats = new Long2ObjectOpenHashMap<>();
    }

    /** 多世界各开一本账；弱引用世界回收即丢。 */
    private static final Map<Level, Book> BOOKS =
        Collections.synchronizedMap(new WeakHashMap<>());
    /** 全世界宿主数的无锁镜像。 */
    private static final AtomicInteger LOADED = new AtomicInteger();

    /**
     * Every lookup goes through here, so even read-only calls such as hostCount create an empty
     * Book for a level not seen before.
     */
    private static Book book(Level level) {
        Book b = BOOKS.get(level);
        if (b == null) BOOKS.put(level, b = new Book());
        return b;
    }

    /**
     * Compares by reference, not equals, matching the identity map used for berths.
     */
    private static int indexOf(ArrayList<Entity> list, Entity e) {
        for (int i = 0; i < list.size(); i++) if (list.get(i) == e) return i;
        return -1;
    }

    // ---- 宿主 ----

    /** 宿主刷进世界。幂等。 */
    public static void loaded(Entity host) {
        // Non-host or already removed entities are ignored, and the indexOf check means repeat
        // calls add no second host, berth or counter increment.
        if (!(host instanceof CarFrameHost) || host.isRemoved()) return;
        Book b = book(host.level());
        if (indexOf(b.hosts, host) < 0) {
            b.hosts.add(host);
            b.berths.put(host, new Berth());
            LOADED.incrementAndGet();
        }
    }

    /** 宿主离世界：移出账簿，并让它自己下车。 */
    public static void unloaded(Entity host) {
        Book b = book(host.level());
        // Evicting first clears every rider of this host; unboard then clears the host's own
        // aboard state in case it rides another car.
        evict(b, host);
        unboard(host);
    }

    /** 丢弃整个世界的账，清掉其中所有乘员的登车态。 */
    public static void forget(Level level) {
        Book b = BOOKS.remove(level);
        if (b == null) return;
        // Subtracts this world's host count so the cross-world counter stays equal to the hosts
        // still in books.
        LOADED.addAndGet(-b.hosts.size());
        for (Berth berth : b.berths.values()) {
            for (int i = berth.riders.size() - 1; i >= 0; i--) {
                clear(berth.riders.get(i));
            }
        }
    }

    private static void evict(Book book, Entity host) {
        // Only a registered host decrements the counter, so evicting the same host twice is
        // harmless.
        int i = indexOf(book.hosts, host);
        if (i < 0) return;
        book.hosts.remove(i);
        LOADED.decrementAndGet();
        Berth berth = book.berths.remove(host);
        if (berth == null) return;
        for (int j = berth.riders.size() - 1; j >= 0; j--) {
            clear(berth.riders.get(j));
        }
        berth.riders.clear();
    }

    /**
     * Only resets the occupant's own fields; callers remove it from rider lists themselves.
     */
    private static void clear(Entity e) {
        if (e instanceof AboardOccupant h) {
            h.ouka$setAboard(null);
            h.ouka$setFrameMove(null);
        }
    }

    // ---- 宿主只读（tick 用）----

    /** 无视世界：是否有任何宿主在册。 */
    public static boolean anyLoaded() {
        // Reads the atomic counter, so no book or map lock is touched.
        return LOADED.get() > 0;
    }

    public static int hostCount(Level level) {
        return book(level).hosts.size();
    }

    public static Entity hostAt(Level level, int i) {
        // No bounds check; i must be below hostCount for the same level, and host() may evict
        // entries and shift indices.
        return book(level).hosts.get(i);
    }

    /** 按编号找在册宿主；顺手驱逐已移除的。 */
    public static @Nullable Entity host(Level level, int frameId) {
        // Frame id 0 means no car and never matches.
        if (frameId == 0) return null;
        Book b = book(level);
        // Scans backwards so removing an evicted host does not skip the next entry.
        for (int i = b.hosts.size() - 1; i >= 0; i--) {
            Entity e = b.hosts.get(i);
            if (e.isRemoved()) {
                evict(b, e);
                continue;
            }
            if (((CarFrameHost) e).frameId() == frameId) return e;
        }
        return null;
    }

    // ---- 登车者 ----

    /** 该实体的登车态，不在车上为 null。 */
    public static @Nullable Aboard aboard(Entity e) {
        // Casts unconditionally, so an entity not implementing AboardOccupant throws
        // ClassCastException.
        return ((AboardOccupant) e).ouka$aboard();
    }

    /** 实体登车。重复登车先退下——一人一车。 */
    public static Aboard board(Entity e, Entity host, CarPose snap,
                               double lx, double ly, double lz, long tick, boolean remote) {
        // Leaving any previous car first keeps the entity in at most one rider list.
        unboard(e);
        loaded(host);
        Aboard a = new Aboard(host, remote);
        a.snapshot.copyFrom(snap);
        a.lx = a.tx = lx; a.ly = a.ty = ly; a.lz = a.tz = lz;
        a.lastInsideTick = tick;
        ((AboardOccupant) e).ouka$setAboard(a);
        var b = book(host.level());
        Berth berth = b.berths.get(host);
        // loaded returns early for a removed host, leaving no berth; one is created here without
        // registering the host.
        if (berth == null) {
            berth = new Berth();
            b.berths.put(host, berth);
        }
        berth.riders.add(e);
        return a;
    }

    /** 实体下车。 */
    public static void unboard(Entity e) {
        Aboard a = aboard(e);
        if (a == null) return;
        var host = a.host();
        // The berth is found through the host stored in the Aboard, not through the entity's own
        // level.
        Berth berth = book(host.level()).berths.get(host);
        if (berth != null) {
            int i = indexOf(berth.riders, e);
            if (i >= 0) berth.riders.remove(i);
        }
        clear(e);
    }

    public static int occupantCount(Entity host) {
        Berth berth = book(host.level()).berths.get(host);
        return berth == null ? 0 : berth.riders.size();
    }

    public static Entity occupantAt(Entity host, int i) {
        // Throws NullPointerException when the host has no berth; check occupantCount first.
        return book(host.level()).berths.get(host).riders.get(i);
    }

    /** 把出了舱容差的乘客赶下车。 */
    public static void dropOutsiders(Entity host) {
        var frame = (CarFrameHost) host;
        // Iterating from the end keeps the remaining indices valid if leaving removes the rider
        // from this list, as unboard does.
        for (int i = occupantCount(host) - 1; i >= 0; i--) {
            Entity e = occupantAt(host, i);
            Aboard a = aboard(e);
            if (a == null || !frame.cabinShape().inStay(a.lx, a.ly, a.lz)) {
                AboardServer.leave(e);
            }
        }
    }

    // ---- 乘员广播 ----

    /** 乘员名单或车内坐标有变（或 force）时打包，否则 null。最多 64 人。 */
    static @Nullable OccupantsPayload announcement(Entity host, boolean force) {
        Berth berth = book(host.level()).berths.get(host);
        if (berth == null) return null;
        // The cap matches the fixed snapshot arrays (64 ids, 192 = 64 × 3 coordinates); riders
        // past 64 are neither compared nor sent.
        int n = Math.min(berth.riders.size(), 64);
        // A berth that is empty and was never sent or already sent empty records 0 and sends
        // nothing; with sentCount 2 and no riders, 0 ≠ 2 gives one empty payload.
        if (n == 0 && berth.sentCount <= 0) {
            berth.sentCount = 0;
            return null;
        }
        boolean changed = force || n != berth.sentCount;
        // Compares ids and exact double coordinates in order and stops at the first difference.
        for (int i = 0; i < n && !changed; i++) {
            Entity e = berth.riders.get(i);
            Aboard a = aboard(e);
            changed = a == null || e.getId() != berth.sentIds[i]
                || a.lx != berth.sentLocals[3 * i] || a.ly != berth.sentLocals[3 * i + 1]
                || a.lz != berth.sentLocals[3 * i + 2];
        }
        if (!changed) return null;
        int[] ids = new int[n];
        double[] locals = new double[3 * n];
        for (int i = 0; i < n; i++) {
            Entity e = berth.riders.get(i);
            Aboard a = aboard(e);
            ids[i] = e.getId();
            // A rider without an Aboard is sent with zero coordinates.
            if (a != null) {
                locals[3 * i] = a.lx;
                locals[3 * i + 1] = a.ly;
                locals[3 * i + 2] = a.lz;
            }
            // The snapshot is overwritten with exactly what is sent, so the next call compares
            // against this payload.
            berth.sentIds[i] = ids[i];
            berth.sentLocals[3 * i] = locals[3 * i];
            berth.sentLocals[3 * i + 1] = locals[3 * i + 1];
            berth.sentLocals[3 * i + 2] = locals[3 * i + 2];
        }
        berth.sentCount = n;
        return new OccupantsPayload(((CarFrameHost) host).frameId(), ids, locals);
    }

    // ---- 座位 ----

    /** 座位键：frameId 在高位，座号占低 8 位。 */
    private static long seatKey(int frameId, int seat) {
        // frameId 5, seat 3 gives 5 << 8 | 3 = 1283; only the low 8 bits of seat are kept, so seat
        // 259 shares that key, which is why seat() checks the stored entity's numbers.
        return ((long) frameId << 8) | (seat & 0xFFL);
    }

    public static @Nullable RyuseiSeatEntity seat(Level level, int frameId, int seat) {
        var book = book(level);
        long k = seatKey(frameId, seat);
        var s = book.seats.get(k);
        if (s == null) return null;
        // 已移除或座号对不上的，不算占座。
        if (s.isRemoved() || s.frame() != frameId || s.seat() != seat) {
            // Dropping the stale entry lets the next live seat that ticks with this key register.
            book.seats.remove(k);
            return null;
        }
        return s;
    }

    /** 座位实体 tick 时上报；本号本位还没人登记才登记。frame=0 的不登记。 */
    public static void seatTicked(RyuseiSeatEntity s) {
        if (s.frame() == 0 || s.isRemoved()) return;
        // seat() prunes a removed registrant first; otherwise the first registered seat keeps the
        // key and later duplicates stay unregistered.
        if (seat(s.level(), s.frame(), s.seat()) == null) {
            book(s.level()).seats.put(seatKey(s.frame(), s.seat()), s);
        }
    }

    /** 该座位实体是否就是本号本位登记的那个。 */
    public static boolean isRegisteredSeat(RyuseiSeatEntity s) {
        return book(s.level()).seats.get(seatKey(s.frame(), s.seat())) == s;
    }

    /** 座位实体离世界——若是登记的那个，从表清掉。 */
    public static void seatRemoved(RyuseiSeatEntity s) {
        var book = book(s.level());
        var key = seatKey(s.frame(), s.seat());
        // Removes only on identity, so an unregistered duplicate leaving does not drop the
        // registered seat.
        if (book.seats.get(key) == s) book.seats.remove(key);
    }

    /** 收集本车名下未移除的座位实体。 */
    public static void seatsOf(Level level, int frameId, List<RyuseiSeatEntity> out) {
        var book = book(level);
        // Scans every seat in the world rather than using keys, and skips removed ones without
        // pruning them.
        for (var s : book.seats.values()) {
            if (!s.isRemoved() && s.frame() == frameId) out.add(s);
        }
    }
}
