/** Stand-in for Minecraft's Rotation (not the real class): quarter turns around the vertical axis. */
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

/**
 * A clockwise turn by 0, 90, 180 or 270 degrees seen from above.
 */
public enum Rotation {
    NONE(0), CLOCKWISE_90(1), CLOCKWISE_180(2), COUNTERCLOCKWISE_90(3);

    private final int quarters;

    Rotation(int quarters) {
        this.quarters = quarters;
    }

    /** Turns a horizontal direction; vertical ones stay. */
    public Direction rotate(Direction dir) {
        if (dir.getAxis() == Direction.Axis.Y) {
            return dir;
        }
        Direction out = dir;
        for (int i = 0; i < quarters; i++) {
            out = out.getClockWise();
        }
        return out;
    }

    public Rotation getRotated(Rotation other) {
        return values()[(quarters + other.quarters) % 4];
    }

    /** Turns a 16-step rotation index. */
    public int rotate(int rotation, int steps) {
        return (rotation + quarters * steps / 4) % steps;
    }
}
