/*
 * Carves a sphere out of the world over many server ticks. Each run walks vertical columns in
 * rings WAVE_WIDTH blocks wide from the center outward. It stops once it has scanned scanBudget
 * cells or changed CHANGES_PER_TICK blocks, then requeues itself through ServerWork and resumes
 * from its cursor fields. Water and lava are always cleared. Solid blocks are always removed
 * inside a small core, but farther out only when a position sample passes selectionChance, up to
 * maximumBlocks. After the last ring it ignites once and then reruns FLUID_SWEEPS fluid-only
 * passes.
 */
package com.ralvivio.v1.limitless;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;

/**
 * Spherical block destruction spread across many server ticks. This task can inspect the whole
 * sphere without mutating more than {@link #CHANGES_PER_TICK} blocks in one tick.
 */
public final class OpenBlockDestructionTask implements Runnable {
    /** Maximum blocks changed per tick. */
    public static final int CHANGES_PER_TICK = 4_000;
    /** Bounds for the number of cells scanned per tick. */
    public static final int MIN_SCAN_BUDGET = 4_000;
    /**
     * Upper bound on cells scanned per tick, reached when selectionChance is low; see
     * scanBudgetFor.
     */
    public static final int MAX_SCAN_BUDGET = 48_000;

    private static final int WAVE_WIDTH = 3;
    private static final int FLUID_SWEEPS = 5;
    /**
     * Passed to ServerWork.queue, so each fluid sweep starts 5 ticks after the run that schedules
     * it (1 + 4).
     */
    private static final int SWEEP_DELAY_TICKS = 4;
    // Headroom over the scan count expected for the selection chance.
    private static final double BUDGET_FACTOR = 1.18;
    /**
     * The core radius is radius * CORE_FACTOR, capped at CORE_LIMIT. Radius 20 gives 4.4, and
     * radius 50 gives 11, capped to 8.
     */
    private static final double CORE_FACTOR = 0.22;
    private static final double CORE_LIMIT = 8.0;
    /**
     * Flags for each fluid setBlock, so liquid is cleared with client updates and a known shape.
     */
    private static final int SILENT_FLAGS = Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE;

    private final ServerLevel level;
    private final Vec3 center;
    private final BlockPos centerBlock;
    private final float radius;
    private final float charge;
    private final int blockRadius;
    private final int maximumBlocks;
    private final double selectionChance;
    private final double solidCoreSqr;
    private final int scanBudget;

    // The sphere is walked in shells of WAVE_WIDTH columns, outward from the center.
    private int waveInnerRadius;
    private int waveOuterRadius;
    private int currentY;
    private int currentX;
    private int currentZ;
    private int columnX;
    private int columnZ;
    private int columnMaxY;
    private boolean columnReady;
    /**
     * Counts solid blocks removed across all runs and sweeps. It is checked against maximumBlocks
     * and never reset.
     */
    private int removed;
    private int fluidSweepsRemaining = FLUID_SWEEPS;
    /**
     * Set for the repeat sweeps, which clear liquid only and skip solid blocks.
     */
    private boolean fluidsOnly;
    private boolean ignitionFinished;

    public OpenBlockDestructionTask(ServerLevel level, Vec3 center, float radius,
            float charge, int maximumBlocks, double selectionChance) {
        this.level = level;
        this.center = center;
        centerBlock = BlockPos.containing(center);
        this.radius = radius;
        this.charge = charge;
        blockRadius = Mth.ceil(radius);
        this.maximumBlocks = maximumBlocks;
        this.selectionChance = selectionChance;
        // Stored squared so it can be compared with squared distances. Radius 20 gives 4.4 squared
        // = 19.36.
        solidCoreSqr = Math.pow(Math.min(CORE_LIMIT, radius * CORE_FACTOR), 2.0D);
        scanBudget = scanBudgetFor(selectionChance);
        // -1 means there is no inner ring yet, so the first wave includes the center column.
        waveInnerRadius = -1;
        waveOuterRadius = Math.min(blockRadius, WAVE_WIDTH);
        beginWave();
    }

    public static int scanBudgetFor(double selectionChance) {
        // Scan enough cells that the expected number of selected blocks fills the change limit,
        // with headroom. Chance 0.25 gives 4000 / 0.25 * 1.18 = 18880. Chance 1 gives 4720. Chance
        // 0.01 is raised to 0.05, giving 94400, which is clamped to 48000.
        double raw = (double) CHANGES_PER_TICK / Math.max(0.05D, selectionChance) * BUDGET_FACTOR;
        return Mth.clamp(Mth.ceil((float) raw), MIN_SCAN_BUDGET, MAX_SCAN_BUDGET);
    }

    public int removedBlocks() {
        return removed;
    }

