package com.ralvivio.v1.client.heavy;

import net.minecraft.core.Direction;

/**
 * Where a haze particle goes, and how thick the haze is.
 *
 * <p>Positions are given in <em>core-local</em> pixels (16 to the block) and turned into world
 * coordinates according to the machine's facing.
 */
public final class HeavyHaze {

    private static final double PX = 16.0;

    private HeavyHaze() {
    }

    /**
     * The world x of core-local pixel ({@code xPx}, {@code zPx}).
     *
     * <p>North keeps local x, south flips it; west and east take local z instead.
     */
    public static double worldX(int baseX, Direction facing, double xPx, double zPx) {
        // Sixteen pixels make one block; the 0.5 in each branch centres on the base block.
        double x = xPx / PX;
        double z = zPx / PX;
        return switch (facing) {
            case SOUTH -> baseX + 0.5 - x;
            case WEST -> baseX + 0.5 + z;
            case EAST -> baseX + 0.5 - z;
            default -> baseX + 0.5 + x;
        };
    }

    /**
     * The world z of core-local pixel ({@code xPx}, {@code zPx}).
     *
     * <p>North keeps local z, south flips it; west and east take local x instead.
     */
    public static double worldZ(int baseZ, Direction facing, double xPx, double zPx) {
        double x = xPx / PX;
        double z = zPx / PX;
        return switch (facing) {
            case SOUTH -> baseZ + 0.5 - z;
            case WEST -> baseZ + 0.5 - x;
            case EAST -> baseZ + 0.5 + x;
            // NORTH and any vertical facing fall through to the default and keep local axes
            // unchanged.
            default -> baseZ + 0.5 + z;
        };
    }

    /** The world y of core-local pixel height {@code yPx} \u2014 no facing-dependence on the vertical. */
    public static double worldY(int baseY, double yPx) {
        return baseY + yPx / PX;
    }

    /** The horizontal spread at a given load. */
    public static float radius(float maxRadius, float load) {
        // Load is clamped to 0..1, so the spread never exceeds maxRadius nor goes negative.
        return maxRadius * Math.clamp(load, 0.0F, 1.0F);
    }
}
