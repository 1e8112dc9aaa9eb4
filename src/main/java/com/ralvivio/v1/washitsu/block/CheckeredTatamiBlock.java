/*
 * Defines a floor mat with a horizontal axis that both placement and hand interaction can flip.
 * axisFor lays a new mat across the first checkered neighbour it finds. A sneaking right-click
 * with an empty hand by a player allowed to build swaps the axis of a placed mat on the server and
 * plays a rearrange sound.
 */
package com.ralvivio.v1.washitsu.block;

import com.ralvivio.v1.common.registry.OukaSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** Flat mat with a checkered pattern; neighbouring checkered mats alternate their axis. */
public class CheckeredTatamiBlock extends HorizontalAxisBlock {
    public CheckeredTatamiBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected Direction.Axis axisFor(BlockPlaceContext context) {
        // laid across the first neighbouring checkered mat found; otherwise the default axis
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        // Sides are checked in Direction.Plane.HORIZONTAL order and the first checkered neighbour
        // wins. If two neighbours hold different axes, the result depends on that order, not on
        // where the player clicked.
        for (Direction side : Direction.Plane.HORIZONTAL) {
            BlockState neighbour = level.getBlockState(pos.relative(side));
            if (neighbour.getBlock() instanceof CheckeredTatamiBlock) {
                // Returns other() of the neighbour's axis rather than that axis itself, which is
                // what makes adjacent mats alternate.
                return other(neighbour.getValue(AXIS));
            }
        }
        return super.axisFor(context);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Any held item passes; only an empty hand reaches useWithoutItem.
        return stack.isEmpty() ? InteractionResult.TRY_WITH_EMPTY_HAND : InteractionResult.PASS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // re-arrange the mat by hand: sneak + right-click swaps its axis
        if (!player.isSecondaryUseActive() || !player.mayBuild()) return InteractionResult.PASS;
        // The sneak and build check above runs on both sides. Past it, only the server writes the
        // new state, and the client returns plain SUCCESS without changing anything.
        if (level instanceof ServerLevel serverLevel) {
            // UPDATE_ALL sends the swapped axis to neighbours and clients.
            serverLevel.setBlock(pos, state.setValue(AXIS, other(state.getValue(AXIS))), Block.UPDATE_ALL);
            serverLevel.playSound(null, pos, OukaSounds.TATAMI_REARRANGE, SoundSource.BLOCKS, 0.8F, 1.1F);
            return InteractionResult.SUCCESS_SERVER;
        }
        return InteractionResult.SUCCESS;
    }
}
