package com.ralvivio.v1.industry.heavy.power;

import com.ralvivio.v1.industry.heavy.HeavyMachineBlockEntity;
import com.ralvivio.v1.industry.heavy.ProcessSpec;
import com.ralvivio.v1.industry.machine.PartLayout;
import com.ralvivio.v1.industry.machine.PartMachineBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/**
 * A multiblock power machine built on {@link PartMachineBlock}, laid out by its
 * {@link ProcessSpec}. A part that no longer fits its machine removes itself, and using any
 * part shows the machine's status.
 */
public abstract class PowerMachineBlock extends PartMachineBlock {
    /**
     * One set of placement messages shared by every power machine.
     */
    private static final PlaceMessages PLACE = new PlaceMessages(
            "ouka.heavy.place.height", "ouka.heavy.place.space", "ouka.heavy.place.occupied");

    protected PowerMachineBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /** The process this machine runs. */
    public abstract ProcessSpec spec();

    /** The layout comes from the spec. */
    @Override
    protected final PartLayout layout() {
        return spec().layout();
    }

    @Override
    protected final PlaceMessages placeMessages() {
        return PLACE;
    }

    /** A probe that reads cells of {@code world} as parts of this block. */
    private PartIntegrity.Probe probe(Level world) {
        return new PartIntegrity.Probe() {
            @Override
            public boolean loaded(BlockPos pos) {
                return world.isLoaded(pos);
            }

            @Override
            public boolean isPart(BlockPos pos, Direction facing, int part) {
                BlockState there = world.getBlockState(pos);
                // The block identity check stops a different machine with the same facing and part
                // index from passing.
                return there.getBlock() == PowerMachineBlock.this
                        && there.getValue(FACING) == facing
                        && there.getValue(partProperty()) == part;
            }
        };
    }

    /** Whether this part still fits its machine; see {@link PartIntegrity#intact}. */
    protected final boolean intact(Level level, BlockPos pos, BlockState state) {
        return PartIntegrity.intact(layout(), state.getValue(FACING), state.getValue(partProperty()),
                pos, probe(level));
    }

    /** Remove this part if it no longer fits its machine. */
    protected final void removeIfBroken(Level level, BlockPos pos, BlockState state) {
        if (!intact(level, pos, state)) {
            // Removal runs without block drops or moving flags; neighbours are then notified,
            // which can make adjoining parts check themselves in turn.
            level.removeBlock(pos, false);
        }
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block block,
            @Nullable Orientation orientation, boolean movedByPiston) {
        // Integrity checks and power notices run only on the server, where the world state is
        // authoritative.
        if (level.isClientSide()) {
            return;
        }
        // The part may be removed here; the base is still notified afterwards.
        removeIfBroken(level, pos, state);
        // Let the machine at the base know its power situation may have changed.
        BlockPos base = basePos(pos, state);
        // The isLoaded check avoids loading a chunk just to reach the base entity.
        if (level.isLoaded(base) && level.getBlockEntity(base) instanceof HeavyMachineBlockEntity machine) {
            machine.markPowerDirty();
        }
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // A scheduled tick rechecks integrity too, for parts whose neighbours changed without a
        // notice.
        removeIfBroken(level, pos, state);
    }

    /** See {@link PartIntegrity#whole}. */
    @Override
    public boolean isWhole(BlockGetter level, BlockPos base, Direction facing) {
        // Only a full Level can tell loaded cells apart; any other BlockGetter counts as not
        // whole.
        return level instanceof Level world && PartIntegrity.whole(layout(), facing, base, probe(world));
    }

    /** Using any part acts on the machine at the base. */
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        if (!(level instanceof ServerLevel server) || !(player instanceof ServerPlayer serverPlayer)) {
            // Client side reports success so the hand swings without acting locally.
            return InteractionResult.SUCCESS;
        }
        BlockPos base = basePos(pos, state);
        if (server.isLoaded(base)
                && server.getBlockEntity(base) instanceof HeavyMachineBlockEntity machine) {
            return use(server, serverPlayer, machine, state);
        }
        // PASS lets other handling go on when the base is missing or unloaded.
        return InteractionResult.PASS;
    }

    /** What using the machine does: show its status in the overlay. */
    protected InteractionResult use(ServerLevel level, ServerPlayer player, HeavyMachineBlockEntity machine,
            BlockState state) {
        player.sendOverlayMessage(machine.status(level));
        return InteractionResult.SUCCESS_SERVER;
    }
}
