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
 * A standalone process block: a part machine whose layout comes from its
 * {@link ProcessSpec}.
 *
 * <p>Using any part of the machine without an item shows the machine's status
 * overlay, and a neighbour change on any part marks the machine's power as
 * dirty.
 */
public abstract class HeavyStandaloneBlock extends PartMachineBlock {
    private static final PlaceMessages PLACE = new PlaceMessages("ouka.heavy.place.height",
            "ouka.heavy.place.space", "ouka.heavy.place.occupied");

    protected HeavyStandaloneBlock(final BlockBehaviour.Properties properties) {
        super(properties);
    }

    /** The process this block builds. */
    public abstract ProcessSpec spec();

    @Override
    protected final PartLayout layout() {
        return this.spec().layout();
    }

    @Override
    protected final PlaceMessages placeMessages() {
        return PLACE;
    }

    @Override
    protected InteractionResult useWithoutItem(final BlockState state, final Level level, final BlockPos pos,
                                               final Player player, final BlockHitResult hitResult) {
        // The client returns success without side effects; the status is built and sent only on
        // the server.
        if (!(level instanceof ServerLevel serverLevel) || !(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResult.SUCCESS;
        }
        // The machine's block entity sits at the base.
        final BlockPos base = this.basePos(pos, state);
        // The base may sit in an unloaded chunk or lack a machine entity, for example mid-break,
        // so both are checked before use.
        if (serverLevel.isLoaded(base) && serverLevel.getBlockEntity(base) instanceof HeavyMachineBlockEntity machine) {
            serverPlayer.sendOverlayMessage(machine.status(serverLevel));
            return InteractionResult.SUCCESS_SERVER;
        }
        // PASS lets other interaction handling proceed when no machine is found.
        return InteractionResult.PASS;
    }

    @Override
    protected void neighborChanged(final BlockState state, final Level level, final BlockPos pos,
                                   final Block neighbourBlock,
                                   final @Nullable Orientation orientation,
                                   final boolean movedByPiston) {
        super.neighborChanged(state, level, pos, neighbourBlock, orientation, movedByPiston);
        // Power state lives on the server, so client neighbour updates are ignored.
        if (level.isClientSide()) {
            return;
        }
        // Any part's neighbour may change the redstone input; tell the machine at the base.
        final BlockPos base = this.basePos(pos, state);
        // The dirty flag is set on the base entity because a single part has no entity to update.
        if (level.isLoaded(base) && level.getBlockEntity(base) instanceof HeavyMachineBlockEntity machine) {
            machine.markPowerDirty();
        }
    }
}
