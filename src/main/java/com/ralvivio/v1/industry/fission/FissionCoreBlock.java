/*
 * Declares the reactor core as a 5×5×5 multi-part block built on PartMachineBlock, which gets its
 * layout, part property, base entity and placement messages from the overrides here. Only the base
 * part gets a ticker, which runs FissionCoreBlockEntity's client or server tick. A click on any
 * part is sent on to the base entity through basePos. A fuel item loads rods there and reports the
 * count, and other clicks show the entity's status in the overlay.
 */
package com.ralvivio.v1.industry.fission;

import com.mojang.serialization.MapCodec;
import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.industry.machine.PartLayout;
import com.ralvivio.v1.industry.machine.PartMachineBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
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
 * The reactor's 5×5×5 core: right-click one with a fuel rod to load the assembly.
 */
public class FissionCoreBlock extends PartMachineBlock {

    public static final PartLayout LAYOUT = PartLayout.centred(5, 5, 5);
    /**
     * Takes values 0 to LAYOUT.parts() - 1, one per part of the layout, so resizing LAYOUT also
     * resizes this property.
     */
    public static final IntegerProperty PART = IntegerProperty.create("part", 0, LAYOUT.parts() - 1);
    /**
     * Three translation keys, handed to the base class through placeMessages().
     */
    private static final PlaceMessages PLACE = new PlaceMessages(
            "ouka.fission.place.height", "ouka.fission.place.space", "ouka.fission.place.occupied");

    public FissionCoreBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<FissionCoreBlock> codec() {
        return simpleCodec(FissionCoreBlock::new);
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
        return new FissionCoreBlockEntity(pos, state);
    }

    @Override
    protected PlaceMessages placeMessages() {
        return PLACE;
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Non-base parts get no ticker, so the assembly is simulated once per tick through its
        // base entity rather than once for each of its blocks.
        if (!isBase(state)) {
            return null;
        }
        // createTickerHelper returns null unless the requested type is FISSION_CORE, so a
        // mismatched entity type gets no ticker.
        return level.isClientSide()
                ? createTickerHelper(type, OukaBlockEntities.FISSION_CORE, (lv, p, s, be) -> FissionCoreBlockEntity.clientTick(lv, p, s, be))
                : createTickerHelper(type, OukaBlockEntities.FISSION_CORE, (lv, p, s, be) -> FissionCoreBlockEntity.serverTick(lv, p, s, be));
    }

    /** Rods slot into the core anywhere over the assembly, not only at the base. */
    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        // Non-fuel stacks fall through to useWithoutItem, so clicking with any other item shows
        // the status instead.
        if (!FissionFuel.isFuel(stack)) {
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        // The client only reports success, and loading happens on the server alone.
        if (!(level instanceof ServerLevel)) {
            return InteractionResult.SUCCESS;
        }
        // basePos maps the clicked part to the base, and if no FissionCoreBlockEntity is there the
        // click passes.
        if (!(level.getBlockEntity(basePos(pos, state)) instanceof FissionCoreBlockEntity fission)) {
            return InteractionResult.PASS;
        }
        // A positive count shows how many rods were taken and how many are waiting, and zero shows
        // the full message.
        int with = fission.loadRods(stack);
        player.sendOverlayMessage(with > 0
                ? Component.translatable("ouka.fission.loaded", with, fission.rodsWaiting())
                : Component.translatable("ouka.fission.full"));
        return InteractionResult.SUCCESS_SERVER;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
            Player player, BlockHitResult hit) {
        if (!(level instanceof ServerLevel server)) {
            return InteractionResult.SUCCESS;
        }
        if (!(level.getBlockEntity(basePos(pos, state)) instanceof FissionCoreBlockEntity fission)) {
            return InteractionResult.PASS;
        }
        // The status text is built by the base entity from the server level.
        player.sendOverlayMessage(fission.status(server));
        return InteractionResult.SUCCESS_SERVER;
    }
}
