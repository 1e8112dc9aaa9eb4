package com.ralvivio.v1.industry.machine;

/**
 * The fixed scale on machine draw rates.
 */
public final class DrawScale {

	/** The factor on machine draw. */
	public static final long FACTOR = 2;

	/**
	 * Holds only constants; never instantiated.
	 */
	private DrawScale() {
	}
}
