package com.ralvivio.v1.industry.machine;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/**
 * Machine-local model coordinates, in pixels, to world coordinates, for a shape anchored at a machine's
 * base and turned by its facing.
 */
public final class ModelSpace {

	/** A model unit is a pixel, 1/16 of a block. */
	public static final double PX = 16.0;

	private ModelSpace() {
	}

	/**
	 * Machine-local to world, written into an out array: {@code {x, y, z}}.
	 */
	public static void toWorld(BlockPos base, Direction facing,
			double xPx, double yPx, double zPx, double[] out) {
		// Local +z faces outward: for facing south, yRot is 0 and theta is 180 degrees, so local
		// (x, z) turns into (-x, -z).
		double theta = Math.toRadians(180.0 - facing.toYRot());
		double c = Math.cos(theta);
		double s = Math.sin(theta);
		double x = xPx / PX;
		double z = zPx / PX;
		// The 0.5 centres the rotation on the base block; y has no offset and starts at its floor.
		out[0] = base.getX() + 0.5 + (x * c + z * s);
		out[1] = base.getY() + (yPx / PX);
		out[2] = base.getZ() + 0.5 + (-x * s + z * c);
	}

	/** {@code {x, y, z}} for machine-local pixels, as a new array. */
	public static double[] toWorld(BlockPos base, Direction facing, double xPx, double yPx, double zPx) {
		// Same maths as the out-array form; a change to one must be made to both.
		double theta = Math.toRadians(180.0 - facing.toYRot());
		double c = Math.cos(theta);
		double s = Math.sin(theta);
		double x = xPx / PX;
		double z = zPx / PX;
		return new double[] {
				base.getX() + 0.5 + (x * c + z * s),
				base.getY() + (yPx / PX),
				base.getZ() + 0.5 + (-x * s + z * c),
		};
	}
}
