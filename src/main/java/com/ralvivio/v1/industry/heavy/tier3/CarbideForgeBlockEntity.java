package com.ralvivio.v1.industry.heavy.tier3;

import com.ralvivio.v1.industry.heavy.HeavyMachineBlockEntity;
import com.ralvivio.v1.industry.heavy.HeavyProcessorBlockEntity;
import com.ralvivio.v1.industry.machine.ModelSpace;
import com.ralvivio.v1.industry.machine.PartMachineBlock;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Carbide Forge controller. The client tick throws the mouth fire (lava
 * particles at the mouth, more frequent as the forge heats); the server tick
 * writes the fading light level to all cells of the structure.
 */
public class CarbideForgeBlockEntity extends HeavyProcessorBlockEntity {
    /** Continuous forge motion state for rendering and the mouth fire. */
    public final CarbideForgeMotionState renderMotion = new CarbideForgeMotionState();
    /**
     * This is a second motion state, separate from renderMotion, and only the server updates it.
     * renderMotion is never updated in this class, so heatNow() on it only reflects whatever other
     * code advances.
     */
    private final CarbideForgeMotionState lampRenderMotion = new CarbideForgeMotionState();
    /**
     * Reused output buffer for ModelSpace.toWorld, to avoid an allocation on every tick.
     */
    private final double[] mouth = new double[3];

    public CarbideForgeBlockEntity(BlockPos pos, BlockState state) {
        super(HeavyBlockEntities.CARBIDE_FORGE, Tier3Specs.CARBIDE_FORGE, pos, state);
    }

    public static void clientTick(Level level, BlockPos pos, BlockState state,
                                   CarbideForgeBlockEntity be) {
        HeavyMachineBlockEntity.clientTick(level, pos, state, be);
        if (!be.running()) {
            return;
        }
        double heat = be.renderMotion.heatNow();
        // Model offset 46 units up on the forge axis, rotated by the block's facing into world
        // coordinates.
        ModelSpace.toWorld(pos, state.getValue(PartMachineBlock.FACING),
                0.0, 46.0, 0.0, be.mouth); // fire at the forge mouth
        // Spawn chance per tick is heat × 0.6, e.g. 0.6 at full heat and 0.3 at half heat.
        if (level.getRandom().nextFloat() < heat * 0.6) {
            level.addParticle(ParticleTypes.LAVA, be.mouth[0], be.mouth[1], be.mouth[2],
                    0.0, 0.03, 0.0);
        }
        // periodic ember burst every 50 ticks
        if (level.getGameTime() % 50L == 0L) {
            for (int i = 0; i < 4; i++) {
                level.addParticle(ParticleTypes.LAVA, be.mouth[0], be.mouth[1], be.mouth[2],
                        0.0, 0.04, 0.0);
            }
        }
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state,
                                   CarbideForgeBlockEntity be) {
        HeavyMachineBlockEntity.serverTick(level, pos, state, be);
        var lamps = be.lampRenderMotion;
        // Game ticks divided by 20 give seconds, the time unit of the motion model.
        lamps.update(level.getGameTime() / 20.0, be.running(), be.state().waiting());
        // The heat fraction maps onto 0..12; e.g. heat 0.5 gives 6 and heat 0.96 gives 12.
        int target = (int) Math.round(lamps.heatNow()
                * CarbideForgeBlock.MAX_LIGHT);
        // Cells are rewritten only when the rounded level changes, which avoids a block update
        // every tick.
        if (target == state.getValue(CarbideForgeBlock.LIGHT)) {
            return;
        }
        // A non-forge block gives an empty list, so nothing is written.
        for (BlockPos cell : state.getBlock() instanceof CarbideForgeBlock b
                ? b.cells(pos, state) : List.<BlockPos>of()) {
            BlockState s = level.getBlockState(cell);
            // Only cells still holding this forge block are touched; broken or replaced cells are
            // skipped.
            if (s.getBlock() == state.getBlock()) {
                // The change is sent to clients and neighbour shape updates are suppressed.
                level.setBlock(cell, s.setValue(CarbideForgeBlock.LIGHT, target),
                        Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
            }
        }
    }
}
