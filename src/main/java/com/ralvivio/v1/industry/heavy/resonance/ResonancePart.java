package com.ralvivio.v1.industry.heavy.resonance;

/**
 * What one cell of a resonance shell is allowed to be.
 *
 * <p>The shell rules do not name actual blocks. They say "casing", and two
 * different casings are both a casing.
 */
public enum ResonancePart {
	/** Must be empty. */
	AIR,
	/** Any casing. */
	CASING,
	/** Glass. */
	GLASS,
	/** The input port. */
	INPUT_PORT,
	/** The output port. */
	OUTPUT_PORT,
	/** The one place a controller may stand. */
	CONTROLLER,
	/** Anything else; a hard stop. */
	OTHER
}
