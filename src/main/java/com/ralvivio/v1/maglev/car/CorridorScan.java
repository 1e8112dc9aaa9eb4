package com.ralvivio.v1.maglev.car;

import com.ralvivio.v1.common.registry.OukaBlocks;
import com.ralvivio.v1.maglev.track.PathPoint;
import com.ralvivio.v1.maglev.track.TrackPath;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * Scans cross-sections along the path for anything inside the swept outline
 * of the car. Only air and the line's own blocks let a train through.
 */
final class CorridorScan {
	/**
	 * Statuses are ordered by severity; extend stops on anything but CLEAR, while blocked treats
	 * UNKNOWN as passable.
	 */
	static final int CLEAR = 0;
	static final int UNKNOWN = 1;
	static final int BLOCKED = 2;

	/** Sections are one block apart along the path. */
	private static final double SECTION = 1.0;

	/** Per-tick cap on scanned sections; longer stretches resume next tick. */
	private static final int SECTIONS_PER_TICK = 64;

	/** Keeps the outer lateral samples just inside the envelope edge. */
	private static final double EDGE_INSET = 0.001;

	/** Lateral and vertical cell centres of the envelope: 4 x 4 samples. */
	private static final double[] LATERAL = { -1.5 + EDGE_INSET, -0.5, 0.5, 1.5 - EDGE_INSET };
	/**
	 * Heights are cell centres from 0.5 to 3.5 above the path point, so the envelope spans four
	 * blocks upward along the path's up vector.
	 */
	private static final double[] HEIGHT = { 0.5, 1.5, 2.5, 3.5 };

	/** Reused across sections and ticks: zero allocation in steady state. */
	private static final PathPoint POINT = new PathPoint();
	/**
	 * Shared static state makes this class single-threaded; a second caller scanning concurrently
	 * would corrupt POINT and CURSOR.
	 */
	private static final BlockPos.MutableBlockPos CURSOR = new BlockPos.MutableBlockPos();

	private CorridorScan() {
	}

	/** Scans one section plane at arc-length {@code s}. */
	static int section(final ServerLevel level, final TrackPath path, final double s) {
		path.sample(s, POINT);

		/* 'Left' as the cross product of the up vector and the tangent. */
		final double lx = POINT.uy * POINT.tz - POINT.uz * POINT.ty;
		// With unit, orthogonal up and tangent vectors this is a unit vector, so lateral offsets
		// stay in blocks.
		final double ly = POINT.uz * POINT.tx - POINT.ux * POINT.tz;
		final double lz = POINT.ux * POINT.ty - POINT.uy * POINT.tx;

		// Caches the last chunk so the 16 samples, which mostly share a chunk, do one lookup
		// instead of sixteen.
		LevelChunk chunk = null;
		int chunkX = 0;
		int chunkZ = 0;
		for (final double lateral : LATERAL) {
			for (final double height : HEIGHT) {
				final int x = (int) Math.floor(POINT.x + lateral * lx + height * POINT.ux);
				final int y = (int) Math.floor(POINT.y + lateral * ly + height * POINT.uy);
				final int z = (int) Math.floor(POINT.z + lateral * lz + height * POINT.uz);
				// x >> 4 floors for negatives too, e.g. -1 >> 4 is -1, matching chunk coordinates.
				if (chunk == null || (x >> 4) != chunkX || (z >> 4) != chunkZ) {
					chunkX = x >> 4;
					chunkZ = z >> 4;
					// getChunkNow never loads or generates, so an unloaded chunk reports UNKNOWN
					// rather than stalling the tick.
					chunk = level.getChunkSource().getChunkNow(chunkX, chunkZ);
					if (chunk == null) {
						return UNKNOWN;
					}
				}

				if (!passes(chunk.getBlockState(CURSOR.set(x, y, z)))) {
					return BLOCKED;
				}
			}
		}
		return CLEAR;
	}

	/** Only air and our own track blocks let a train through; everything else blocks. */
	private static boolean passes(final BlockState state) {
		return state.isAir()
				|| state.is(OukaBlocks.RYUSEI_GUIDEWAY_NODE)
				|| state.is(OukaBlocks.RYUSEI_STOP_COIL)
				|| state.is(OukaBlocks.RYUSEI_DISPATCH_CONSOLE);
	}

	/**
	 * Extends the verified ground from the stored {@link Consist#verifiedTo}
	 * toward {@code until}. Stops at the first bad section and reports it; the
	 * remembered depth is only raised across the clear prefix.
	 */
	static int extend(
			final ServerLevel level,
			final Consist consist,
			final TrackPath path,
			final int direction,
			final double from,
			final double until) {
		// Resumes from the depth saved by an earlier tick so long stretches spread over several
		// ticks.
		double to = consist.verifiedTo;
		/* A verified depth behind the start is moved up to the start. */
		if (direction > 0 ? to < from : to > from) {
			to = from;
		}

		int status = CLEAR;
		for (int i = 0; i < SECTIONS_PER_TICK; i++) {
			// Also breaks on entry when the stored depth already reaches until, returning CLEAR
			// without scanning.
			if (direction > 0 ? to >= until : to <= until) {
				break;
			}
			// The last step is clamped so until itself is scanned, e.g. from 10.0 to 10.4 scans
			// 10.4 alone.
			final double next = direction > 0
					? Math.min(to + SECTION, until)
					: Math.max(to - SECTION, until);
			status = section(level, path, next);
			if (status != CLEAR) {
				break;
			}
			to = next;
		}

		// Saved even on a bad section, so the next call re-scans only that section onward.
		consist.verifiedTo = to;
		return status;
	}

	/** Whether any section between {@code lo} and {@code hi}, clamped to the path, is blocked. */
	static boolean blocked(final ServerLevel level, final TrackPath path, final double lo, final double hi) {
		final double from = Math.max(0.0, lo);
		final double to = Math.min(path.length(), hi);
		// Sections start at from, so hi is skipped unless hi - lo is a whole number of steps; an
		// empty range (lo > hi) scans nothing.
		for (double s = from; s <= to; s += SECTION) {
			if (section(level, path, s) == BLOCKED) {
				return true;
			}
		}
		return false;
	}
}
