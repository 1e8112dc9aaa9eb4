/*
 * Pairs each block-state shape name with a ConveyorPath.Shape, in both directions: path() reads
 * the shape behind a state value, and of() scans the constants to find the one that wraps a given
 * path shape.
 */
package com.ralvivio.v1.industry.conveyor;

import net.minecraft.util.StringRepresentable;

/**
 * The block-state face of {@link ConveyorPath.Shape}.
 */
public enum ConveyorShape implements StringRepresentable {
    STRAIGHT("straight", ConveyorPath.Shape.STRAIGHT),
    CURVE_LEFT("curve_left", ConveyorPath.Shape.CURVE_LEFT),
    CURVE_RIGHT("curve_right", ConveyorPath.Shape.CURVE_RIGHT),
    SLOPE_UP("slope_up", ConveyorPath.Shape.SLOPE_UP),
    SLOPE_DOWN("slope_down", ConveyorPath.Shape.SLOPE_DOWN);

    private final String name;
    private final ConveyorPath.Shape path;

    ConveyorShape(String name, ConveyorPath.Shape path) {
        this.name = name;
        this.path = path;
    }

    public ConveyorPath.Shape path() {
        return path;
    }

    /**
     * Matches by identity and returns the first hit; each path shape is wrapped by one constant
     * only, so the result is unique.
     */
    public static ConveyorShape of(ConveyorPath.Shape path) {
        for (ConveyorShape shape : values()) {
            if (shape.path == path) {
                return shape;
            }
        }
        // A null path, or any path shape without a constant here, ends up at this throw, with the
        // path's text or "null" as the message.
        throw new IllegalArgumentException(String.valueOf(path));
    }

    @Override
    public String getSerializedName() {
        return name;
    }
}
