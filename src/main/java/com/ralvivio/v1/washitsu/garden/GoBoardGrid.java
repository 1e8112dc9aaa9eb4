package com.ralvivio.v1.washitsu.garden;

/**
 * Pure geometry for the go board: where the point lines sit on the top face,
 * and which intersection a face-space hit lands on.
 *
 * <p>No {@code net.minecraft} imports, so it can be tested in a plain JVM.
 *
 * <p>The board square spans 1..15px of the face and is 32 texels wide; the
 * first line sits on texel 4 and the lines are 3 texels apart.
 */
public final class GoBoardGrid {

	private GoBoardGrid() {}

	public static final int LINES = 9;
	public static final int POINTS = LINES * LINES;

	/** The board square, as face UV in pixels. */
	public static final double FACE_FROM_PX = 1.0;
	public static final double FACE_TO_PX = 15.0;

	public static final int TEXELS = 32;
	public static final int FIRST_LINE_TEXEL = 4;
	public static final int LINE_STEP_TEXELS = 3;

	/** Texels → face UV pixels: 14px over 32 texels. */
	public static double texelPx() {
		// 14 / 32 = 0.4375px per texel, so a step is 1.3125px and line 0 sits at 1 + 4.5 × 0.4375
		// ≈ 2.97px.
		return (FACE_TO_PX - FACE_FROM_PX) / TEXELS;
	}

	/** The distance between neighbouring lines, in face UV pixels. */
	public static double stepPx() {
		return LINE_STEP_TEXELS * texelPx();
	}

	/** Line {@code k} sits at the centre of texel {@code 4 + 3k}. */
	public static double linePx(int k) {
		return FACE_FROM_PX + (FIRST_LINE_TEXEL + 0.5 + LINE_STEP_TEXELS * k) * texelPx();
	}

	/**
	 * The line nearest a face UV coordinate, or {@code -1} when the coordinate
	 * is nowhere near one.
	 *
	 * <p>"Near" is within half a step of the line.
	 */
	public static int nearestLine(double px) {
		double step = stepPx();
		// Rounding picks the nearest candidate; indices outside 0..8 are rejected before linePx is
		// called with them.
		long k = Math.round((px - linePx(0)) / step);
		if (k < 0 || k >= LINES) return -1;
		// The half-step check is inclusive, so a point exactly between two lines goes to the
		// rounded one.
		return (Math.abs(px - linePx((int) k)) <= step / 2.0) ? (int) k : -1;
	}

	/**
	 * The intersection index a point lands on, row-major, or {@code -1} when it
	 * is not near any.
	 *
	 * <p>{@code xPx}/{@code zPx} are the two face UV coordinates of a hit on
	 * the top face.
	 */
	public static int intersection(double xPx, double zPx) {
		int column = nearestLine(xPx);
		int row = nearestLine(zPx);
		// Row-major: row 2, column 3 gives 21.
		return (column < 0 || row < 0) ? -1 : row * LINES + column;
	}

	public static int column(int index) {
		return index % LINES;
	}

	public static int row(int index) {
		return index / LINES;
	}
}
