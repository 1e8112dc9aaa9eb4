/*
 * Runs a flywheel generator that players turn by clicking. Each click reads the current speed,
 * adds an impulse through DynamoCrankTuning.afterClick, and stores that speed together with the
 * click tick. Speed at any later tick is then recomputed from those two values instead of being
 * counted down every tick. Each server tick offers the entity to GridService and sets the output
 * that produce() returns from the current speed. The click speed, click tick and turn count are
 * saved and also sent to clients, so clients can compute the same speed.
 */
package com.ralvivio.v1.industry.crank;

import com.geckolib.animatable.GeoBlockEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.util.GeckoLibUtil;
import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.industry.energy.GridParticipant;
import com.ralvivio.v1.industry.energy.GridService;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class DynamoCrankBlockEntity extends BlockEntity implements GridParticipant, GeoBlockEntity {

  private static final String TAG_SPEED = "speed";
  private static final String TAG_CLICK_TIME = "click_time";
  private static final String TAG_TURNS = "turns";

  /**
   * GeckoLib instance cache that getAnimatableInstanceCache hands out.
   */
  private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
  private int speedAtClick;
  private long clickTime;
  private long turns;
  /**
   * Not saved or synced; serverTick recomputes it from speed on every server tick.
   */
  private long output;

  public DynamoCrankBlockEntity(BlockPos pos, BlockState state) {
    super(OukaBlockEntities.DYNAMO_CRANK, pos, state);
  }

  /** Player click: adds one impulse to the flywheel and restarts its coast from this tick. */
  public void crank(ServerLevel server, long gameTime) {
    // The decayed speed must be read before clickTime is overwritten, because speed() measures
    // decay from the old click. Example: a click from rest gives 300; five ticks later the speed
    // is 200, and the next click gives 500.
    this.speedAtClick = DynamoCrankTuning.afterClick(speed(gameTime));
    this.clickTime = gameTime;
    // Counts clicks for saving and syncing only; speed and output never read it.
    this.turns++;
    this.setChanged();
    // Push the new state to clients right away.
    server.sendBlockUpdated(this.worldPosition, this.getBlockState(), this.getBlockState(), Block.UPDATE_CLIENTS);
  }

  /** Flywheel speed (0–1200) at the given game tick, derived from the last click. */
  public int speed(long gameTime) {
    // Example: speedAtClick 300, clicked 10 ticks ago, gives 300 - 20 × 10 = 100.
    return DynamoCrankTuning.speedAt(this.speedAtClick, this.clickTime, gameTime);
  }

  public int speedAtClick() {
    return this.speedAtClick;
  }

  public long clickTime() {
    return this.clickTime;
  }

  public long turns() {
    return this.turns;
  }

  /**
   * One click from rest coasts for 15 ticks, because 300 / 20 = 15, before this turns false.
   */
  public boolean cranking(long gameTime) {
    return this.speed(gameTime) > 0;
  }

  @Override
  public BlockPos gridPos() {
    return this.worldPosition;
  }

  @Override
  public long produce() {
    return this.output;
  }

  public static void serverTick(Level level, BlockPos pos, BlockState state, DynamoCrankBlockEntity be) {
    if (!(level instanceof ServerLevel server)) {
      return;
    }
    GridService.offer(server, be);
    // Output is linear in speed. Example: speed 300 gives 16000 × 300 / 1200 = 4000 joules per
    // tick, and speed 0 gives 0.
    be.output = DynamoCrankTuning.joulesPerTick(be.speed(server.getGameTime()));
  }

  @Override
  protected void saveAdditional(ValueOutput output) {
    super.saveAdditional(output);
    output.putInt(TAG_SPEED, this.speedAtClick);
    output.putLong(TAG_CLICK_TIME, this.clickTime);
    output.putLong(TAG_TURNS, this.turns);
  }

  @Override
  protected void loadAdditional(ValueInput input) {
    super.loadAdditional(input);
    // Clamp against corrupt or foreign saves.
    this.speedAtClick = Math.clamp(input.getIntOr(TAG_SPEED, 0), 0, DynamoCrankTuning.MAX_SPEED);
    this.clickTime = input.getLongOr(TAG_CLICK_TIME, 0L);
    this.turns = Math.max(0L, input.getLongOr(TAG_TURNS, 0L));
  }

  @Override
  public Packet<ClientGamePacketListener> getUpdatePacket() {
    return ClientboundBlockEntityDataPacket.create(this);
  }

  @Override
  public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
    // Builds the client tag from the same fields saveAdditional writes, so the client speed
    // formula gets the server's click speed and tick.
    return this.saveCustomOnly(registries);
  }

  @Override
  public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    // No animation controllers.
  }

  @Override
  public AnimatableInstanceCache getAnimatableInstanceCache() {
    return this.cache;
  }
}
