/*
 * Defines a block with no stored state whose empty-hand use opens a menu tied only to its
 * position.
 */
package com.ralvivio.v1.wonder.workbench;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** The Wonder workbench: right-click opens its menu at this position. It keeps no block entity. */
public class WonderWorkbenchBlock extends Block {

    public WonderWorkbenchBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hitResult) {
        // Only the server-side player opens the menu; on the client the player fails this test and
        // just swings, since SUCCESS is returned on both sides.
        if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.openMenu(new WorkbenchMenuProvider(pos));
        }
        return InteractionResult.SUCCESS;
    }
}
