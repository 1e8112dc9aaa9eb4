package com.ralvivio.v1.maglev.car;

import com.ralvivio.v1.maglev.track.TrackGraph;
import com.ralvivio.v1.maglev.track.TrackLine;
import com.ralvivio.v1.maglev.track.TrackPath;
import com.ralvivio.v1.maglev.track.TrackRules;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.jspecify.annotations.Nullable;

/**
 * Ryusei-flavoured facts about a graph line: its fields, speeds, stop coil
 * positions and door sides, in one place.
 */
public final class LineFacts {
	private LineFacts() {
	}

	public static int id(final TrackLine line) {
		return line.id;
	}

	public static int revision(final TrackLine line) {
		return line.revision;
	}

	public static long[] coils(final TrackLine line) {
		return line.coils;
	}

	/** The speed cap on the line, blocks per tick. */
	public static double speedCapBpt(final TrackLine line) {
		return line.speedCapBpt;
	}

	public static @Nullable TrackPath path(final TrackLine line) {
		return line.path();
	}

	/** The line's effective speed along one path. */
	public static double lineSpeed(final TrackLine line, final TrackPath path) {
		return TrackRules.lineSpeed(speedCapBpt(line), path.minRadius());
	}

	/** Arc-length of a stop coil on its line. */
	public static double coilS(final TrackPath path, final long coil) {
		final BlockPos at = BlockPos.of(coil);
		// Projects from the top-face centre of the coil block, where the path runs above it.
		return path.project(at.getX() + 0.5, at.getY() + 1.0, at.getZ() + 0.5);
	}

	/**
	 * The door side of a stop coil, from the path at the coil: 1 when the coil
	 * lies on the positive lateral side of the path, else 2.
	 */
	public static int doorSide(final TrackPath path, final long coil) {
		final BlockPos at = BlockPos.of(coil);
		// A coil exactly on the path (lateral 0) gets side 2.
		return path.lateral(at.getX() + 0.5, at.getY() + 1.0, at.getZ() + 0.5) > 0.0 ? 1 : 2;
	}

	/** The stop coil nearest a world point over all lines, or null. */
	public static @Nullable BlockPos nearestCoil(final ServerLevel level, final double x, final double y, final double z) {
		// best is only read once bestDist is finite, so the 0 start value never leaks out.
		long best = 0L;
		double bestDist = Double.POSITIVE_INFINITY;
		for (final TrackLine line : TrackGraph.get(level).lines()) {
			for (final long packed : coils(line)) {
				final BlockPos at = BlockPos.of(packed);
				final double dx = at.getX() + 0.5 - x;
				// Measures from block centres, unlike coilNear, which compares corner to corner.
				final double dy = at.getY() + 0.5 - y;
				final double dz = at.getZ() + 0.5 - z;
				final double dist = dx * dx + dy * dy + dz * dz;
				if (dist < bestDist) {
					bestDist = dist;
					best = packed;
				}
			}
		}
		return bestDist == Double.POSITIVE_INFINITY ? null : BlockPos.of(best);
	}

	/** The stop coil nearest the console, within reach, or null. */
	public static @Nullable BlockPos coilNear(final ServerLevel level, final BlockPos console, final double reach) {
		long best = 0L;
		double bestDist = Double.POSITIVE_INFINITY;
		for (final TrackLine line : TrackGraph.get(level).lines()) {
			for (final long packed : coils(line)) {
				final BlockPos at = BlockPos.of(packed);
				final double dx = at.getX() - console.getX();
				final double dy = at.getY() - console.getY();
				final double dz = at.getZ() - console.getZ();
				final double dist = dx * dx + dy * dy + dz * dz;
				// Distances are compared squared, e.g. reach 8 accepts a coil up to 64 squared
				// blocks away, so no square root is needed.
				if (dist <= reach * reach && dist < bestDist) {
					bestDist = dist;
					best = packed;
				}
			}
		}
		return bestDist == Double.POSITIVE_INFINITY ? null : BlockPos.of(best);
	}

	/** The index of a stop coil on its line, or -1. */
	public static int stationOf(final TrackLine line, final BlockPos coil) {
		// Compares packed longs, so the coil must match the exact block; -1 also covers a coil
		// from another line.
		final long key = coil.asLong();
		final long[] coils = coils(line);
		for (int i = 0; i < coils.length; i++) {
			if (coils[i] == key) {
				return i;
			}
		}
		return -1;
	}
}
