package com.ralvivio.v1.client.ui.orrery;

/**
 * The orrery's palette and metrics.
 *
 * <p>A colour is an ARGB {@code int}.
 */
public final class OrreryTheme {
	private OrreryTheme() {
	}

	// ---------------------------------------------------------------------------
	// The sky: the dark backdrop behind it all.
	// ---------------------------------------------------------------------------

	public static final int SKY_TOP = 0xFF070A12;
	public static final int SKY_BOTTOM = 0xFF010205;
	public static final int HAIRLINE = 0x33FFFFFF;

	/** The empty part of a slider track. */
	public static final int TRACK = 0x1AFFFFFF;

	/** The void's top and bottom. */
	public static final int VOID_TOP = 0xFF07090E;
	public static final int VOID_BOTTOM = 0xFF020305;

	// ---------------------------------------------------------------------------
	// The shell: a three-band titanium ramp.
	// ---------------------------------------------------------------------------

	public static final int TITANIUM_HI = 0xFFF5F5F7;
	public static final int TITANIUM_MID = 0xFFA1A1A6;
	public static final int TITANIUM_DIM = 0xFF86868B;

	// ---------------------------------------------------------------------------
	// Text: a hierarchy of three, plus disabled.
	// ---------------------------------------------------------------------------

	public static final int TEXT_PRIMARY = 0xFFF5F5F7;
	public static final int TEXT_SECONDARY = 0xFFA1A1A6;
	public static final int TEXT_TERTIARY = 0xFF6E6E73;
	/** Disabled rests below tertiary. */
	public static final int TEXT_DISABLED = 0xFF4A4A4F;

	// ---------------------------------------------------------------------------
	// Edges: a lit rim, a catch on it, a shade under it, and shadows.
	// ---------------------------------------------------------------------------

	public static final int RIM_LIT = 0xA0FFFFFF;
	public static final int RIM_CATCH = 0x59FFFFFF;
	public static final int RIM_SHADE = 0x40000000;
	public static final int SHADOW_NEAR = 0x40000000;
	public static final int SHADOW_MID = 0x22000000;
	public static final int SHADOW_FAR = 0x10000000;

	// ---------------------------------------------------------------------------
	// Status colours.
	// ---------------------------------------------------------------------------

	public static final int GOOD = 0xFF30D158;
	public static final int WARN = 0xFFFFD60A;
	public static final int BAD = 0xFFFF453A;

	/** Accents for series and status channels, blue first. */
	private static final int[] ACCENTS = {
			0xFF0A84FF,
			0xFF30D158, 0xFFFF9F0A, 0xFFBF5AF2, 0xFFFF375F,
			0xFF64D2FF, 0xFFFFD60A, 0xFFAC8E68,
	};

	/** A channel's accent; channels wrap around the palette. */
	public static int accent(int channel) {
		// floorMod keeps a negative channel in range: -1 gives the last accent and 8 wraps to
		// blue.
		return ACCENTS[Math.floorMod(channel, ACCENTS.length)];
	}

	// ---------------------------------------------------------------------------
	// Geometry.
	// ---------------------------------------------------------------------------

	public static final int SPACE_UNIT = 8;

	/** An inset control's corner. */
	public static final int RADIUS_CONTROL = 10;

	/** A pill's corner. */
	public static final int RADIUS_PILL = 12;

	// ---------------------------------------------------------------------------
	// Motion.
	// ---------------------------------------------------------------------------

	/** Spring frequency and damping presets. */
	public static final double SPRING_OMEGA_SNAPPY = 22.0;
	/**
	 * These are passed to Spring as its frequency and damping; the slider uses SNAPPY with damping
	 * 1.0.
	 */
	public static final double SPRING_OMEGA_SOFT = 14.0;
	public static final double SPRING_ZETA_CRITICAL = 1.0;
	public static final double SPRING_ZETA_BOUNCY = 0.72;

	/** Replaces a colour's alpha with {@code opacity}, clamped to 0..255. */
	public static int withOpacity(int argb, int opacity) {
		// Only the top byte is replaced: withOpacity(0xFF0A84FF, 128) gives 0x800A84FF; 300 clamps
		// to 255.
		return Math.clamp(opacity, 0, 255) << 24 | (argb & 0x00FFFFFF);
	}
}
