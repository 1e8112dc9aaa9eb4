/*
 * Abstract block shared by all heavy machines, built on PartMachineBlock: a subclass supplies a
 * ProcessSpec, and the footprint layout and the placement failure messages are derived here from
 * that. Interactions and neighbour updates on any part are mapped with basePos to the block entity
 * at the base position. That entity then opens its menu, reports its status or is flagged to
 * re-read redstone.
 */
package com.ralvivio.v1.industry.heavy;

import com.ralvivio.v1.industry.machine.PartLayout;
import com.ralvivio.v1.industry.machine.PartMachineBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/**
 * A heavy machine. The layout comes from the machine's process spec; everything else is
 * delegated to the block entity at the base position.
 */
public abstract class HeavyMachineBlock extends PartMachineBlock {

    /**
     * Translation keys for the three placement failures, shared by every heavy machine and handed
     * to PartMachineBlock through placeMessages.
     */
    private static final PlaceMessages PLACE = new PlaceMessages(
            "ouka.heavy.place.height",
            "ouka.heavy.place.space",
            "ouka.heavy.place.occupied");

    protected HeavyMachineBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    public abstract ProcessSpec spec();

    @Override
    protected final PartLayout layout() {
        // Final, so a subclass can change its footprint only through its ProcessSpec.
        return spec().layout();
    }

    @Override
    protected final PlaceMessages placeMessages() {
        return PLACE;
    }

    /**
     * Processors open their menu unless the player is sneaking; otherwise the machine's status
     * is shown in the overlay.
     */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
            Player player, BlockHitResult hit) {
        // On the client, or for a player that is not a ServerPlayer, this returns SUCCESS without
        // acting, so the hand swings while the server does the work.
        if (!(level instanceof ServerLevel server)
                || !(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResult.SUCCESS;
        }
        BlockPos base = basePos(pos, state);
        // The loaded check comes before the entity lookup, because the base may sit in another
        // chunk. If that chunk is not loaded or holds no heavy machine entity, PASS lets other
        // handling go ahead.
        if (!server.isLoaded(base)
                || !(server.getBlockEntity(base) instanceof HeavyMachineBlockEntity machine)) {
            return InteractionResult.PASS;
        }
        // Sneaking on a processor skips the menu and falls through to the status overlay; other
        // machines always show their status.
        if (machine instanceof HeavyProcessorBlockEntity processor
                && !player.isSecondaryUseActive()) {
            serverPlayer.openMenu(processor);
            return InteractionResult.SUCCESS_SERVER;
        }
        serverPlayer.sendOverlayMessage(machine.status(server));
        return InteractionResult.SUCCESS_SERVER;
    }

    /** Any neighbour change on any part makes the machine re-read its redstone input. */
    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighbor,
            @Nullable Orientation orientation, boolean moved) {
        // The parent's handling runs on both sides, and only the power flag below is server-only.
        super.neighborChanged(state, level, pos, neighbor, orientation, moved);
        if (level.isClientSide()) {
            return;
        }

        BlockPos base = basePos(pos, state);
        if (level.isLoaded(base)
                && level.getBlockEntity(base) instanceof HeavyMachineBlockEntity machine) {
            // This only sets a flag, and the base entity's next server tick does the redstone
            // read, so several neighbour changes in one tick cost one read.
            machine.markPowerDirty();
        }
    }
}
