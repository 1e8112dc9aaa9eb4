package com.ralvivio.v1.industry.foundry;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.function.BooleanSupplier;

/**
 * The crucible and the casting wheel.
 * <p>
 * Cooking puts finished melts into a pool. Each turn of the wheel shifts every mould one
 * position, emits the mould that reaches {@link #EJECT_AT} and fills position {@link #POUR_AT}
 * from the front of the pool. {@link #step} is one tick of the whole line.
 */
public final class FoundryMelt<M> {

  public static final int CHARGE_CAPACITY = 32;

  /** How many melts the pool holds before cooking stops. */
  public static final int POOL_CAPACITY = 8;

  /** Progress added per powered tick, measured against the cook time. */
  public static final int SPEEDUP = 16;

  /** Mould positions on the wheel. */
  public static final int MOLDS = 8;

  /** Ticks between two turns of the wheel. */
  public static final int CAST_TICKS = 10;

  /** The position that is filled from the pool. */
  public static final int POUR_AT = 0;

  /** The position whose mould is emitted on a turn. */
  public static final int EJECT_AT = 4;

  /** What the line reads from and hands to its surroundings. */
  public interface Floor<M> {
    int nextCookTime();

    M melt();

    boolean outputTakes(M item);

    void emit(M item);
  }

  /**
   * What one tick did.
   *
   * @param melted one finished melt went into the pool
   * @param turned the wheel turned
   * @param worked the line ran this tick
   * @param wanted the line has work to do; {@code false} is the idle tick
   */
  public record Step(boolean melted, boolean turned, boolean worked, boolean wanted) {

    static final Step NOTHING = new Step(false, false, false, false);

    /** The line has work to do but no power. */
    static final Step UNPOWERED = new Step(false, false, false, true);
  }

  private final Deque<M> pool = new ArrayDeque<>();

  /** The wheel, indexed by position. */
  private final Object[] molds = new Object[MOLDS];

  private int progress;

  private int castTimer;

  private long turns;

  /** The mould emitted on the last turn, or {@code null}. */
  private M ejected;

  /** One tick: advance the melt and the wheel, if there is work and power. */
  public Step step(BooleanSupplier power, Floor<M> floor) {
    // A cook time of 0 or less means nothing to melt; melting also stops once the pool holds
    // POOL_CAPACITY melts.
    int cook = floor.nextCookTime();
    boolean canMelt = cook > 0 && pool.size() < POOL_CAPACITY;
    boolean wantTurn = !pool.isEmpty() || holding();
    // A turn shifts every mould one place first, so the mould it would emit sits just before
    // the eject position.
    boolean canTurn = false;
    // The turn happens when the timer reaches CAST_TICKS on this tick, so the check uses the value
    // after the increment below.
    if (wantTurn && castTimer + 1 >= CAST_TICKS) {
      M ready = mold(EJECT_AT - 1);
      canTurn = ready == null || floor.outputTakes(ready);
    }
    boolean waitsForTurn = wantTurn && castTimer + 1 < CAST_TICKS;
    // Only when none of the three can happen is the tick idle; power is not asked for then.
    if (!canMelt && !canTurn && !waitsForTurn) {
      return Step.NOTHING;
    }
    if (!power.getAsBoolean()) {
      return Step.UNPOWERED;
    }
    boolean melted = false;
    if (canMelt) {
      // Leftover progress carries into the next melt: with cook 40, three ticks give 48, one melt,
      // and 8 kept.
      progress += SPEEDUP;
      if (progress >= cook) {
        progress -= cook;
        // The pool can only reach POOL_CAPACITY here, since canMelt is false once it is full.
        pool.addLast(floor.melt());
        melted = true;
      }
    }
    boolean turned = false;
    if (wantTurn) {
      castTimer++;
      if (castTimer >= CAST_TICKS && canTurn) {
        turn(floor);
        castTimer = 0;
        turned = true;
      } else if (castTimer >= CAST_TICKS) {
        // The output cannot take the mould: hold one tick short of the turn.
        castTimer = CAST_TICKS - 1;
      }
    }
    return new Step(melted, turned, true, true);
  }

  /**
   * Shifts the wheel one position, emits the mould that reaches {@link #EJECT_AT} and fills
   * position {@link #POUR_AT} from the pool.
   */
  private void turn(Floor<M> floor) {
    // Positions move up one and position 0 is cleared; the mould at the last position is dropped
    // by the copy.
    System.arraycopy(molds, 0, molds, 1, MOLDS - 1);
    molds[0] = null;
    M out = mold(EJECT_AT);
    ejected = out;
    if (out != null) {
      floor.emit(out);
      // Clearing the eject position means no mould passes beyond EJECT_AT while an emit happens.
      molds[EJECT_AT] = null;
    }
    if (!pool.isEmpty()) {
      molds[0] = pool.removeFirst();
    }
    turns++;
  }

  /** The mould at a wheel position, or {@code null}. */
  public M mold(int port) {
    // Unchecked cast: the array only ever holds values of M, from the pool or restore.
    return (M) molds[port];
  }

  public boolean holding() {
    return Arrays.stream(molds).anyMatch(m -> m != null);
  }

  public int poolSize() {
    return pool.size();
  }

  public M poolFront() {
    return pool.peekFirst();
  }

  public int progress() {
    return progress;
  }

  public int castTimer() {
    return castTimer;
  }

  public long turns() {
    return turns;
  }

  public M ejected() {
    return ejected;
  }

  /** Replaces the whole state. */
  public void restore(Iterable<M> pool, M[] molds, int progress, int castTimer, long turns,
      M ejected) {
    this.pool.clear();
    for (M m : pool) {
      this.pool.addLast(m);
    }
    java.util.Arrays.fill(this.molds, null);
    // Extra moulds beyond MOLDS are ignored; a shorter array leaves the rest empty.
    System.arraycopy(molds, 0, this.molds, 0, Math.min(molds.length, MOLDS));
    this.progress = Math.max(0, progress);
    // Clamped below CAST_TICKS so a restored timer never skips the output check in step.
    this.castTimer = Math.clamp(castTimer, 0, CAST_TICKS - 1);
    this.turns = Math.max(0, turns);
    this.ejected = ejected;
  }

  /** The pool, front first. */
  public Iterable<M> pool() {
    return pool;
  }
}
