package com.ralvivio.v1.washitsu.sliding;

import net.minecraft.core.Direction;

/**
 * Ordering helpers for a fusuma run of {@link #PANELS} panels.
 */
public final class FusumaRun {
	/** A fusuma run is four panels. */
	public static final int PANELS = 4;

	private FusumaRun() {
	}

	/**
	 * The direction counterclockwise of {@code facing}.
	 */
	public static Direction previous(Direction facing) {
		// Same direction as Slide.LEFT's, so a run's previous panel lies on its left.
		return facing.getCounterClockWise();
	}

	/**
	 * The order following {@code order}, wrapping around after the last panel.
	 */
	public static int after(int order) {
		// Wraps 3 back to 0 for a four-panel run; a negative order stays negative.
		return (order + 1) % PANELS;
	}
}
