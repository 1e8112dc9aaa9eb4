/*
 * Defines the timber mill as a 3×3×2 multipart machine on top of PartMachineBlock by supplying its
 * layout, part property, placement message keys, codec and base block entity. Only the base part
 * gets a ticker, which runs the client or server tick of TimberMillBlockEntity depending on the
 * side. Using any part with an empty hand is routed to the base's block entity, which tries to
 * hand its output to the player and otherwise shows the mill's status as an overlay message.
 */
package com.ralvivio.v1.industry.timber;

import com.mojang.serialization.MapCodec;
import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.industry.machine.PartLayout;
import com.ralvivio.v1.industry.machine.PartMachineBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/**
 * The timber mill: a 3×3×2 multipart machine. Right-click hands out its output, or shows its
 * status when there is nothing to hand out.
 */
public class TimberMillBlock extends PartMachineBlock {
    /** The machine's 3×3×2 part layout. */
    public static final PartLayout LAYOUT = PartLayout.centred(3, 3, 2);

    /** Index of this block within the layout. */
    public static final IntegerProperty PART = IntegerProperty.create("part", 0, LAYOUT.parts() - 1);

    /**
     * Message keys for failed placement, passed in the order the PlaceMessages constructor takes
     * them.
     */
    private static final PlaceMessages PLACE = new PlaceMessages(
            "ouka.timber.place.height", "ouka.timber.place.space", "ouka.timber.place.occupied");

    public TimberMillBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<TimberMillBlock> codec() {
        return simpleCodec(TimberMillBlock::new);
    }

    @Override
    protected PartLayout layout() {
        return LAYOUT;
    }

    @Override
    public IntegerProperty partProperty() {
        return PART;
    }

    @Override
    protected BlockEntity newBaseEntity(BlockPos pos, BlockState state) {
        return new TimberMillBlockEntity(pos, state);
    }

    @Override
    protected PlaceMessages placeMessages() {
        return PLACE;
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(
            Level level, BlockState state, BlockEntityType<T> type) {
        // Other parts get no ticker, so the machine's work is ticked once per tick, from its base.
        if (!isBase(state)) {
            return null;
        }
        // createTickerHelper returns null when the requested type is not TIMBER_MILL, so a
        // mismatched entity is never ticked.
        return level.isClientSide()
                ? createTickerHelper(type, OukaBlockEntities.TIMBER_MILL,
                        (l, p, s, be) -> TimberMillBlockEntity.clientTick(l, p, s, be))
                : createTickerHelper(type, OukaBlockEntities.TIMBER_MILL,
                        (l, p, s, be) -> TimberMillBlockEntity.serverTick(l, p, s, be));
    }

    @Override
    protected InteractionResult useWithoutItem(
            BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The client reports success without acting, and the server does the actual handing out.
        if (!(level instanceof ServerLevel serverLevel)) {
            return InteractionResult.SUCCESS;
        }
        // Every part maps to the base position, so a click anywhere on the machine reaches the one
        // block entity; PASS if it is missing.
        if (!(level.getBlockEntity(basePos(pos, state)) instanceof TimberMillBlockEntity mill)) {
            return InteractionResult.PASS;
        }
        // When giveOutput returns false, the player sees the status instead.
        if (!mill.giveOutput(serverLevel, player)) {
            player.sendOverlayMessage(mill.status(serverLevel));
        }
        return InteractionResult.SUCCESS_SERVER;
    }
}
