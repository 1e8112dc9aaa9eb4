package com.ralvivio.v1.industry.desalinator;

/**
 * The desalinator's pump: buffered energy becomes pumped water at a flat
 * 400 J per bucket, with the flow per tick scaling linearly with the number
 * of water sources up to {@link #FULL_SOURCES}.
 */
public final class DesalinatorPump {

  /** Most millibuckets pumped per tick at full sources. */
  public static final long MAX_FLOW = 10_000;

  /** The 5x5x3 column under the base is scanned for sources. */
  public static final int SCAN_RADIUS = 2;

  /**
   * Layers below the base that are scanned.
   */
  public static final int SCAN_DEPTH = 3;
  /** This many sources reach full flow. */
  public static final int FULL_SOURCES = 50;

  /** Linear pump cost: every mB costs 0.4 J, for 400 J/bucket. */
  public static final long JOULES_PER_BUCKET = 400;

  /** Energy buffer in joules. */
  public static final long BUFFER = 8000L;

  /** Largest change of the load per tick. */
  public static final double SPOOL = 0.05;

  private long energy;
  private double load;
  private long offered;
  private long pumped;

  /** Millibuckets per tick at the current water count (linear; full at 50 sources). */
  public static long capacity(int sources) {
    int s = Math.clamp(sources, 0, FULL_SOURCES);
    // Linear with integer division: 25 sources give 5000 mB per tick; more than 50 count as 50.
    return MAX_FLOW * s / FULL_SOURCES;
  }

  /** Joules for {@code milliBuckets} at the flat pump cost. */
  public static long energyFor(long milliBuckets) {
    // Rounds up, so any nonzero amount costs at least 1 J: 1 mB costs 1 J, 1000 mB costs 400 J.
    return Math.ceilDiv(Math.max(0, milliBuckets) * JOULES_PER_BUCKET, 1_000L);
  }

  static long pumpable(long availableJoules) {
    // Rounds down, so the result never costs more than the energy held: 7 J pumps 17 mB.
    return Math.max(0, availableJoules) * 1_000L / JOULES_PER_BUCKET;
  }

  public long demand() {
    return BUFFER - energy;
  }

  public void receive(long joules) {
    energy = Math.min(BUFFER, energy + Math.max(0, joules));
  }

  /** Opens a tick window: slews the load, clears the offer, resets the meter. */
  public void startTick() {
    // The load follows the last tick's pumped amount as a share of MAX_FLOW, moving at most SPOOL
    // per tick.
    double target = pumped / (double) MAX_FLOW;
    load += Math.clamp(target - load, -SPOOL, SPOOL);
    pumped = 0;
    offered = 0;
  }

  /** Pumps up to the wanted millibuckets, limited by sources and energy. */
  public long fill(long wantDroplets, int sources) {
    long can =
        Math.min(
            Math.max(0, wantDroplets),
            Math.min(capacity(sources) - pumped, pumpable(energy)));
    // Clamps a negative room when pumped already exceeds capacity after a rescan lowered it.
    can = Math.max(0, can);
    energy -= energyFor(can);
    pumped += can;
    return can;
  }

  /** Quotes how many millibuckets the grid may take now. */
  public long offer(int sources) {
    offered = Math.max(0, Math.min(capacity(sources) - pumped, pumpable(energy)));
    return offered;
  }

  public void taken(long milliBuckets) {
    // The grid can never be charged for more than the last offer, and one take uses the offer up.
    long used = Math.clamp(milliBuckets, 0, offered);
    energy = Math.max(0, energy - energyFor(used));
    pumped += used;
    offered = 0;
  }

  public double load() {
    return load;
  }

  public long energy() {
    return energy;
  }

  public long pumped() {
    return pumped;
  }

  /** NBT round trip; the load resumes where it left off. */
  public void restore(long energy, double load) {
    this.energy = Math.clamp(energy, 0, BUFFER);
    this.load = Math.clamp(load, 0.0, 1.0);
  }
}
