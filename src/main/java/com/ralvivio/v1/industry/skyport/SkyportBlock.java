/*
 * A 5 × 5 × 1 multi-part machine block for the logistics skyport. Every part maps back to a base
 * position through basePos, and the SkyportBlockEntity lives there. Ticking, menus, status
 * messages and item loading all go through that base entity. Turning the machine with reverse also
 * re-aims the parked drones of its three bays at the new deck.
 */
package com.ralvivio.v1.industry.skyport;

import com.mojang.serialization.MapCodec;
import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.industry.drone.DroneLedger;
import com.ralvivio.v1.industry.drone.DronePortGeometry;
import com.ralvivio.v1.industry.drone.DroneRouteCardItem;
import com.ralvivio.v1.industry.machine.PartLayout;
import com.ralvivio.v1.industry.machine.PartMachineBlock;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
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
 * 物流机场 block, a part machine. Right-click opens its menu, sneak-click shows
 * its status, and items used on it are loaded into the port.
 */
public class SkyportBlock extends PartMachineBlock {
    /** Centred 5 × 5 × 1 layout. */
    public static final PartLayout LAYOUT = PartLayout.centred(5, 5, 1);

    /** Part index, 0..LAYOUT.parts()-1. */
    public static final IntegerProperty PART = IntegerProperty.create("part", 0, LAYOUT.parts() - 1);

    /**
     * Translation keys for the three placement failures (height, space, occupied), handed to
     * PartMachineBlock through placeMessages().
     */
    private static final PartMachineBlock.PlaceMessages PLACE = new PartMachineBlock.PlaceMessages(
            "ouka.logistics_skyport.place.height",
            "ouka.logistics_skyport.place.space",
            "ouka.logistics_skyport.place.occupied");

    public SkyportBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<SkyportBlock> codec() {
        // The codec rebuilds the block from its properties alone, through the only constructor.
        return simpleCodec(SkyportBlock::new);
    }

    @Override
    public Optional<Component> reverse(ServerLevel level, BlockPos pos, BlockState state) {
        // The base is worked out from the state before the turn. The new facing is then read back
        // from the block at that base.
        BlockPos base = basePos(pos, state);
        Optional<Component> problem = super.reverse(level, pos, state);
        // An empty result means the turn succeeded. If a problem message is present, the drones
        // are left alone and the message is passed back to the caller.
        if (problem.isEmpty()) {
            // Re-aim the drones of all three bays at the turned deck.
            BlockState turned = level.getBlockState(base);
            Direction facing = turned.getValue(FACING);
            // Bays 0 to 2 each get a landing point from the base, the new facing and the bay
            // index. All three share the deck yaw taken from that facing.
            for (int bay = 0; bay < 3; bay++) {
                DroneLedger.get(level)
                        .reorient(level, base, bay, SkyportBlockEntity.landingPoint(base, facing, bay),
                                DronePortGeometry.deckYaw(facing));
            }
        }
        return problem;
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
        return new SkyportBlockEntity(pos, state);
    }

    @Override
    protected PartMachineBlock.PlaceMessages placeMessages() {
        return PLACE;
    }

    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(
            Level level, BlockState state, BlockEntityType<T> type) {
        // Only the base part ticks. Every other part gets no ticker, so each machine ticks once.
        if (!isBase(state)) return null;
        // Ticking runs only on the server. createTickerHelper returns a ticker only when the given
        // type is LOGISTICS_SKYPORT.
        return level.isClientSide()
                ? null
                : createTickerHelper(type, OukaBlockEntities.LOGISTICS_SKYPORT,
                (l, p, s, port) -> SkyportBlockEntity.serverTick(l, p, s, port));
    }

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // The client just reports success. The menu or status is handled on the server.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        // A click on any part is resolved to the base entity. If there is no such entity, or the
        // player is not a ServerPlayer, the result is PASS.
        if (level.getBlockEntity(basePos(pos, state)) instanceof SkyportBlockEntity port
                && player instanceof ServerPlayer sp) {
            // Sneak-click: show the status in the action bar instead of the menu.
            if (player.isSecondaryUseActive()) {
                sp.sendOverlayMessage(port.status());
                return InteractionResult.SUCCESS_SERVER;
            }
            sp.openMenu(port);
            return InteractionResult.SUCCESS_SERVER;
        }
        return InteractionResult.PASS;
    }

    @Override
    protected net.minecraft.world.InteractionResult useItemOn(net.minecraft.world.item.ItemStack stack,
                                                              BlockState state, Level level, BlockPos pos,
                                                              Player player,
                                                              net.minecraft.world.InteractionHand hand,
                                                              net.minecraft.world.phys.BlockHitResult hit) {
        // Route cards are left to the card item itself.
        if (stack.getItem() instanceof com.ralvivio.v1.industry.drone.DroneRouteCardItem) {
            return InteractionResult.PASS;
        }
        // An empty hand falls through to useWithoutItem, which opens the menu.
        if (stack.isEmpty()) return InteractionResult.TRY_WITH_EMPTY_HAND;
        // Anything else is loaded into the port.
        if (level instanceof ServerLevel) {
            if (level.getBlockEntity(basePos(pos, state)) instanceof SkyportBlockEntity port) {
                // A copy is loaded so the held stack stays unchanged until the result is known.
                // The return value is the part the port did not accept.
                net.minecraft.world.item.ItemStack rest = port.load(stack.copy());
                // Equal counts mean nothing was taken. For example, using 16 items with 16 left
                // over shows the status; if 10 are accepted, the 6 left replace the stack in hand.
                if (rest.getCount() == stack.getCount()) {
                    // nothing accepted: show the status instead
                    player.sendOverlayMessage(port.status());
                } else {
                    player.setItemInHand(hand, rest);
                }
                return InteractionResult.SUCCESS_SERVER;
            }
            // PASS is returned when the base holds no skyport entity.
            return InteractionResult.PASS;
        }
        // On the client the use is reported as a success without loading anything.
        return InteractionResult.SUCCESS;
    }
}
