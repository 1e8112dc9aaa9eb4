/*
 * Defines the quarry as a multi-part machine block whose part range, output part and base entity
 * all come from the V1 quarry layout. Only the base part is ticked, and a right-click on any part
 * is routed to the base part's QuarryBlockEntity. On the server a click first tries giveOutput,
 * and only when that returns false does it show the quarry's status as an overlay message.
 */
package com.ralvivio.v1.industry.quarry;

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
 * The quarry: a multi-part machine block. Right-clicking the assembly hands over its output, or
 * shows its status when there is nothing to give.
 */
public class QuarryBlock extends PartMachineBlock {

    /** The v1 quarry layout. */
    public static final PartLayout LAYOUT = QuarrySpec.V1.layout();

    /** Part index within the layout; the output part sits at the maximum side and front, bottom layer. */
    public static final IntegerProperty PART = IntegerProperty.create("part", 0, LAYOUT.parts() - 1);
    /**
     * Derived once at class load from LAYOUT, so this index and PART's 0..parts-1 range both
     * follow whatever layout QuarrySpec.V1 supplies.
     */
    public static final int OUTPUT = LAYOUT.part(LAYOUT.sideMax(), LAYOUT.frontMax(), 0);

    private static final PlaceMessages PLACE = new PlaceMessages(
            "ouka.quarry.place.height", "ouka.quarry.place.space", "ouka.quarry.place.occupied");

    public QuarryBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<QuarryBlock> codec() {
        // The codec rebuilds the block through the properties constructor, so it carries no state
        // beyond its properties.
        return simpleCodec(QuarryBlock::new);
    }

    @Override
    protected PartLayout layout() {
        return LAYOUT;
    }

    @Override
    public IntegerProperty partProperty() {
        return PART;
    }

    /**
     * getTicker uses this to check the requested type; createTickerHelper yields no ticker when
     * the two types differ.
     */
    protected BlockEntityType<QuarryBlockEntity> entityType() {
        return OukaBlockEntities.QUARRY;
    }

    @Override
    protected BlockEntity newBaseEntity(BlockPos pos, BlockState state) {
        return new QuarryBlockEntity(pos, state);
    }

    @Override
    protected PlaceMessages placeMessages() {
        return PLACE;
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                            BlockEntityType<T> type) {
        // Non-base parts get no ticker, so the quarry logic runs once per assembly, at the base
        // entity.
        if (!isBase(state)) return null;
        return level.isClientSide()
                ? createTickerHelper(type, entityType(),
                        (l, pos, s, q) -> QuarryBlockEntity.clientTick(l, pos, s, q))
                : createTickerHelper(type, entityType(),
                        (l, pos, s, q) -> QuarryBlockEntity.serverTick(l, pos, s, q));
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        if (level instanceof ServerLevel server) {
            // basePos maps the clicked part to the base, so clicking any part of the assembly
            // reaches the same entity.
            BlockEntity entity = level.getBlockEntity(basePos(pos, state));
            if (entity instanceof QuarryBlockEntity quarry) {
                if (!quarry.giveOutput(server, player)) {
                    player.sendOverlayMessage(quarry.status(server));
                }
                // Reported as handled whether output was handed over or only the status was shown.
                return InteractionResult.SUCCESS_SERVER;
            }
            // With no quarry entity at the base position, the click is passed on.
            return InteractionResult.PASS;
        }
        // The client reports success without acting; the server branch above does the actual work.
        return InteractionResult.SUCCESS;
    }
}
