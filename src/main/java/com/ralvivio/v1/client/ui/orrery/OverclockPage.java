package com.ralvivio.v1.client.ui.orrery;

import java.util.Locale;

/**
 * One machine's speed.
 *
 * <p>The slider shows the multiplier, x1 to x50; the committed value is in quarters,
 * 4 to 200.
 */
public final class OverclockPage extends PlainPage {
	/** Key of the page's one slider. */
	public static final int KEY_QUARTERS = 0;

	public OverclockPage() {
		// A log map over 1..50, so equal slider travel multiplies the speed by an equal factor.
		super(ValueMap.log(1.0, 50.0), 4.0);
	}

	@Override
	protected int sliderKey() {
		return KEY_QUARTERS;
	}

	// The slider shows x1-x50; the commit is stored in quarters.
	@Override
	protected double commitValue(double shown) {
		// Quarters: x2.37 gives round(9.48) = 9; the clamp keeps the result in 4..200 whatever
		// value arrives.
		return Math.clamp(Math.round(shown * 4.0), 4, 200);
	}

	@Override
	protected double fromCommit(double received) {
		// Inverse of commitValue; 9 quarters shows as x2.25, so a commit can come back slightly
		// off from the value dragged.
		return Math.clamp(received / 4.0, 1.0, 50.0);
	}

	@Override
	protected String heroText(double shown) {
		return String.format(Locale.ROOT, "×%.2f", shown);
	}

	@Override
	protected double heroTarget(double value) {
		return value;
	}

	@Override
	protected String heroLabel() {
		return "Multiplier";
	}

	@Override
	protected String sliderLabel(double value) {
		return "Speed";
	}

	/** The draw at the slider's current value. */
	@Override
	protected String[] readouts() {
		// Draw is quadratic in the multiplier.
		double kw = value() * value();
		return new String[] { String.format(Locale.ROOT, "Draw %.1f kW at this speed", kw) };
	}

	@Override
	protected int accent() {
		return 0xFFFF375F;
	}
}
