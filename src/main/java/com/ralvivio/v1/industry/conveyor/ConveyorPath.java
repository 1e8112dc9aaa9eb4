/*
 * Maps a shape and a progress value in [0, 1] to a local position, heading and pitch on the belt
 * surface, and gives each shape's length in blocks. Straight and slope paths run from z = 1 to z =
 * 0 along x = 0.5, and curves follow a quarter circle of radius 0.5 around a corner. slopeWeight
 * eases the slope pitch in and out.
 */
package com.ralvivio.v1.industry.conveyor;

/**
 * 線の形と、その上の進み具合から決まる位置と姿勢。
 *
 * <p>座標は 1×1×1 のローカル座標で、高さはベルトの面。俯角は斜面の角度（度、下り負）。
 */
public final class ConveyorPath {
    /** ベルト面の高さ（ブロック単位）。5/16。 */
    public static final double BELT_HEIGHT = 5.0 / 16.0;
    /** スロープの始点・終点で俯角を切り替える区間の長さ。 */
    public static final double PITCH_BLEND = 0.08;
    /** スロープの俯角。 */
    public static final double SLOPE_DEGREES = 45.0;

    /** 線の形。 */
    public enum Shape {
        STRAIGHT, CURVE_LEFT, CURVE_RIGHT, SLOPE_UP, SLOPE_DOWN
    }

    /**
     * 線上の位置（x, y, z）と向き（度）・俯角（度、下り負）。
     */
    public record Point(double x, double y, double z, double headingDegrees, double pitchDegrees) {
    }

    private ConveyorPath() {
    }

    /**
     * 進み具合 t（[0, 1] に丸める）での位置と姿勢。
     */
    public static Point at(Shape shape, double t) {
        double u = Math.max(0.0, Math.min(1.0, t));
        return switch (shape) {
            case STRAIGHT -> new Point(0.5, BELT_HEIGHT, 1.0 - u, 0.0, 0.0);
            case CURVE_LEFT -> {
                // Centred on corner (0, 0): u = 0 gives (0, h, 0.5) with heading 90, and u = 1
                // gives (0.5, h, 0) with heading 0.
                double angle = Math.PI / 2.0 * u;
                yield new Point(0.5 * Math.sin(angle), BELT_HEIGHT, 0.5 * Math.cos(angle),
                        90.0 * (1.0 - u), 0.0);
            }
            case CURVE_RIGHT -> {
                double angle = Math.PI / 2.0 * u;
                // Mirror of the left curve about x = 0.5, centred on corner (1, 0), with heading
                // going from -90 to 0.
                yield new Point(1.0 - 0.5 * Math.sin(angle), BELT_HEIGHT, 0.5 * Math.cos(angle),
                        -90.0 * (1.0 - u), 0.0);
            }
            // Rises a full block above the belt height while moving one block forward.
            case SLOPE_UP -> new Point(0.5, BELT_HEIGHT + u, 1.0 - u, 0.0,
                    SLOPE_DEGREES * slopeWeight(u));
            case SLOPE_DOWN -> new Point(0.5, BELT_HEIGHT + 1.0 - u, 1.0 - u, 0.0,
                    -SLOPE_DEGREES * slopeWeight(u));
        };
    }

    /** 先頭 {@link #PITCH_BLEND} で 0→1 へ滑らかに上げ、同じだけ末尾で下ろす（smoothstep・俯角の重み）。 */
    static double slopeWeight(double u) {
        // edge is the distance to the nearer end in units of PITCH_BLEND: at u = 0.04, e = 0.5 and
        // the weight is 0.5; from 0.08 to 0.92 the weight is 1.
        double edge = Math.min(u, 1.0 - u) / PITCH_BLEND;
        if (edge >= 1.0) {
            return 1.0;
        }
        double e = Math.max(0.0, edge);
        return e * e * (3.0 - 2.0 * e);
    }

    /**
     * 線の長さ（ブロック単位）。曲線は半径 1/2 の 1/4 円の弧長（π/4）。
     */
    public static double length(Shape shape) {
        return switch (shape) {
            // π/4, about 0.785, is a quarter of the circumference of a circle of radius 0.5.
            case CURVE_LEFT, CURVE_RIGHT -> Math.PI / 4.0;
            default -> 1.0;
        };
    }
}
