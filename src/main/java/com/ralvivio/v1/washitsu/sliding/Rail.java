package com.ralvivio.v1.washitsu.sliding;

import net.minecraft.util.StringRepresentable;

/**
 * Which of a doorway's two rails a panel runs on. Serialized by name, not by ordinal.
 */
public enum Rail implements StringRepresentable {
	/** The front rail. */
	FRONT("front"),

	/** The rail behind the front one. */
	BACK("back");

	private final String serialized;

	Rail(String serialized) {
		this.serialized = serialized;
	}

	public Rail opposite() {
		// Only two rails exist, so the opposite of the opposite is the same rail.
		return this == FRONT ? BACK : FRONT;
	}

	@Override
	public String getSerializedName() {
		// Saved names are these strings, so renaming a constant keeps existing blocks valid but
		// changing a string does not.
		return this.serialized;
	}
}
