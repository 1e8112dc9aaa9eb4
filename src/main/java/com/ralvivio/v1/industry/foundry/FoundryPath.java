package com.ralvivio.v1.industry.foundry;

import java.util.ArrayList;
import java.util.List;

/**
 * The pour's path from the spout to the mould, in sixteenths of a block in the model's frame.
 * <p>
 * Four legs: along the spout, a fall onto the trough, along the trough, and a fall into mould 0.
 * The path is parametrised by arc length from {@code 0} to {@code 1} and built once.
 */
public final class FoundryPath {

  private FoundryPath() {}

  public record Leg(
      double[] from,
      double[] to,
      /** Whether the leg is a free fall. */
      boolean fall,
      double s0,
      double s1,
      /** The leg's frame axes. */
      double[] up,
      double[] side) {

    /** Where the leg stands at the global path parameter {@code s}. */
    public double[] at(double s) {
      // A leg with s0 equal to s1 would divide by zero; build gives every leg a share of the total
      // length.
      double t = (s - s0) / (s1 - s0);
      return new double[] {
        from[0] + (to[0] - from[0]) * t,
        from[1] + (to[1] - from[1]) * t,
        from[2] + (to[2] - from[2]) * t
      };
    }
  }

  private static double[] sub(double[] a, double[] b) {
    return new double[] {a[0] - b[0], a[1] - b[1], a[2] - b[2]};
  }

  private static double norm(double[] a) {
    return Math.sqrt(a[0] * a[0] + a[1] * a[1] + a[2] * a[2]);
  }

  private static double[] unit(double[] a) {
    double n = norm(a);
    return new double[] {a[0] / n, a[1] / n, a[2] / n};
  }

  private static double[] cross(double[] a, double[] b) {
    return new double[] {
      a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0]
    };
  }

  /**
   * The up and side axes of the leg {@code head → foot}: side = ex × +y, up = side × ex.
   */
  static double[][] frame(double[] head, double[] foot) {
    double[] ex = unit(sub(foot, head));
    // A vertical leg makes this cross product zero and the unit vector NaN, so only the
    // non-vertical spout and trough legs use it directly.
    double[] side = unit(cross(ex, new double[] {0, 1, 0}));
    double[] up = cross(side, ex);
    return new double[][] {up, side};
  }

  /** Lifts a point along the given up axis. */
  private static double[] lift(double[] p, double[] up) {
    // Lifts by 0.35 sixteenths along the leg's up axis, so the stream runs just above the surface
    // it follows.
    double l = FoundryGeometry.STREAM_LIFT;
    return new double[] {p[0] + l * up[0], p[1] + l * up[1], p[2] + l * up[2]};
  }

  private static List<Leg> build() {
    double npX = -10.399999999999999;
    double[] spoutIn = {npX, FoundryGeometry.TAP_Y, 8.5};
    double[] spoutLip = {FoundryGeometry.SPOUT_END_X, 16.9, spoutIn[2]};
    double[] head = {
        FoundryGeometry.TROUGH_HEAD_X, FoundryGeometry.TROUGH_HEAD_Y, FoundryGeometry.TROUGH_HEAD_Z};
    double[] foot = {
        FoundryGeometry.TROUGH_FOOT_X, FoundryGeometry.TROUGH_FOOT_Y, FoundryGeometry.TROUGH_FOOT_Z};
    // The pour ends over mould 0.
    double[] mould = FoundryGeometry.mouldCentre(0);
    double[] into = {mould[0], FoundryGeometry.MOULD_FLOOR, mould[1]};
    double[][] spoutFrame = frame(spoutIn, spoutLip);
    double[][] troughFrame = frame(head, foot);
    double[] a = lift(spoutIn, spoutFrame[0]);
    double[] b = lift(spoutLip, spoutFrame[0]);
    double[] c = lift(head, troughFrame[0]);
    double[] d = lift(foot, troughFrame[0]);
    double[][] points = new double[][] {a, b, c, d, into};
    boolean[] falls = {false, true, false, true};
    double[][][] frames = {spoutFrame, null, troughFrame, null};
    double total = 0;
    double[] lengths = new double[4];
    for (int i = 0; i < 4; i++) {
      lengths[i] = norm(sub(points[i + 1], points[i]));
      total += lengths[i];
    }
    List<Leg> legs = new ArrayList<>(4);
    double s = 0;
    for (int i = 0; i < 4; i++) {
      // The last leg ends at exactly 1.0 so rounding in the sums never leaves a gap before the end
      // of the path.
      double next = i == 3 ? 1.0 : s + lengths[i] / total;
      double[][] f = frames[i];
      if (f == null) {
        // Falls take their frame from their direction; a vertical one has no side, so +x is used.
        double[] dir = unit(sub(points[i + 1], points[i]));
        double[] side = unit(cross(dir, new double[] {0, 1, 0}));
        // A NaN from dividing a zero vector is what marks a vertical fall here.
        if (!Double.isFinite(side[0])) {
          side = new double[] {1, 0, 0};
        }
        f = new double[][] {cross(side, dir), side};
      }
      legs.add(new Leg(points[i], points[i + 1], falls[i], s, next, f[0], f[1]));
      s = next;
    }
    // The list is immutable, but the arrays inside each leg can still be changed by whoever holds
    // them.
    return List.copyOf(legs);
  }

  private static double total() {
    double sum = 0;
    // Sums the lifted legs, so this differs from the distances between the unlifted model points.
    for (Leg leg : LEGS) {
      sum += norm(sub(leg.to(), leg.from()));
    }
    return sum;
  }

  private static final List<Leg> LEGS = build();
  private static final double LENGTH = total();

  public static List<Leg> legs() {
    return LEGS;
  }

  public static double length() {
    return LENGTH;
  }

  /** The point at parameter {@code s} (clamped to [0,1]). */
  public static double[] at(double s) {
    double c = Math.clamp(s, 0.0, 1.0);
    for (Leg leg : LEGS) {
      // Legs are in order and s1 only grows, so the first leg whose end covers c holds the point.
      if (c <= leg.s1()) {
        return leg.at(c);
      }
    }
    return LEGS.getLast().to().clone();
  }

  public record Piece(Leg leg, double from, double to) {}

  /** The part of each leg that the span {@code [tail, head]} covers, in path parameters. */
  public static List<Piece> pieces(double tail, double head) {
    List<Piece> out = new ArrayList<>();
    for (Leg leg : LEGS) {
      double from = Math.max(tail, leg.s0());
      double to = Math.min(head, leg.s1());
      // Empty and reversed spans give no piece, so a leg the span only touches at an edge is
      // skipped.
      if (to > from) {
        out.add(new Piece(leg, from, to));
      }
    }
    return out;
  }
}
