package com.ralvivio.v1.industry.thermal;

import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.common.registry.OukaItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The TPV thermal cell's block entity, held by the centre part of the
 * array. It scans a 5x5x5 box in front of the face for lava, magma and
 * fire, converts the weighted sum to joules per tick through
 * {@link TpvThermalTuning}, and keeps the heat direction for the client's
 * tilt animation.
 */
public class TpvThermalCellBlockEntity extends ThermalGeneratorBlockEntity {

	/**
	 * Scan interval in ticks.
	 */
	public static final int SCAN_PERIOD = 20;

	/** Distance in blocks from the cell to the centre of the scan box, along the facing. */
	public static final int SCAN_OFFSET = 3;

	/** Max tilt off-face, radians (≈25°). */
	public static final double MAX_TILT = 0.4363323129985824;

	/** The caustic's excursion across the face, blocks. */
	public static final double CAUSTIC_HALF_SPAN = 6.75;

	/** Period of the caustic's left-right rock, ticks. */
	public static final int CAUSTIC_PERIOD_TICKS = 160;

	/** Tilt springs, seeded flat. */
	private final OukaSpringPhysics tiltX = OukaSpringPhysics.hydroElastic(420.0, 12.0).reset(0.0);
	private final OukaSpringPhysics tiltZ = OukaSpringPhysics.hydroElastic(420.0, 12.0).reset(0.0);
	private double tiltXBefore;
	private double tiltZBefore;

	/* The array's loot is one item, popped only once. */
	private boolean dropped;

	public TpvThermalCellBlockEntity(final BlockPos pos, final BlockState state) {
		super(OukaBlockEntities.TPV_THERMAL_CELL, pos, state, "tpv_thermal_cell");
	}

	@Override
	protected long computeOutput(final ServerLevel level) {
		final Direction facing = getBlockState().getValue(TpvThermalCellBlock.FACING);
		final BlockPos centre = this.worldPosition.relative(facing, SCAN_OFFSET);
		// The dimension only chooses the baseline; heat sources count the same everywhere.
		final boolean nether = level.dimension() == Level.NETHER;

		double sum = 0.0;
		double sx = 0, sy = 0, sz = 0;
		final int r = TpvThermalTuning.SCAN_RADIUS;
		for (int dx = -r; dx <= r; dx++) {
			for (int dy = -r; dy <= r; dy++) {
				for (int dz = -r; dz <= r; dz++) {
					final BlockPos p = centre.offset(dx, dy, dz);
					// Positions in unloaded chunks count as zero weight and are never loaded by
					// the scan.
					if (!level.hasChunkAt(p)) {
						continue;
					}
					final double w = weightOf(level.getBlockState(p));
					sum += w;
					sx += w * dx;
					sy += w * dy;
					sz += w * dz;
				}
			}
		}
		// Unit vector towards the weighted heat centre, zero when nothing is found.
		final double len = Math.sqrt(sx * sx + sy * sy + sz * sz);
		// The direction is relative to the box centre; sources spread evenly around it cancel to
		// zero even when sum is large.
		this.vx = len > 0 ? sx / len : 0;
		this.vy = len > 0 ? sy / len : 0;
		this.vz = len > 0 ? sz / len : 0;
		final double fraction = TpvThermalTuning.sourceFraction(sum);
		// Per-mille heated fraction for display, e.g. a sum of 62.5 over 125 cells gives 500.
		this.visual = (int) Math.round(fraction * 1000.0);
		return TpvThermalTuning.joulesPerTick(nether, sum);
	}

	static double weightOf(final BlockState s) {
		// Lava is found through the fluid state, so any block holding lava fluid weighs 1.0, not
		// only the lava block.
		if (s.getFluidState().is(FluidTags.LAVA)) {
			return TpvThermalTuning.WEIGHT_LAVA;
		}
		if (s.is(Blocks.MAGMA_BLOCK)) {
			return TpvThermalTuning.WEIGHT_MAGMA;
		}
		if (s.is(BlockTags.FIRE)) {
			return TpvThermalTuning.WEIGHT_FIRE;
		}
		return 0.0;
	}

	@Override
	protected int scanPeriod() {
		return SCAN_PERIOD;
	}

	@Override
	public int kind() {
		return 1;
	}

	/** The displayed maximum, the tuning's peak in MJ per tick. */
	@Override
	public long displayMaxMj() {
		return TpvThermalTuning.PEAK_MJ;
	}

	/** Drops the array's single item once on the server. */
	@Override
	public void preRemoveSideEffects(final BlockPos pos, final BlockState state) {
		super.preRemoveSideEffects(pos, state);
		// The flag keeps a repeated collapse from popping a second item.
		if (this.dropped || !(this.level instanceof final ServerLevel server)) {
			return;
		}
		this.dropped = true;
		Block.popResource(server, pos, new ItemStack(OukaItems.TPV_THERMAL_CELL));
	}

	/**
	 * Steps the tilt springs towards the heat direction: the Z component
	 * drives the X tilt and the negated X component the Z tilt, each clamped
	 * to [-1, 1] and scaled to {@link #MAX_TILT}.
	 */
	@Override
	public void clientTick() {
		this.tiltXBefore = this.tiltX.position();
		this.tiltZBefore = this.tiltZ.position();
		// The spring targets are scaled by MAX_TILT, so the tilt stays within about 25° of the
		// face either way.
		this.tiltX.setTarget(Math.clamp(this.vz, -1.0, 1.0) * MAX_TILT);
		this.tiltZ.setTarget(-Math.clamp(this.vx, -1.0, 1.0) * MAX_TILT);
		// 0.05 s is one tick at 20 ticks per second.
		this.tiltX.step(0.05);
		this.tiltZ.step(0.05);
	}

	public float tiltXRadians(final float partialTick) {
		// Linear blend from the previous tick's position to the current one for smooth frames
		// between ticks.
		return (float) (this.tiltXBefore + (this.tiltX.position() - this.tiltXBefore) * partialTick);
	}

	public float tiltZRadians(final float partialTick) {
		return (float) (this.tiltZBefore + (this.tiltZ.position() - this.tiltZBefore) * partialTick);
	}

	/**
	 * The caustic's current offset on the face, a cosine sweep driven by
	 * the level clock with period {@link #CAUSTIC_PERIOD_TICKS}.
	 */
	public float causticOffset(final float partialTick) {
		final long now = this.level == null ? 0L : this.level.getGameTime();
		// Phase runs 0..1 per 160 ticks; at phase 0 the offset is -6.75 and at 0.5 it is +6.75.
		final double phase = ((now + partialTick) / (double) CAUSTIC_PERIOD_TICKS) % 1.0;
		return (float) (-CAUSTIC_HALF_SPAN * Math.cos(2.0 * Math.PI * phase));
	}
}