    @Override
    public void run() {
        int scanned = 0;
        int changed = 0;
        // Each pass handles one cell. The loop ends when the last ring is done, a per-tick limit
        // is hit, or no column is left in the current wave.
        while (waveOuterRadius <= blockRadius
                && scanned < scanBudget
                && changed < CHANGES_PER_TICK
                && (columnReady || prepareNextColumn())) {
            int x = columnX;
            int y = currentY;
            // The cursor advances before the cell is examined, so every continue below still moves
            // on to the next cell.
            currentY++;
            int z = columnZ;
            // Past the column's top, the next pass asks prepareNextColumn for a new column.
            if (currentY > columnMaxY) {
                columnReady = false;
            }

            scanned++;
            double dist2 = x * (double) x + y * (double) y + z * (double) z;
            // Corner cells outside the sphere still count toward scanned.
            if (dist2 > radius * radius) {
                continue;
            }

            BlockPos pos = centerBlock.offset(x, y, z);
            // Fluids are cleared regardless of the block limit, and also during the fluid-only sweeps.
            FluidState fluid = level.getFluidState(pos);
            if (fluid.is(FluidTags.WATER) || fluid.is(FluidTags.LAVA)) {
                // Only a successful setBlock counts toward the per-tick change limit.
                if (level.setBlock(pos, Blocks.AIR.defaultBlockState(), SILENT_FLAGS)) {
                    changed++;
                }
                continue;
            }

            // && binds tighter than ||. A cell is skipped during fluid-only sweeps, once the
            // removal cap is reached, or when it lies outside the core and its sample exceeds
            // selectionChance. Core cells are never sampled.
            if (fluidsOnly || removed >= maximumBlocks || dist2 > solidCoreSqr
                    && SukunaOpenTechnique.openDestructionSample(pos) > selectionChance) {
                continue;
            }

            BlockState state = level.getBlockState(pos);
            if (!SukunaOpenTechnique.isSolidBreakable(level, pos, state)) {
                continue;
            }
            level.removeBlock(pos, false);
            removed++;
            changed++;
        }

        // Every ring has been walked, either in the main pass or in a fluid-only sweep.
        if (waveOuterRadius > blockRadius) {
            if (!ignitionFinished) {
                SukunaOpenTechnique.igniteFurnaceBlocks(level, center, radius, charge);
                ignitionFinished = true;
            }
            // Repeat fluid-only sweeps a few times to catch liquid that flowed back in.
            if (fluidSweepsRemaining > 0) {
                fluidSweepsRemaining--;
                fluidsOnly = true;
                // Rewinds the cursors without resetting removed, so the maximumBlocks cap still
                // holds during the sweeps.
                restartSweep();
                ServerWork.queue(SWEEP_DELAY_TICKS, this);
            }
            return;
        }
        // More work remains, so this task runs again on a later tick (now + 2 by
        // ServerWork.queue).
        ServerWork.queue(1, this);
    }

    private void restartSweep() {
        waveInnerRadius = -1;
        waveOuterRadius = Math.min(blockRadius, WAVE_WIDTH);
        beginWave();
    }

    /**
     * Walks x and z across the square around the current wave and keeps columns whose horizontal
     * distance lies in the ring (inner, outer] and inside the sphere. When the square is used up
     * it moves to the next wave. It returns false only when all rings are done.
     */
    private boolean prepareNextColumn() {
        for (;;) {
            if (waveOuterRadius > blockRadius) {
                return false;
            }
            if (currentX > waveOuterRadius) {
                waveInnerRadius = waveOuterRadius;
                // Once the inner edge reaches blockRadius, outer becomes blockRadius + 1 to mark
                // completion. With blockRadius 7, the outer edges go 3, 6, 7, and then 8 ends the
                // walk.
                waveOuterRadius = waveInnerRadius < blockRadius
                        ? Math.min(blockRadius, waveOuterRadius + WAVE_WIDTH)
                        : blockRadius + 1;
                if (waveOuterRadius > blockRadius) {
                    return false;
                }
                beginWave();
            }

            int x = currentX;
            int z = currentZ;
            // z runs from -outer to outer for each x, then wraps back and steps x.
            currentZ++;
            if (currentZ > waveOuterRadius) {
                currentZ = -waveOuterRadius;
                currentX++;
            }
            double dist2 = x * (double) x + z * (double) z;
            if (dist2 > waveOuterRadius * (double) waveOuterRadius
                    || waveInnerRadius >= 0 && dist2 <= waveInnerRadius * (double) waveInnerRadius
                    || dist2 > radius * radius) {
                continue;
            }
            columnX = x;
            columnZ = z;
            // The column spans floor(sqrt(r² - d²)) blocks above and below the center. With radius
            // 10 and a column at (6, 0), that is 8, so y runs from -8 to 8.
            columnMaxY = Mth.floor(Math.sqrt(radius * radius - dist2));
            currentY = -columnMaxY;
            columnReady = true;
            return true;
        }
    }

    /**
     * Puts the x/z cursor at the corner of the wave's square. currentY is replaced when
     * prepareNextColumn sets up a column.
     */
    private void beginWave() {
        currentY = -waveOuterRadius;
        currentX = -waveOuterRadius;
        currentZ = -waveOuterRadius;
        columnReady = false;
    }
}
