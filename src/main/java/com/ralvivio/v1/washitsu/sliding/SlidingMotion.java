package com.ralvivio.v1.washitsu.sliding;

/**
 * The rail motion of sliding panels, as pure functions of the toggle time and the game clock.
 * A panel's openness moves over {@link #SLIDE_TICKS} along {@link CubicBezier#SLIDE}.
 */
public final class SlidingMotion {
	/** The duration of a slide, in ticks. */
	public static final int SLIDE_TICKS = 12;

	/** How far a fully open panel has travelled, in px. */
	public static final float SLIDE_PX = 14.0f;

	/** The rail offset, in px. */
	public static final float RAIL_OFFSET_PX = 2.5f;

	/** A panel's depth, in px. */
	public static final float PANEL_DEPTH_PX = 2.0f;

	/** A toggle time for a panel that has never moved; it reads as settled. */
	public static final long NEVER = Long.MIN_VALUE;

	private SlidingMotion() {
	}

	/**
	 * Linear slide progress in {@code [0, 1]} since {@code toggledAt}, including {@code partialTick}.
	 * A {@link #NEVER} toggle, or one more than {@link #SLIDE_TICKS} ahead of {@code gameTime}, is
	 * settled at 1.
	 */
	public static float progress(long toggledAt, long gameTime, float partialTick) {
		// A toggle time far in the future reads as settled instead of waiting on a clock that went
		// backwards, such as a time reset.
		if (toggledAt == NEVER || toggledAt - gameTime > SLIDE_TICKS) return 1.0f;
		double delta = (double) (gameTime - toggledAt) + partialTick;
		// A slightly future toggle gives a negative delta, clamped to 0 so the panel holds its
		// start position. For example, 6 ticks in with partialTick 0.5 gives 6.5 / 12, about 0.54.
		return (float) Math.clamp(delta / SLIDE_TICKS, 0.0, 1.0);
	}

	/**
	 * Openness in {@code [0, 1]}: eased from {@code from} towards the open or closed end as
	 * {@code progress} runs.
	 */
	public static float openness(float from, boolean open, float progress) {
		float eased = (float) CubicBezier.SLIDE.ease(progress);
		// from is where the slide started, so a reversal mid-slide eases on from the current
		// openness rather than jumping.
		return from + ((open ? 1.0f : 0.0f) - from) * eased;
	}

	/** A panel's offset along its rail, in px: the openness times {@link #SLIDE_PX}. */
	public static float offsetPx(float from, boolean open, float progress) {
		return SLIDE_PX * openness(from, open, progress);
	}

	/** A panel's offset for a slide that starts from the end opposite the one it is heading to. */
	public static float offsetPx(boolean open, float progress) {
		// Assumes a full stroke: opening runs 0 to 14 px and closing runs 14 to 0.
		return offsetPx(open ? 0.0f : 1.0f, open, progress);
	}
}
