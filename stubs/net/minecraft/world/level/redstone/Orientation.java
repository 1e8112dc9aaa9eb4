/** Stand-in for Minecraft's Orientation (not the real class): the direction a redstone update travels. */
package net.minecraft.world.level.redstone;

import net.minecraft.core.Direction;

/**
 * Front and up directions of a neighbour update.
 */
public final class Orientation {
    private final Direction front;
    private final Direction up;

    private Orientation(Direction front, Direction up) {
        this.front = front;
        this.up = up;
    }

    public static Orientation of(Direction front, Direction up) {
        return new Orientation(front, up);
    }

    public Direction getFront() {
        return front;
    }

    public Direction getUp() {
        return up;
    }
}
