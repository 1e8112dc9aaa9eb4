/*
 * A six-way directional pump block whose work is done by a block entity ticked on the server. The
 * intake side is fixed at placement from the clicked face. After that, every neighbour change on
 * the server is handed to the block entity, and an empty hand sends the pump's status line.
 */
package com.ralvivio.v1.industry.pipeline;

import com.mojang.serialization.MapCodec;
import com.ralvivio.v1.common.registry.OukaBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/**
 * The cryo fluid pump: its intake faces the block it was placed against (any of six ways) and it
 * drives the pipes on its other sides. A neighbour change drops its cached network; an empty hand
 * shows its status.
 */
public class CryoFluidPumpBlock extends BaseEntityBlock {
    /** The intake side. */
    public static final EnumProperty<Direction> FACING = BlockStateProperties.FACING;

    public CryoFluidPumpBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // North is only the default; placement sets the real intake side.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    public MapCodec<CryoFluidPumpBlock> codec() {
        return simpleCodec(CryoFluidPumpBlock::new);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The opposite of the clicked face points back at the block placed against: set on top of
        // a floor block, the clicked face is up and the intake faces down into that block.
        return defaultBlockState().setValue(FACING, context.getClickedFace().getOpposite());
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CryoFluidPumpBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Runs only on the server; the helper returns a ticker just for the pump's block entity
        // type.
        return level.isClientSide() ? null
                : createTickerHelper(type, OukaBlockEntities.CRYO_FLUID_PUMP, CryoFluidPumpBlockEntity::serverTick);
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighbourBlock, @Nullable Orientation orientation, boolean movedByPiston) {
        // Only the server copy is told. The call carries no detail of which neighbour changed or
        // how, so any change at all reaches the block entity.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof CryoFluidPumpBlockEntity pump) {
            pump.neighbourChanged();
        }
    }

    /** An empty hand shows what the pump is doing. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The status is built only on the server; the client answers SUCCESS at once.
        if (level instanceof ServerLevel server && server.getBlockEntity(pos) instanceof CryoFluidPumpBlockEntity pump) {
            player.sendOverlayMessage(pump.status());
            return InteractionResult.SUCCESS_SERVER;
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // No block model is drawn for this block in any state.
        return RenderShape.INVISIBLE;
    }
}
