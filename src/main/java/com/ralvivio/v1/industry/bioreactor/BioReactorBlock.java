/*
 * Defines the reactor's multi-block block. It hands its layout, part property, placement message
 * keys and base block entity to PartMachineBlock. Only base-state blocks get a ticker, which calls
 * BioReactorBlockEntity's client or server tick. A click on any part is sent to the entity at
 * basePos: using an item feeds it, and using an empty hand collects output or shows status. On the
 * client both interactions return SUCCESS without reading the entity.
 */
package com.ralvivio.v1.industry.bioreactor;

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

/** A 3×3×3 culturing machine. Use an ingredient on it to feed it; use it
 *  empty-handed to collect the output, or to read its status when there is none. */
public class BioReactorBlock extends PartMachineBlock {
    /**
     * Must be declared before PART, because PART's static initialiser reads LAYOUT.parts() to set
     * its upper bound; if the order were swapped, LAYOUT would still be null at that point.
     */
    public static final PartLayout LAYOUT = PartLayout.centred(3, 3, 3);

    /** Which block of the layout this is. */
    public static final IntegerProperty PART = IntegerProperty.create("part", 0, LAYOUT.parts() - 1);

    /**
     * Translation keys returned by placeMessages() for the parent class, one for each placement
     * message it reports.
     */
    private static final PlaceMessages PLACE = new PlaceMessages(
            "ouka.bioreactor.place.height",
            "ouka.bioreactor.place.space",
            "ouka.bioreactor.place.occupied");

    public BioReactorBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<BioReactorBlock> codec() {
        // The codec rebuilds the block from its properties alone, matching the single-argument
        // constructor.
        return simpleCodec(BioReactorBlock::new);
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
        return new BioReactorBlockEntity(pos, state);
    }

    @Override
    protected PlaceMessages placeMessages() {
        return PLACE;
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Non-base parts return null, so only the base entity ever ticks; the side check chooses
        // which static tick method the ticker calls.
        if (!isBase(state)) return null;
        return level.isClientSide()
                ? createTickerHelper(type, OukaBlockEntities.BIOREACTOR, (l, p, s, be) -> BioReactorBlockEntity.clientTick(l, p, s, be))
                : createTickerHelper(type, OukaBlockEntities.BIOREACTOR, (l, p, s, be) -> BioReactorBlockEntity.serverTick(l, p, s, be));
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (level instanceof ServerLevel) {
            // Every part resolves to the base position; if no BioReactorBlockEntity is found
            // there, the call falls through to PASS.
            if (level.getBlockEntity(basePos(pos, state)) instanceof BioReactorBlockEntity vat) {
                int fed = vat.feed(stack);
                // TRY_WITH_EMPTY_HAND lets the game go on to useWithoutItem, so clicking with a
                // non-ingredient still collects output or shows status.
                if (fed == 0) return InteractionResult.TRY_WITH_EMPTY_HAND;
                player.sendOverlayMessage(Component.translatable("ouka.bioreactor.fed", fed));
                return InteractionResult.SUCCESS_SERVER;
            }
        } else {
            // The client answers SUCCESS at once; the feeding itself and its message happen only
            // on the server.
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (level instanceof ServerLevel server) {
            if (level.getBlockEntity(basePos(pos, state)) instanceof BioReactorBlockEntity vat) {
                // Status is shown only when giveOutput handed nothing over, so a click that
                // collects items shows no status text.
                if (!vat.giveOutput(server, player)) {
                    player.sendOverlayMessage(vat.status(server));
                }
                return InteractionResult.SUCCESS_SERVER;
            }
        } else {
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }
}
