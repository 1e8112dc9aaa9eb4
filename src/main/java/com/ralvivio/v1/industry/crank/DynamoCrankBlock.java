/*
 * Forwards each server-side empty-hand click to a DynamoCrankBlockEntity together with the current
 * game tick, and charges the clicking player food exhaustion. The entity's server-only ticker does
 * the rest of the work, and the block keeps no state of its own.
 */
package com.ralvivio.v1.industry.crank;

import com.mojang.serialization.MapCodec;
import com.ralvivio.v1.common.registry.OukaBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/** The dynamo crank: each empty-hand click spins its flywheel up, at a little hunger; it coasts down. */
public class DynamoCrankBlock extends BaseEntityBlock {

  public DynamoCrankBlock(BlockBehaviour.Properties properties) {
    super(properties);
  }

  @Override
  public MapCodec<DynamoCrankBlock> codec() {
    return simpleCodec(DynamoCrankBlock::new);
  }

  @Override
  public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
    return new DynamoCrankBlockEntity(pos, state);
  }

  @Override
  public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
    // The crank ticks only on the server, and only for the registered dynamo crank type.
    return level.isClientSide() ? null
        : createTickerHelper(type, OukaBlockEntities.DYNAMO_CRANK, DynamoCrankBlockEntity::serverTick);
  }

  @Override
  protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
    if (!(level instanceof ServerLevel server) || !(level.getBlockEntity(pos) instanceof DynamoCrankBlockEntity crank)) {
      // Client clicks, and positions without the entity, return SUCCESS without cranking anything.
      return InteractionResult.SUCCESS;
    }
    // Passes the level and its current game tick; the entity alone decides what a click does with
    // them.
    crank.crank(server, server.getGameTime());
    // Charged once for every click that reached the entity, including rapid repeats, at the tuning
    // constant's rate.
    player.causeFoodExhaustion(DynamoCrankTuning.EXHAUSTION_PER_CLICK);
    return InteractionResult.SUCCESS_SERVER;
  }

  @Override
  protected RenderShape getRenderShape(BlockState state) {
    // The regular block model is not drawn for any state.
    return RenderShape.INVISIBLE;
  }
}
