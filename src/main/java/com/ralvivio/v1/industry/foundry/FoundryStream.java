package com.ralvivio.v1.industry.foundry;

import java.util.ArrayList;
import java.util.List;

/**
 * The molten stream along {@link FoundryPath}. Each pour starts a segment whose head runs down the
 * path; once the pour stops, its tail follows until the segment has left the path.
 */
public final class FoundryStream {

  /** Ticks for the stream to run the whole path. */
  public static final int SPEED_TICKS = 6;

  public static final double SPEED = 1.0 / SPEED_TICKS;

  public record Segment(double tail, double head) {}

  /** Per segment: {tail, head} in ticks along the path. */
  private final List<int[]> segments = new ArrayList<>();

  private boolean pouring;

  /**
   * One tick: every head advances, every tail but the one still pouring follows, and a pour that
   * starts opens a new segment.
   */
  public void tick(boolean pouring) {
    for (int[] s : segments) {
      // Heads stop at the end of the path; a tail is never allowed past its head.
      s[1] = Math.min(SPEED_TICKS, s[1] + 1);
    }
    for (int i = 0; i < segments.size(); i++) {
      // The last segment is the one opened by the pour still running, so its tail stays at 0.
      boolean source = this.pouring && i == segments.size() - 1;
      if (!source) {
        int[] s = segments.get(i);
        s[0] = Math.min(s[1], s[0] + 1);
      }
    }
    // A segment is dropped once its tail has left the path.
    segments.removeIf(s -> s[0] >= SPEED_TICKS);
    if (pouring && !this.pouring) {
      // The new segment opens after the others have moved, so it starts at 0 on the tick the pour
      // begins.
      segments.add(new int[] {0, 0});
    }
    this.pouring = pouring;
  }

  /** The segments as path parameters, interpolated by {@code partial}. */
  public List<Segment> segments(float partial) {
    List<Segment> out = new ArrayList<>(segments.size());
    for (int i = 0; i < segments.size(); i++) {
      int[] s = segments.get(i);
      double head = Math.min(1.0, (s[1] + partial) * SPEED);
      boolean source = pouring && i == segments.size() - 1;
      // The pouring tail is not interpolated, so it stays fixed at the start of the path.
      double tail = source ? s[0] * SPEED : Math.min(head, (s[0] + partial) * SPEED);
      if (head > tail) {
        out.add(new Segment(tail, head));
      }
    }
    return out;
  }

  /** The pouring segment has reached the end of the path. */
  public boolean arrived() {
    return pouring && !segments.isEmpty() && segments.get(segments.size() - 1)[1] >= SPEED_TICKS;
  }

  public boolean flowing() {
    return !segments.isEmpty();
  }
}
