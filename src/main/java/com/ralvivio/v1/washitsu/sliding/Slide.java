package com.ralvivio.v1.washitsu.sliding;

import net.minecraft.core.Direction;
import net.minecraft.util.StringRepresentable;

/**
 * A side relative to a panel's facing: {@link #LEFT} is counterclockwise of the facing,
 * {@link #RIGHT} clockwise. Serialized by name, not by ordinal.
 */
public enum Slide implements StringRepresentable {
	LEFT("left"),
	RIGHT("right");

	private final String serialized;

	Slide(String serialized) {
		this.serialized = serialized;
	}

	public Slide opposite() {
		// Both opposite calls swap only these two values.
		return this == LEFT ? RIGHT : LEFT;
	}

	/**
	 * The horizontal direction this side lies in, seen from {@code facing}: clockwise of it for
	 * {@link #RIGHT}, counterclockwise for {@link #LEFT}.
	 */
	public Direction direction(Direction facing) {
		// With facing north, RIGHT is east and LEFT is west.
		return this == RIGHT ? facing.getClockWise() : facing.getCounterClockWise();
	}

	@Override
	public String getSerializedName() {
		return this.serialized;
	}
}
