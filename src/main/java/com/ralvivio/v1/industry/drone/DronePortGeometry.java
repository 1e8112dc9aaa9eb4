package com.ralvivio.v1.industry.drone;

import net.minecraft.core.Direction;

/** Shared measurements of the drone port's model and the deck heading helper. */
public final class DronePortGeometry {
	/** Pixels per block. */
	public static final double PX = 16.0D;

	/** Top of the pad. */
	public static final double PAD_TOP = 3.0D;

	public static final double ROTOR_ARM = 7.0D;
	public static final double ROTOR_Y = 6.5D;

	public static final double ROTOR_R = 4.5D;

	/** Height of the clamps. */
	public static final double CLAMP_Y = 2.3D;

	public static final double CLAMP_OPEN_DEGREES = 35.0D;

	public static final double GEAR_SINK = 0.8D;

	private DronePortGeometry() {
	}

	/** The yaw, in degrees, of a deck facing the given direction. */
	public static double deckYaw(Direction facing) {
		// atan2(x, z): south gives 0, east 90, north 180 and west -90 degrees.
		return Math.toDegrees(Math.atan2(facing.getStepX(), facing.getStepZ()));
	}
}
