/*
 * Defines the block type shared by every cell of a 3×3×3 footprint machine, with PART telling the
 * cells apart and FACING giving the horizontal orientation. The footprint base class builds on the
 * layout, part property, facing accessors and controller factory given here. Only the controller
 * cell gets a server ticker, which forwards to MhdMagmaChannelBlockEntity.serverTick. Opening
 * resolves the controller position with basePos from the clicked cell, then opens that block
 * entity's menu.
 */
package com.ralvivio.v1.industry.thermal;

import com.mojang.serialization.MapCodec;
import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.industry.footprint.FootprintLayout;
import com.ralvivio.v1.industry.footprint.FootprintMachineBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

import org.jspecify.annotations.Nullable;

/**
 * The MHD magma channel — a <b>3 × 3 × 3</b> footprint machine that turns the flow of the lava around it
 * into grid energy.
 *
 * <p>The controller cell holds the block entity, ticks on the server and opens the menu; breaking the
 * machine refunds one item.
 */
public class MhdMagmaChannelBlock extends FootprintMachineBlock {
    public static final EnumProperty<Direction> FACING = HorizontalDirectionalBlock.FACING;
    /** The duct's span in blocks. */
    public static final int SIDE = 3;
    public static final FootprintLayout LAYOUT = new FootprintLayout(SIDE, 3, SIDE);
    /**
     * The range is 0..parts()-1 so that every cell index of LAYOUT is a valid value; changing
     * LAYOUT changes this property's values and therefore the set of block states.
     */
    public static final IntegerProperty PART = IntegerProperty.create("part", 0, LAYOUT.parts() - 1);

    public MhdMagmaChannelBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Default state is facing north at part 0.
        registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(PART, 0));
    }

    @Override
    public MapCodec<MhdMagmaChannelBlock> codec() {
        return simpleCodec(MhdMagmaChannelBlock::new);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        // FACING has to be registered here alongside what the superclass adds, or the
        // setValue(FACING, …) in the constructor would throw for a missing property.
        builder.add(FACING);
    }

    @Override
    protected FootprintLayout layout() {
        return LAYOUT;
    }

    @Override
    protected IntegerProperty partProperty() {
        return PART;
    }

    @Override
    public Direction facingOf(BlockState state) {
        return state.getValue(FACING);
    }

    @Override
    public Direction placementFacing(BlockPlaceContext context) {
        return context.getHorizontalDirection();
    }

    @Override
    protected BlockState withFacing(BlockState state, Direction facing) {
        return state.setValue(FACING, facing);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // Only FACING turns; PART is left as it is.
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // The mirror is turned into a rotation for the current facing: a mirror across the
        // facing's axis becomes a 180° turn, for example north to south, and any other mirror
        // gives no rotation.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    protected @Nullable BlockEntity newController(BlockPos pos, BlockState state) {
        return new MhdMagmaChannelBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Client levels and non-controller cells get no ticker, so each machine ticks once per
        // server tick, from its controller. createTickerHelper also yields null when the type is
        // not MHD_MAGMA_CHANNEL.
        return level.isClientSide() || !isController(state) ? null : createTickerHelper(type,
                OukaBlockEntities.MHD_MAGMA_CHANNEL,
                (tickLevel, tickPos, tickState, blockEntity) ->
                    MhdMagmaChannelBlockEntity.serverTick(tickLevel, tickPos, tickState, blockEntity));
    }

    @Override
    protected InteractionResult openFrom(BlockState state, Level level, BlockPos pos, Player player) {
        // The menu opens only on the server, for a ServerPlayer, and only when the controller
        // position holds a channel block entity.
        if (level instanceof ServerLevel && player instanceof ServerPlayer serverPlayer
                && level.getBlockEntity(basePos(pos, state)) instanceof MhdMagmaChannelBlockEntity channel) {
            serverPlayer.openMenu(channel);
        }
        // SUCCESS_SERVER is returned whether or not a menu was opened.
        return InteractionResult.SUCCESS_SERVER;
    }
}
