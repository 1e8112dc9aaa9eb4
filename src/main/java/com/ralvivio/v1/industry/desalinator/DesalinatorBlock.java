/*
 * Each cell of a 3x3x3 machine is told apart by the PART state, and the block entity, ticker and
 * all use actions are tied to the base cell. Clicks on any part are redirected through basePos to
 * the DesalinatorBlockEntity there, so the tank and status are shared by the whole machine. Only
 * the server changes the tank or sends messages; the client returns success without touching it.
 */
package com.ralvivio.v1.industry.desalinator;

import com.mojang.serialization.MapCodec;
import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.industry.machine.PartLayout;
import com.ralvivio.v1.industry.machine.PartMachineBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Items;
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
 * A 3x3x3 multi-part desalinator. Using an empty bucket on it draws water from its tank; using it
 * empty-handed shows its status.
 */
public class DesalinatorBlock extends PartMachineBlock {
    public static final PartLayout LAYOUT = PartLayout.centred(3, 3, 3);

    /**
     * The upper bound comes from LAYOUT.parts(), so a different layout resizes this property
     * without further edits.
     */
    public static final IntegerProperty PART = IntegerProperty.create("part", 0, LAYOUT.parts() - 1);

    public DesalinatorBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<DesalinatorBlock> codec() {
        // Rebuilds the block from its properties through the constructor, as used when the block
        // is serialised.
        return simpleCodec(DesalinatorBlock::new);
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
        return new DesalinatorBlockEntity(pos, state);
    }

    private static final PlaceMessages PLACE = new PlaceMessages(
            "ouka.desalinator.place.height",
            "ouka.desalinator.place.space",
            "ouka.desalinator.place.occupied");

    @Override
    protected PlaceMessages placeMessages() {
        return PLACE;
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                            BlockEntityType<T> type) {
        // Non-base parts get no ticker, so the machine's logic runs once per machine rather than
        // once per cell.
        if (!isBase(state)) return null;
        // createTickerHelper yields a ticker only when the requested type is DESALINATOR; any
        // other entity type gets null.
        return level.isClientSide()
                ? createTickerHelper(type, OukaBlockEntities.DESALINATOR,
                (l, p, s, be) -> DesalinatorBlockEntity.clientTick(l, p, s, be))
                : createTickerHelper(type, OukaBlockEntities.DESALINATOR,
                (l, p, s, be) -> DesalinatorBlockEntity.serverTick(l, p, s, be));
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hit) {
        // Any item other than an empty bucket falls through, letting the game try useWithoutItem
        // instead.
        if (!stack.is(Items.BUCKET)) return InteractionResult.TRY_WITH_EMPTY_HAND;
        if (level instanceof ServerLevel serverLevel) {
            // The bucket is filled only when drawBucket reports success; a missing base entity and
            // an empty tank both end in the tank_empty message.
            if (level.getBlockEntity(basePos(pos, state)) instanceof DesalinatorBlockEntity station
                    && station.drawBucket()) {
                // createFilledResult swaps one empty bucket in the held stack for a water bucket
                // and returns the stack to put in the hand.
                player.setItemInHand(hand, ItemUtils.createFilledResult(stack, player, new ItemStack(Items.WATER_BUCKET)));
                serverLevel.playSound(null, pos, SoundEvents.BUCKET_FILL, SoundSource.BLOCKS, 1.0F, 1.0F);
            } else {
                player.sendOverlayMessage(Component.translatable("ouka.desalinator.tank_empty"));
            }
            return InteractionResult.SUCCESS_SERVER;
        }
        // The client predicts success; the server's result and messages decide what really
        // happened.
        return InteractionResult.SUCCESS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               net.minecraft.world.phys.BlockHitResult hit) {
        if (level instanceof ServerLevel serverLevel) {
            if (level.getBlockEntity(basePos(pos, state)) instanceof DesalinatorBlockEntity station) {
                player.sendOverlayMessage(station.status(serverLevel));
                return InteractionResult.SUCCESS_SERVER;
            }
            // PASS when the base cell holds no desalinator entity, so the click is not consumed.
            return InteractionResult.PASS;
        }
        return InteractionResult.SUCCESS;
    }
}
