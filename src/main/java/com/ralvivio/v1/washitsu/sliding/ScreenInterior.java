package com.ralvivio.v1.washitsu.sliding;

import java.util.Optional;

/**
 * The interior a screen panel frames, in model pixels, looked up by block id, together with the
 * model bone that fills it.
 */
public final class ScreenInterior {
	/** Half-width of the yukimi shoji's glass window. */
	public static final float YUKIMI_WINDOW_HALF_WIDTH_PX = 7.0f;
	/** Lower edge of the yukimi shoji's glass window. */
	public static final float YUKIMI_WINDOW_LOW_PX = 6.5f;
	/** Upper edge of the yukimi shoji's glass window. */
	public static final float YUKIMI_WINDOW_HIGH_PX = 17.5f;
	/** Rise of the yukimi shoji's glass. */
	public static final float YUKIMI_GLASS_RISE_PX = 11.0f;
	/** Depth offset of the yukimi shoji's glass. */
	public static final float YUKIMI_GLASS_Z_PX = 0.25f;

	/** Half-width of the sembon goshi door's interior. */
	public static final float SEMBON_INTERIOR_HALF_WIDTH_PX = 7.0f;
	/** Lower edge of the sembon goshi door's interior. */
	public static final float SEMBON_INTERIOR_LOW_PX = 1.5f;
	/** Upper edge of the sembon goshi door's interior. */
	public static final float SEMBON_INTERIOR_HIGH_PX = 30.5f;

	/** The glass bone of the yukimi shoji. */
	public static final String YUKIMI_GLASS_BONE = "glass";

	/** The lattice bone of the sembon goshi door. */
	public static final String SEMBON_LATTICE_BONE = "lattice";

	private static final String YUKIMI_ID = "yukimi_shoji";
	private static final String SEMBON_ID = "sembon_goshi_door";

	private ScreenInterior() {
	}

	/**
	 * The interior of {@code blockId}'s screen as {@code {minX, minY, maxX, maxY}} in pixels, or empty
	 * for a block without one.
	 */
	public static Optional<double[]> interiorOf(String blockId) {
		// Ids are matched without a namespace; any other block, including an empty id, has no
		// interior.
		return switch (blockId) {
			// Boxes are symmetric about x = 0, so 7 px on each side gives 14 px of width.
			case YUKIMI_ID -> Optional.of(new double[] {
				-YUKIMI_WINDOW_HALF_WIDTH_PX, YUKIMI_WINDOW_LOW_PX,
				YUKIMI_WINDOW_HALF_WIDTH_PX, YUKIMI_WINDOW_HIGH_PX,
			});
			case SEMBON_ID -> Optional.of(new double[] {
				-SEMBON_INTERIOR_HALF_WIDTH_PX, SEMBON_INTERIOR_LOW_PX,
				SEMBON_INTERIOR_HALF_WIDTH_PX, SEMBON_INTERIOR_HIGH_PX,
			});
			default -> Optional.empty();
		};
	}

	/**
	 * The model bone exempted within {@code blockId}'s interior, or empty for a block without one.
	 * Defined for every {@link #interiorOf} block.
	 */
	public static Optional<String> exemptBone(String blockId) {
		return switch (blockId) {
			// Each case here must match interiorOf's, or a block would get an interior with no
			// bone to exempt.
			case YUKIMI_ID -> Optional.of(YUKIMI_GLASS_BONE);
			case SEMBON_ID -> Optional.of(SEMBON_LATTICE_BONE);
			default -> Optional.empty();
		};
	}
}
