package com.ralvivio.v1.washitsu.sliding;

import com.ralvivio.v1.washitsu.block.KamoiBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * The joinery sliding panels share: meeting stiles between neighbouring panels of a row, and the
 * tenons above and below each panel.
 */
public final class ScreenJoinery {
	/** Stile width, in px. */
	public static final float STILE_WIDTH_PX = 5.0f;
	/** The inner and outer parts of a stile's width, in px. */
	public static final float STILE_INNER_PX = 2.5f;
	public static final float STILE_OUTER_PX = 2.5f;

	/** A stile's depth, in px. */
	public static final float STILE_DEPTH_PX = 3.0f;

	/** Tenon depth and half-width, in px. */
	public static final float TENON_DEPTH_PX = 4.0f;
	public static final float TENON_HALF_WIDTH_PX = 7.0f;

	/** A kamoi groove's width and depth, in px. */
	public static final float GROOVE_WIDTH_PX = 2.5f;
	public static final float GROOVE_DEPTH_PX = 4.0f;

	/** The model bones of the left and right meeting stiles. */
	public static final String STILE_LEFT_BONE = "meeting_stile_left";
	public static final String STILE_RIGHT_BONE = "meeting_stile_right";

	/** The tenon bones, above and below the panel. */
	public static final String TENON_TOP_BONE = "tenon_top";
	public static final String TENON_BOTTOM_BONE = "tenon_bottom";

	private ScreenJoinery() {
	}

	/**
	 * Whether a panel on {@code own} rail shows its meeting stile towards a neighbour on
	 * {@code neighbour} rail, or {@code null} for no neighbouring panel: only a back-rail panel
	 * meeting a front-rail one does.
	 */
	public static boolean stileRule(Rail own, @Nullable Rail neighbour) {
		// A null neighbour never shows a stile, and two panels on the same rail never do, so only
		// one panel of any meeting pair draws its stile.
		return own == Rail.BACK && neighbour == Rail.FRONT;
	}

	/**
	 * The rail of the panel beside {@code lower} on {@code side}, if that block is a panel of the same
	 * row along {@code facing}; otherwise {@code null}.
	 */
	public static @Nullable Rail neighbourRail(BlockGetter level, BlockPos lower, Direction facing, Slide side) {
		// Only the lower half is checked, so the neighbour must share both this panel's row and
		// its height.
		BlockState neighbour = level.getBlockState(lower.relative(side.direction(facing)));
		// A block of another row or facing counts as no neighbour, the same as empty space.
		return SlidingPanelBlock.isPanelOfRow(neighbour, facing)
			? neighbour.getValue(SlidingPanelBlock.RAIL)
			: null;
	}

	/**
	 * {@link #stileRule} applied in the world to {@code panel}'s {@code side} stile.
	 */
	public static boolean stileShown(BlockGetter level, BlockPos lower, BlockState panel, Slide side) {
		Direction facing = panel.getValue(SlidingPanelBlock.FACING);
		return stileRule(panel.getValue(SlidingPanelBlock.RAIL), neighbourRail(level, lower, facing, side));
	}

	/** The model bone of {@code side}'s stile. */
	public static String stileBone(Slide side) {
		return side == Slide.LEFT ? STILE_LEFT_BONE : STILE_RIGHT_BONE;
	}

	/**
	 * Whether a panel shows its top tenon: when the block above it is a kamoi, or is sturdy on its
	 * downward face.
	 */
	public static boolean tenonTopRule(boolean aboveIsKamoi, boolean aboveFaceSturdyDown) {
		return aboveIsKamoi || aboveFaceSturdyDown;
	}

	/**
	 * {@link #tenonTopRule} over the world, for the block two above the panel's lower half.
	 */
	public static boolean tenonTopShown(LevelReader level, BlockPos lower) {
		// Two above the lower half is the block directly over a two-block-high panel.
		BlockPos abovePos = lower.above(2);
		BlockState above = level.getBlockState(abovePos);
		return tenonTopRule(
			above.getBlock() instanceof KamoiBlock,
			above.isFaceSturdy(level, abovePos, Direction.DOWN)
		);
	}

	/**
	 * The axis a row of panels runs along, given the direction the row is looked at along.
	 */
	public static Direction.Axis rowAxis(Direction looking) {
		// A row runs across the line of sight; looking north gives the X axis.
		return looking.getClockWise().getAxis();
	}
}
