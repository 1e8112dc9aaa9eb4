package com.ralvivio.v1.industry.heavy.resonance;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;

/**
 * The pure rules for one resonance shell: where the sphere sits and whether
 * it is intact.
 *
 * <p>Cells are matched by part class rather than by block state. Every
 * method takes a {@link Probe} instead of a level, so the matching runs
 * without a server.
 */
public final class ResonancePattern {

	/**
	 * What one position reads as: which class of part it is, and whether
	 * {@link ResonanceLedger} counts it as part of a formed machine.
	 */
	public record Seen(ResonancePart part, boolean formed) {

		public static final Seen AIR = new Seen(ResonancePart.AIR, false);
		public static final Seen OTHER = new Seen(ResonancePart.OTHER, false);
	}

	/** What occupies {@code pos}, and what a ledger says about it. */
	@FunctionalInterface
	public interface Probe {

		Seen at(BlockPos pos);
	}

	/** The result of a dry-run match, cell by cell. */
	public record Report(BlockPos origin, int matched, int total, int firstMismatch, BlockPos mismatchPos,
			ResonancePart wanted, Seen seen, List<Integer> mismatches) {

		/**
		 * A negative index means no cell failed.
		 */
		public boolean complete() {
			return firstMismatch < 0;
		}
	}

	private ResonancePattern() {}

	/** The sphere origin for a given controller position. */
	public static BlockPos origin(RoundShell shell, BlockPos controller) {
		int[] o = shell.originOffset();
		return controller.offset(o[0], o[1], o[2]);
	}

	public static BlockPos at(RoundShell shell, BlockPos origin, int index) {
		return origin.offset(shell.dx(index), shell.dy(index), shell.dz(index));
	}

	/**
	 * The origin of the sphere around {@code controller} if it is complete
	 * and none of its parts are already formed, otherwise {@code null}.
	 */
	public static BlockPos find(RoundShell shell, BlockPos controller, Probe probe) {
		BlockPos origin = origin(shell, controller);
		// Asks for unformed parts, so a sphere whose parts already belong to a machine is not
		// found again.
		return mismatch(shell, origin, probe, false, null) < 0 ? origin : null;
	}

	/** Whether an existing sphere is still intact, with every part read as formed. */
	public static boolean intact(RoundShell shell, BlockPos origin, Probe probe) {
		return mismatch(shell, origin, probe, true, null) < 0;
	}

	/** Dry-runs the match and reports where and why it failed. */
	public static Report diagnose(RoundShell shell, BlockPos controller, Probe probe) {
		BlockPos origin = origin(shell, controller);
		List<Integer> all = new ArrayList<>();
		int[] matched = new int[1];
		// The collecting list and count array make the scan visit every cell instead of stopping
		// at the first failure.
		int first = mismatch(shell, origin, probe, false, all, matched);
		if (first < 0) {
			return new Report(origin, matched[0], shell.cells(), -1, null, null, null, List.copyOf(all));
		}
		BlockPos at = at(shell, origin, first);
		// The cell is probed a second time so the report shows what is there now.
		return new Report(origin, matched[0], shell.cells(), first, at, shell.expected(first), probe.at(at),
				List.copyOf(all));
	}

	private static int mismatch(RoundShell shell, BlockPos origin, Probe probe, boolean formed,
			List<Integer> collect) {
		return mismatch(shell, origin, probe, formed, collect, null);
	}

	private static int mismatch(RoundShell shell, BlockPos origin, Probe probe, boolean formed,
			List<Integer> collect, int[] matched) {
		int first = -1;
		int count = 0;
		BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
		for (int index = 0; index < shell.cells(); index++) {
			cursor.set(origin.getX() + shell.dx(index), origin.getY() + shell.dy(index),
					origin.getZ() + shell.dz(index));
			Seen seen = probe.at(cursor);

			ResonancePart wanted = shell.expected(index);
			// Air cells only need to be air; every other cell must also
			// have the requested formed state.
			boolean ok = seen.part() == wanted && (wanted == ResonancePart.AIR || seen.formed() == formed);
			if (ok) {
				count++;
				continue;
			}

			if (collect != null) {
				collect.add(index);
			}
			if (first < 0) {
				first = index;
			}
			// Only a plain yes or no is wanted, so the first failure ends the scan early.
			if (collect == null && matched == null) {
				return first;
			}
		}
		// Written only after a full scan, so the count covers every cell.
		if (matched != null) {
			matched[0] = count;
		}
		return first;
	}
}
