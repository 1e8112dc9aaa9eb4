/*
 * Classifies a drum hit as CENTRE or RIM. A hit on a face off the facing axis is rim, and a hit on
 * either head face is centre when it lies within 3.5 px of (8, 8) in north-oriented coordinates.
 */
package com.ralvivio.v1.washitsu.furnishing;

import net.minecraft.core.Direction;

/**
 * 太鼓の打ち分け — 打面のどこを打ったかで、中心か縁かを返す。
 */
public final class TaikoStrike {
    public enum Zone {CENTRE, RIM}

    /** 打面の中心。 */
    public static final double HEAD_CENTRE_PX = 8.0;
    /** 中心とみなす半径。 */
    public static final double CENTRE_RADIUS_PX = 3.5;

    private TaikoStrike() {
    }

    /**
     * 打った位置の区画 — 中心半径を出た打面は縁、打面以外の面も縁。
     */
    public static Zone zone(Direction facing, Direction clicked, double localX, double localY, double localZ) {
        if (clicked.getAxis() != facing.getAxis()) {
            return Zone.RIM;
        }
        double across = FrameTurn.northX(facing, localX, localZ) - HEAD_CENTRE_PX;
        double up = localY - HEAD_CENTRE_PX;
        // For example, across 2 and up 2 give 8 ≤ 12.25, so centre; across 3 and up 2 give 13, so
        // rim.
        return across * across + up * up <= CENTRE_RADIUS_PX * CENTRE_RADIUS_PX
            ? Zone.CENTRE : Zone.RIM;
    }
}
