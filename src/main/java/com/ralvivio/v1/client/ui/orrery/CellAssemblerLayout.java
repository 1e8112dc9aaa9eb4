package com.ralvivio.v1.client.ui.orrery;

/**
 * Geometry of the cell-assembler screen as a design-unit factory over a
 * centred {@value #FRAME_W}×{@value #FRAME_H} frame.
 *
 * <p>{@link #of} scales design units to the live window. {@code panelX/Y} are
 * the absolute panel origin (frame centred + the 177/70 panel offset), so
 * every getter is "panel origin + design offset" and callers never re-derive
 * the frame. Dial positions are in ARC units along a circle of radius
 * {@code DIAL_R}; {@link #dialArcAt} inverts the horizontal projection by
 * asin, so no per-pixel search is needed.
 */
public final class CellAssemblerLayout {

	/* Design frame size. */
	public static final int FRAME_W = 854;
	public static final int FRAME_H = 480;

	/* Design metrics. */
	static final double PANEL_X = 177.0;
	static final double PANEL_Y = 70.0;
	static final double PANEL_W = 500.0;
	static final double PANEL_H = 340.0;
	static final double PANEL_R = 44.0;
	static final double TILE_X = 30.0;
	static final double TILE_Y = 30.0;
	static final double TILE_W = 120.0;
	static final double TILE_H = 224.0;
	static final double TILE_NAME_Y = 262.0;
	static final double TEXT_X = 186.0;
	static final double LABEL_Y = 44.0;
	static final double HERO_Y = 64.0;
	static final double STATE_Y = 150.0;
	static final double PILL_Y = 190.0;
	static final double PILL_H = 28.0;

	public static final int CHIP_COUNT = 12;

	static final double DIAL_CX = 250.0;
	static final double DIAL_Y = 306.0;
	static final double DIAL_R = 215.0;
	static final double DIAL_GAP = 18.0;
	static final double DIAL_VISIBLE = 1.0;
	/** Vertical hit tolerance around the dial row, in design units. */
	static final double DIAL_HALF_H = 20.0;

	private final double unit;
	private final int panelX;
	private final int panelY;

	private CellAssemblerLayout(final int width, final int height) {
		// A uniform scale fits the whole frame in the window. For example, 1708×600 gives min(2.0,
		// 1.25) = 1.25, which letterboxes horizontally.
		this.unit = Math.min(width / (double) FRAME_W, height / (double) FRAME_H);
		// The scaled frame is centred. Integer division drops any odd leftover pixel.
		final int frameX = (width - (int) Math.round(FRAME_W * unit)) / 2;
		final int frameY = (height - (int) Math.round(FRAME_H * unit)) / 2;
		this.panelX = frameX + len(PANEL_X);
		this.panelY = frameY + len(PANEL_Y);
	}

	public static CellAssemblerLayout of(final int width, final int height) {
		// Sizes are clamped to at least 1, so the unit is never zero and the divisions in
		// dialArcAt stay finite.
		return new CellAssemblerLayout(Math.max(1, width), Math.max(1, height));
	}

	public double unit() {
		return unit;
	}

	/** A design measurement (size, radius, offset) in current-resolution px. */
	public int len(final double design) {
		return (int) Math.round(design * unit);
	}

	/* Panel. */

	public int panelX() {
		return panelX;
	}

	public int panelY() {
		return panelY;
	}

	public int panelW() {
		return len(PANEL_W);
	}

	public int panelH() {
		return len(PANEL_H);
	}

	public int panelR() {
		return len(PANEL_R);
	}

	/** An absolute px derived from panel-relative design offsets. */
	public int panelX(final double rel) {
		return panelX + len(rel);
	}

	public int panelY(final double rel) {
		return panelY + len(rel);
	}

	/* Canvas tile. */

	public int tileX() {
		return panelX(TILE_X);
	}

	public int tileY() {
		return panelY(TILE_Y);
	}

	public int tileW() {
		return len(TILE_W);
	}

	public int tileH() {
		return len(TILE_H);
	}

	public int tileCentreX() {
		return tileX() + tileW() / 2;
	}

	/* Dial. */

	public int dialCentreX() {
		return panelX(DIAL_CX);
	}

	public int dialY() {
		return panelY(DIAL_Y);
	}

	public int dialHalfWidth() {
		// DIAL_VISIBLE is an angle in radians. The visible half-width is 215·sin(1.0), about 181
		// design units.
		return len(DIAL_R * Math.sin(DIAL_VISIBLE));
	}

	/** Dial angle for an arc distance. */
	public static double dialAngle(final double arcPx) {
		// Arc length divided by radius gives the angle in radians.
		return arcPx / DIAL_R;
	}

	/** Horizontal dial offset, in px, for a dial angle. */
	public int dialX(final double angle) {
		return len(DIAL_R * Math.sin(angle));
	}

	/**
	 * The arc distance off the dial centre under absolute px {@code (px,py)},
	 * or {@code NaN} off the dial's band. {@code x = R·sin(arc/R)} inverts by
	 * {@code arc = R·asin(x/R)}.
	 */
	public double dialArcAt(final double px, final double py) {
		return dialArcAtDesign((px - panelX) / unit, (py - panelY) / unit);
	}

	/**
	 * {@link #dialArcAt} in panel-relative design units.
	 */
	public static double dialArcAtDesign(final double dx, final double dy) {
		// Points outside the row's vertical band are not on the dial.
		if (Math.abs(dy - DIAL_Y) > DIAL_HALF_H) return Double.NaN;
		final double s = (dx - DIAL_CX) / DIAL_R;
		// Limiting s to the visible range also keeps asin's argument within [-1, 1].
		if (Math.abs(s) > Math.sin(DIAL_VISIBLE)) return Double.NaN;
		return DIAL_R * Math.asin(s);
	}

	/** A horizontal drag as arc distance. */
	public double dragToArc(final double dxPx) {
		// A drag is converted to design units only. The horizontal projection is not inverted.
		return dxPx / unit;
	}

	/**
	 * Fill {@code out} with cumulative centre offsets for stops of the given
	 * widths, starting at {@code 0}: neighbours are spaced by half of each
	 * width plus {@code DIAL_GAP}.
	 */
	public static void dialStops(final double[] widths, final double[] out) {
		// out must be at least as long as widths. An empty widths array still writes out[0].
		out[0] = 0.0;
		for (int i = 1; i < widths.length; i++) {
			// For example, widths 40 and 60 are spaced 20 + 18 + 30 = 68 apart.
			out[i] = out[i - 1] + widths[i - 1] / 2.0 + DIAL_GAP + widths[i] / 2.0;
		}
	}

	public static int nearestStop(final double[] stops, final double arcPx) {
		int best = 0;
		for (int i = 1; i < stops.length; i++) {
			// Strict < means the lower index wins on ties. An empty stops array still returns 0.
			if (Math.abs(stops[i] - arcPx) < Math.abs(stops[best] - arcPx)) best = i;
		}
		return best;
	}
}
