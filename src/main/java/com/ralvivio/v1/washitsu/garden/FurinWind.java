package com.ralvivio.v1.washitsu.garden;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Wind reaching a hanging tube, read from the blocks around it.
 *
 * <p>Two numbers: how many sides are open to the sky, and how much weather
 * is in progress.
 */
public final class FurinWind {

	/** Base wind in clear weather. */
	public static final double CLEAR_WIND = 0.35;
	/** Added by rain. */
	public static final double RAIN_WIND = 0.35;
	/** Added by a storm. */
	public static final double THUNDER_WIND = 0.30;

	/** How many blocks along a side are looked at for open sky. */
	public static final int REACH = 8;

	/** Horizontal sides checked. */
	public static final int SIDES = 4;

	private FurinWind() {}

	/**
	 * What a hanging tube feels, from the openness it hangs in and the weather.
	 * Inputs are clamped to their ranges.
	 */
	public static double wind(int openSides, double rain, double thunder) {
		// Each open side gives a quarter: two sides in rain 1 give 0.5 × 0.70 = 0.35.
		double exposure = Math.clamp(openSides, 0, SIDES) / (double) SIDES;
		double weather = CLEAR_WIND
				+ RAIN_WIND * Math.clamp(rain, 0.0, 1.0)
				+ THUNDER_WIND * Math.clamp(thunder, 0.0, 1.0);
		// Clear, rain and thunder at full sum to 1.0, so the result stays within 0..1.
		return exposure * weather;
	}

	/** Neighbourhood queries, kept abstract so the count can be tested without a level. */
	public interface Cells {
		boolean blocks(int side, int step);

		boolean sky(int side, int step);
	}

	/**
	 * Open sides out of {@link #SIDES}, walked level from the bell's own cell:
	 * a side is open when sky is seen before anything solid within
	 * {@link #REACH} blocks.
	 */
	public static int openSides(Cells cells) {
		int open = 0;
		for (int side = 0; side < SIDES; side++) {
			// Steps start at 1; the bell's own cell is never looked at.
			for (int step = 1; step <= REACH; step++) {
				// Solid ends the side first.
				if (cells.blocks(side, step)) break;
				if (cells.sky(side, step)) {
					open++;
					break;
				}
			}
		}
		return open;
	}

	/** Openness read from the world. */
	public static int openSides(Level level, BlockPos pos) {
		// One cursor is shared by both queries; each call resets it from pos before moving.
		BlockPos.MutableBlockPos cell = new BlockPos.MutableBlockPos();
		return openSides(new Cells() {
			@Override
			public boolean blocks(int side, int step) {
				cell.set(pos).move(Direction.from2DDataValue(side), step);
				// Treat an unloaded cell as solid.
				if (!level.isLoaded(cell)) return true;
				BlockState state = level.getBlockState(cell);
				return !state.getCollisionShape(level, cell).isEmpty();
			}

			@Override
			public boolean sky(int side, int step) {
				cell.set(pos).move(Direction.from2DDataValue(side), step);
				return level.canSeeSky(cell);
			}
		});
	}

	/** Wind at a position, this frame. */
	public static double wind(Level level, BlockPos pos, float partialTicks) {
		return wind(openSides(level, pos), level.getRainLevel(partialTicks), level.getThunderLevel(partialTicks));
	}
}
