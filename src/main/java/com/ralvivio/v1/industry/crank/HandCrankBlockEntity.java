/*
 * Runs a fixed-rate hand crank generator. crank() moves a deadline WINDOW_TICKS ticks past the
 * click. Each server tick offers the entity to GridService and sets the output to JOULES_PER_TICK
 * while the game time is before that deadline, and to zero otherwise.
 */
package com.ralvivio.v1.industry.crank;

import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.industry.energy.GridParticipant;
import com.ralvivio.v1.industry.energy.GridService;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class HandCrankBlockEntity extends BlockEntity implements GridParticipant {

  private long output;
  /** The game tick until which the crank produces; Long.MIN_VALUE = never cranked. */
  private long crankedUntil = Long.MIN_VALUE;

  public HandCrankBlockEntity(BlockPos pos, BlockState state) {
    super(OukaBlockEntities.HAND_CRANK_GENERATOR, pos, state);
  }

  /** A crank impulse: keeps the crank producing for the next WINDOW_TICKS ticks. */
  public void crank(long gameTime) {
    // Example: a click at tick 100 sets the deadline to 106, so ticks 100 to 105 produce. A new
    // click restarts the window from its own tick rather than adding to what is left.
    this.crankedUntil = gameTime + HandCrank.WINDOW_TICKS;
    this.setChanged();
  }

  public boolean cranking(long gameTime) {
    return gameTime < this.crankedUntil;
  }

  @Override
  public BlockPos gridPos() {
    return this.worldPosition;
  }

  @Override
  public long produce() {
    return this.output;
  }

  public static void serverTick(Level level, BlockPos pos, BlockState state, HandCrankBlockEntity be) {
    if (!(level instanceof ServerLevel server)) {
      return;
    }
    GridService.offer(server, be);
    // Before any click, the deadline is Long.MIN_VALUE, so this always yields zero.
    be.output = be.cranking(server.getGameTime()) ? HandCrank.JOULES_PER_TICK : 0L;
  }
}
