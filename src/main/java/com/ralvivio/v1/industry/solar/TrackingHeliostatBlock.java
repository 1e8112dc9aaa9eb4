/*
 * Defines the multi-part tracking heliostat block, laid out by `PartLayout.centred(1, 1, 3)`,
 * where the PART property numbers each part. The shared PartMachineBlock logic takes its layout,
 * base entity and placement messages from the hooks here. Only the base part gets a ticker, and
 * only on the client, which drives the mirror's aiming animation. Using any part makes the server
 * tell the player which tower the mirror is linked to.
 */
package com.ralvivio.v1.industry.solar;

import com.mojang.serialization.MapCodec;
import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.industry.machine.PartLayout;
import com.ralvivio.v1.industry.machine.PartMachineBlock;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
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

public class TrackingHeliostatBlock extends PartMachineBlock {

    public static final PartLayout LAYOUT = PartLayout.centred(1, 1, 3);

    /**
     * Runs from 0 to parts() - 1, so each part of the layout has its own value.
     */
    public static final IntegerProperty PART = IntegerProperty.create("part", 0, LAYOUT.parts() - 1);

    /**
     * Translation keys handed to the base class through `placeMessages()`.
     */
    private static final PlaceMessages PLACE = new PlaceMessages(
            "ouka.tracking_heliostat.place.height",
            "ouka.tracking_heliostat.place.space",
            "ouka.tracking_heliostat.place.occupied");

    public TrackingHeliostatBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<TrackingHeliostatBlock> codec() {
        return simpleCodec(TrackingHeliostatBlock::new);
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
        return new TrackingHeliostatBlockEntity(pos, state);
    }

    @Override
    protected PlaceMessages placeMessages() {
        return PLACE;
    }

    /// This block has no front, so the wrench cannot reverse it.
    @Override
    public Optional<Component> reverse(ServerLevel level, BlockPos pos, BlockState state) {
        // Always returns a message and never an empty value.
        return Optional.of(Component.translatable("ouka.wrench.no_front", getName()));
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The server gets no ticker; aiming is worked out only on the client.
        if (!isBase(state) || !level.isClientSide()) return null;
        return createTickerHelper(type, OukaBlockEntities.TRACKING_HELIOSTAT,
                (l, p, s, be) -> TrackingHeliostatBlockEntity.clientTick(l, p, s, be));
    }

    /// Tells the player which tower the mirror is linked to, if any.
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The client only reports success; the message is sent from the server.
        if (!(level instanceof ServerLevel)) return InteractionResult.SUCCESS;
        // A click on any part is routed through `basePos` to the base's block entity.
        if (!(level.getBlockEntity(basePos(pos, state)) instanceof TrackingHeliostatBlockEntity mirror)) {
            return InteractionResult.PASS;
        }
        // Shows the linked tower's coordinates as an overlay, or the unlinked message when there
        // is no tower.
        player.sendOverlayMessage(mirror.tower()
                .map(t -> Component.translatable("ouka.heliostat.linked", t.getX(), t.getY(), t.getZ()))
                .orElse(Component.translatable("ouka.tracking_heliostat.unlinked")));
        return InteractionResult.SUCCESS_SERVER;
    }
}
