/*
 * Passes each server-side empty-hand click to HandCrankBlockEntity with the current game tick and
 * charges the player food exhaustion. A server-only ticker drives the entity between clicks, and
 * the block itself holds no state.
 */
package com.ralvivio.v1.industry.crank;

import com.mojang.serialization.MapCodec;
import com.ralvivio.v1.common.registry.OukaBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/** The hand crank generator: each empty-hand click cranks it for a short window, at a little hunger. */
public class HandCrankBlock extends BaseEntityBlock {

  public HandCrankBlock(BlockBehaviour.Properties properties) {
    super(properties);
  }

  @Override
  public MapCodec<HandCrankBlock> codec() {
    return simpleCodec(HandCrankBlock::new);
  }

  @Override
  public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
    return new HandCrankBlockEntity(pos, state);
  }

  @Override
  public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
    // There is no client ticker, and on the server only the registered hand crank type gets
    // serverTick.
    return level.isClientSide() ? null
        : createTickerHelper(type, OukaBlockEntities.HAND_CRANK_GENERATOR, HandCrankBlockEntity::serverTick);
  }

  @Override
  protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
    // This uses isClientSide instead of a ServerLevel cast because crank needs only the game tick,
    // not the level. Clicks without the entity return SUCCESS without doing anything.
    if (level.isClientSide() || !(level.getBlockEntity(pos) instanceof HandCrankBlockEntity crank)) {
      return InteractionResult.SUCCESS;
    }
    // Only the current game tick is passed, and the entity decides how that click affects its
    // cranking.
    crank.crank(level.getGameTime());
    // The amount comes from HandCrank.EXHAUSTION_PER_CLICK and is charged once for each click that
    // reached the entity.
    player.causeFoodExhaustion(HandCrank.EXHAUSTION_PER_CLICK);
    return InteractionResult.SUCCESS_SERVER;
  }
}
