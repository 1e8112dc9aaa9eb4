/*
 * Builds the Carbide Forge as a multi-cell block with a part property sized from its layout plus a
 * light property. The ticker, created only on the base cell, routes to CarbideForgeBlockEntity's
 * own ticks. On the server, that tick rounds forge heat times MAX_LIGHT into LIGHT on every cell.
 * The lightLevel function then turns the stored value straight into emitted light.
 */
package com.ralvivio.v1.industry.heavy.tier3;

import com.mojang.serialization.MapCodec;
import com.ralvivio.v1.industry.heavy.HeavyMachineBlock;
import com.ralvivio.v1.industry.heavy.ProcessSpec;
import com.ralvivio.v1.industry.machine.PartLayout;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

import org.jspecify.annotations.Nullable;

/**
 * Carbide Forge multi-cell machine block.
 *
 * <p>The BlockState carries an integer light level 0..{@link #MAX_LIGHT} going
 * dark to bright; the server ticker writes it to all cells whenever it changes,
 * and the block's light level reads it, so the fire fades in and out with the
 * forge heat.</p>
 */
public class CarbideForgeBlock extends HeavyMachineBlock {
    public static final PartLayout LAYOUT = Tier3Specs.CARBIDE_FORGE.layout();
    public static final IntegerProperty PART =
            IntegerProperty.create("part", 0, LAYOUT.parts() - 1);
    /**
     * The upper bound here is the literal 12 and must stay equal to MAX_LIGHT. The server tick
     * writes round(heat * MAX_LIGHT) into this property, and setValue rejects values outside the
     * range.
     */
    public static final IntegerProperty LIGHT = IntegerProperty.create("light", 0, 12);
    /** Top light level — 12 of vanilla's 15. */
    public static final int MAX_LIGHT = 12;

    public CarbideForgeBlock(BlockBehaviour.Properties properties) {
        // Each cell emits exactly its LIGHT value; for example, heat 0.5 gives round(0.5 * 12) =
        // 6, so every cell glows at 6.
        super(properties.lightLevel(state -> state.getValue(LIGHT)));
    }

    @Override
    public MapCodec<CarbideForgeBlock> codec() {
        return simpleCodec(CarbideForgeBlock::new);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        // LIGHT must be registered on the state. Without it, both the lightLevel function and the
        // server tick's setValue would throw, because the property would be missing from the
        // state.
        builder.add(LIGHT);
    }

    @Override
    public ProcessSpec spec() {
        return Tier3Specs.CARBIDE_FORGE;
    }

    @Override
    public IntegerProperty partProperty() {
        return PART;
    }

    @Override
    protected BlockEntity newBaseEntity(BlockPos pos, BlockState state) {
        return new CarbideForgeBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(
            Level level, BlockState state, BlockEntityType<T> type) {
        if (!isBase(state)) {
            return null;
        }
        // The client tick spawns mouth-fire particles, and the server tick also pushes the changed
        // light level to all cells.
        return level.isClientSide()
                ? createTickerHelper(type, HeavyBlockEntities.CARBIDE_FORGE,
                        (l, p, s, e) -> CarbideForgeBlockEntity.clientTick(l, p, s, e))
                : createTickerHelper(type, HeavyBlockEntities.CARBIDE_FORGE,
                        (l, p, s, e) -> CarbideForgeBlockEntity.serverTick(l, p, s, e));
    }
}
