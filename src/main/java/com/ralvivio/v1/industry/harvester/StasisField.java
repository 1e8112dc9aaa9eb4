package com.ralvivio.v1.industry.harvester;

import com.ralvivio.v1.industry.grinder.GrinderField;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The Stasis Harvester's work volume: a floor patch directly in FRONT of the machine, nine blocks deep
 * and five blocks high. The block sits at the BACK of the patch (the patch starts one block in front of
 * its face), so the field never overlaps the machine itself.
 */
public final class StasisField {
	private StasisField() {
	}

	/** The coverage box for a width-configured slot. */
	public static AABB box(BlockPos pos, Direction facing, int width) {
		// Half-width on each side of the centre line; a clamped width of 9 gives half 4, so the
		// floor spans nine blocks across, centred on the machine's axis.
		int half = (StasisHarvesterTuning.clampWidth(width) - 1) / 2;
		Direction side = facing.getClockWise();
		BlockPos first = pos.relative(facing).relative(side, -half);
		// Depth runs one to nine blocks in front and height spans the floor plus four more, so the
		// box is five blocks tall.
		BlockPos last = pos.relative(facing, 9).relative(side, half).above(4);
		return AABB.encapsulatingFullBlocks(first, last);
	}

	/** Field membership, using the grinder's rule. */
	public static boolean contains(AABB field, Vec3 point) {
		return GrinderField.contains(field, point);
	}
}
