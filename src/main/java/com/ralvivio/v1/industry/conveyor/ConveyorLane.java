/*
 * Keeps a lane's items in three parallel lists ordered front first and moves them each tick by a
 * fixed speed while keeping SPACING between neighbours. A caller-supplied predicate takes items
 * that reach LENGTH. Items enter at the back through accept, which clamps the landing and previous
 * position, or in bulk through replace, which checks the whole list first. The change counter
 * rises on each accept, removal and successful replace, but not on plain movement.
 */
package com.ralvivio.v1.industry.conveyor;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * 線に沿って並ぶ品の列と、その速度・間隔の規則だけを持つ状態。
 *
 * <p>位置は [0, {@link #LENGTH}] の整数で、先頭（添字 0）が最も正面寄り。品同士は {@link #SPACING} 以上離れ、
 * 1 区画に最大 {@link #CAPACITY} 個まで載る。各品は描画補間用に直前位置も持ち、直前位置は常に位置以下である。
 *
 * @param <T> 品の種類
 */
public final class ConveyorLane<T> {
    /** レーン長（正面＝引き継ぎ境界）。 */
    public static final int LENGTH = 64;

    /** 既定速度（位置／tick）。 */
    public static final int SPEED = 16;

    /** 最高速度（位置／tick）。 */
    public static final int FAST_SPEED = 64;

    /** 品同士の最小間隔。 */
    public static final int SPACING = 16;

    /** 1 区画に載る品の上限。 */
    public static final int CAPACITY = (LENGTH / SPACING);

    /**
     * Positions moved per tick, checked to lie between 16 and 64.
     */
    private final int speed;

    /** レーン上の品と、その位置・直前位置。 */
    public record Cargo<T>(T item, int position, int previous) {}

    /**
     * The same index in items, positions and previous refers to one item; index 0 is nearest
     * LENGTH.
     */
    private final List<T> items = new ArrayList<>();
    private final List<Integer> positions = new ArrayList<>();
    /** 直前位置（描画補間用）。位置と同数で並ぶ。 */
    private final List<Integer> previous = new ArrayList<>();
    /** 並びが変わる（受け取り・搬出・置き換え）たびに増える。 */
    private int changes;

    public ConveyorLane() {
        this(SPEED);
    }

    public ConveyorLane(final int speed) {
        if (speed < SPEED || speed > FAST_SPEED) {
            throw new IllegalArgumentException("速さ " + speed + " は " + SPEED + " から " + FAST_SPEED + " の間");
        }
        this.speed = speed;
    }

    public int speed() {
        return speed;
    }

    /** 先頭が 1 ティックで進める上限の位置。 */
    private int reach() {
        // The lead item may pass LENGTH by speed minus 16 within a tick: 64 at speed 16 and 112 at
        // speed 64, so faster belts carry overshoot into the next lane.
        return LENGTH + speed - SPEED;
    }

    /** 受け取り時に持ち越せる行き過ぎ分の上限。 */
    public int entryLimit() {
        // 48, so a received item never lands past position 48.
        return LENGTH - SPACING;
    }

    /** 速度から既定速度を引いた量。 */
    public int streamLimit() {
        return speed - SPEED;
    }

    public int size() {
        return items.size();
    }

    /**
     * Builds a new list on each call, so changing it does not alter the lane.
     */
    public List<Cargo<T>> cargo() {
        var out = new ArrayList<Cargo<T>>(items.size());
        for (int i = 0; i < items.size(); i++) {
            out.add(new Cargo<>(items.get(i), positions.get(i), previous.get(i)));
        }
        return out;
    }

    /** 位置 0 に受け取れるか。 */
    public boolean canAccept() {
        return canAccept(0);
    }

    /**
     * 指定の行き過ぎ分（0〜{@link #entryLimit()} に丸める）の位置で受け取ったとき、容量と間隔を満たすか。
     */
    public boolean canAccept(int landing) {
        if (items.size() >= CAPACITY) {
            return false;
        }
        if (items.isEmpty()) {
            return true;
        }
        // Besides capacity 4, the back item must sit at least SPACING ahead of the landing point:
        // with landing 8 it must be at 24 or more.
        return positions.get(positions.size() - 1) >= landing(landing) + SPACING;
    }

    private int landing(int overshoot) {
        return Math.max(0, Math.min(overshoot, entryLimit()));
    }

    /** 末尾（位置 0）に加える（容量と間隔を満たすなら）。 */
    public boolean accept(final T item) {
        return accept(item, 0, 0);
    }

    /**
     * @param previous 直前位置（着地位置 - 速度 〜 着地位置に丸める）
     */
    public boolean accept(final T item, final int previous) {
        return accept(item, 0, previous);
    }

    public boolean accept(final T item, final int overshoot, final int previous) {
        final int landing = landing(overshoot);
        if (!canAccept(landing)) {
            return false;
        }
        items.add(item);
        positions.add(landing);
        // Previous is clamped into [landing - speed, landing]: at speed 16 with landing 8,
        // previous 30 stores 8 and previous -40 stores -8.
        this.previous.add(Math.max(landing - speed, Math.min(landing, previous)));
        changes++;
        return true;
    }

    /** 並びが変わるたび増える変更数。 */
    public int changes() {
        return changes;
    }

    /**
     * 前後を反転した現在の状態を返す（直前位置は位置と同じ）。
     */
    public List<Cargo<T>> mirrored() {
        var out = new ArrayList<Cargo<T>>(items.size());
        for (int i = items.size() - 1; i >= 0; i--) {
            // Walking from the back reverses the order, so positions [64, 40] become [24, 0].
            final int position = LENGTH - positions.get(i);
            out.add(new Cargo<>(items.get(i), position, position));
        }
        return out;
    }

    /**
     * 並びを丸ごと置き換える。容量・範囲・間隔・前進の条件を満たさなければ何もせず false を返す。
     */
    public boolean replace(final List<Cargo<T>> cargo) {
        if (cargo.size() > CAPACITY) {
            return false;
        }
        // Starting at Integer.MAX_VALUE lets the first item pass the spacing test; each later item
        // must be at least 16 below the one before, so the list must be front first.
        int last = Integer.MAX_VALUE;
        for (var c : cargo) {
            boolean inside = c.position() >= 0 && c.position() <= LENGTH;
            boolean spaced = c.position() <= last - SPACING;
            boolean moved = c.previous() >= c.position() - speed && c.previous() <= c.position();
            if (!inside || !spaced || !moved) {
                return false;
            }
            last = c.position();
        }
        // Clearing only after every entry has passed leaves the lane unchanged when the list is
        // rejected.
        items.clear();
        positions.clear();
        previous.clear();
        for (var c : cargo) {
            items.add(c.item());
            positions.add(c.position());
            previous.add(c.previous());
        }
        changes++;
        return true;
    }

    /**
     * 1 ティック進める。正面に達した先頭の品から、handOff が引き継いだ分だけ取り除く。
     *
     * @param handOff 正面に達した品を搬出先が引き継げるか
     * @return 渡し終えた品
     */
    public List<T> tick(final Predicate<Cargo<T>> handOff) {
        for (int i = 0; i < items.size(); i++) {
            previous.set(i, positions.get(i));
        }
        int limit = reach(); // 先頭は reach まで、後続は前の品から間隔を空けた位置まで進む。
        for (int i = 0; i < items.size(); i++) {
            // The lead is capped at reach and each follower at the new position of the item ahead
            // minus SPACING, and max keeps any item from moving back: at speed 16, [60, 44]
            // becomes [64, 48].
            int next = Math.min(positions.get(i) + speed, limit);
            next = Math.max(next, positions.get(i));
            positions.set(i, next);
            limit = next - SPACING;
        }
        final var delivered = new ArrayList<T>();
        // Hand-off is tried from the front only while the lead is at or past LENGTH; the first
        // refusal stops the loop, so the items behind it stay queued.
        while (!items.isEmpty() && positions.get(0) >= LENGTH
                && handOff.test(new Cargo<>(items.get(0), positions.get(0), previous.get(0)))) {
            delivered.add(items.remove(0));
            positions.remove(0);
            previous.remove(0);
            changes++;
        }
        int exit = LENGTH; // 残った品を正面と間隔の内側へ戻す。
        // After a refused hand-off, items are pulled back inside LENGTH and spacing: at speed 24,
        // a lead at 72 returns to 64 and a follower at 56 drops to 48.
        for (int i = 0; i < items.size(); i++) {
            final int next = Math.min(positions.get(i), exit);
            positions.set(i, next);
            exit = next - SPACING;
        }
        return delivered;
    }
}
