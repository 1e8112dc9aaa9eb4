package com.ralvivio.v1.industry.fission;

import com.geckolib.animatable.GeoBlockEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.util.GeckoLibUtil;
import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.common.registry.OukaParticles;
import com.ralvivio.v1.common.registry.OukaSounds;
import com.ralvivio.v1.industry.cryo.CryoCooling;
import com.ralvivio.v1.industry.energy.EnergyFormat;
import com.ralvivio.v1.industry.energy.GridParticipant;
import com.ralvivio.v1.industry.energy.GridService;
import com.ralvivio.v1.industry.machine.ModelSpace;
import com.ralvivio.v1.industry.machine.PartMachineEntity;
import com.ralvivio.v1.industry.transfer.WaterIntake;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.transfer.v1.fluid.FluidVariant;
import net.fabricmc.fabric.api.transfer.v1.item.ContainerStorage;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.storage.base.FilteringStorage;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Fission core block entity: feeds fuel rods from its slots into the
 * {@link FissionCore} simulation, takes piped water as coolant and offers the
 * resulting power to the grid.
 *
 * <p>Server-authoritative: the gauge values (power, temperature, flow, alarm,
 * scram) are carried to the client in the block-entity sync tag; the client only
 * smooths them for the renderer.
 */
public class FissionCoreBlockEntity extends BlockEntity
        implements GridParticipant, GeoBlockEntity, PartMachineEntity {

  /** Fuel rod slots. */
  public static final int FUEL_SLOTS = 4;
  /** Coolant use per tick, mB, shown as full flow. */
  public static final long FULL_FLOW = 1000L;

  /** Resolution of the synced power and flow values. */
  static final int STEPS = 32;

  /** Ticks between alarm klaxons. */
  static final int KLAXON_EVERY = 30;

  private static final String TAG_RODS = "rods";
  private static final String TAG_POWER = "power";
  private static final String TAG_TEMPERATURE = "temperature";
  private static final String TAG_DECAY = "decay_heat";
  private static final String TAG_SCRAMMED = "scrammed";
  private static final String TAG_FUEL = "fuel";
  private static final String TAG_PIPED_COOLANT = "piped_coolant";
  private static final String TAG_SENT_POWER = "shown_power";
  private static final String TAG_SENT_TEMPERATURE = "shown_temperature";
  private static final String TAG_SENT_FLOW = "shown_flow";
  private static final String TAG_SENT_ALARM = "shown_alarm";
  private static final String TAG_SENT_SCRAM = "shown_scram";

  private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

  /** The reactor simulation. */
  private final FissionCore core = new FissionCore();

  /** Fuel rod slots; only fuel rods may be placed. */
  private final SimpleContainer rods = new SimpleContainer(FUEL_SLOTS) {
    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
      return FissionFuel.isFuel(stack);
    }

    @Override
    public void setChanged() {
      // Marks this block entity dirty as well, so any slot change (including the fuel taken by
      // refuel) gets the reactor saved.
      super.setChanged();
      FissionCoreBlockEntity.this.setChanged();
    }
  };

  /**
   * Insert-only view over the rod slots: automation can load rods but never extract them, and the
   * container's filter keeps non-fuel out.
   */
  private final Storage<ItemVariant> fuelPort =
      FilteringStorage.insertOnlyOf(ContainerStorage.of(rods, null));

  /**
   * Coolant intake: accepts up to {@link #demandWater()} and books what it takes
   * as piped coolant.
   */
  private final WaterIntake waterPort = new WaterIntake(
      this::demandWater, milliBuckets -> {
        // Piped water counts both as coolant on hand this tick and as the part that survives into
        // the next tick.
        this.coolantIn += milliBuckets;
        this.pipedCoolant += milliBuckets;
      });

  /** Last published output. */
  private long output;
  /** Coolant water on hand, mB — piped-in plus received. */
  private long coolantIn;
  /** The piped part of {@link #coolantIn} — persisted across restarts. */
  private long pipedCoolant;
  /** mB used this tick. */
  private long coolantUsed;

  private boolean wasScrammed;
  /** Set when removal should not drop the block item. */
  private boolean dropSuppressed;

  // ── Last synced values: a block update is only sent when one of them changes. ──
  private int sentPower = -1;
  /**
   * Starts below any real rounded temperature so the first server tick always sends an update.
   */
  private int sentTemperature = Integer.MIN_VALUE;
  private int sentFlow = -1;
  private boolean sentAlarm;
  private boolean sentScram;

  // ── View data: written on the server, carried in the block-entity tag, smoothed
  //    by the client ticker for the renderer. ──

  /** Power fraction in {@link #STEPS} steps. */
  private int shownPower;
  /** Core temperature rounded to 10 °C → needle. */
  private int shownTemperature = 30;
  /** Coolant flow, 0..{@link #STEPS} → wheel and steam. */
  private int shownFlow;
  private boolean shownAlarm;
  private boolean shownScram;

  // Client-smoothed levels, never persisted. Each carries its previous frame for
  // partialTick interpolation.
  private float glow;
  private float glowBefore;
  /** Rod withdrawal fraction. */
  private float withdrawn;
  private float withdrawnBefore;
  /** Gauge needle, degrees. */
  private float needle = (float) FissionGeometry.NEEDLE_REST;
  private float needleBefore = (float) FissionGeometry.NEEDLE_REST;
  /** Alarm lamp spin, degrees. */
  private float lamp;
  private float lampBefore;
  /** Coolant wheel spin, degrees. */
  private float wheel;
  private float wheelBefore;
  /** Alarm cadence: one klaxon per {@link #KLAXON_EVERY} ticks. */
  private int klaxon;

  public FissionCoreBlockEntity(BlockPos pos, BlockState state) {
    super(OukaBlockEntities.FISSION_CORE, pos, state);
  }

  // ── Inventories ──

  public Storage<ItemVariant> fuelPort() {
    return fuelPort;
  }

  public Storage<FluidVariant> waterPort() {
    return waterPort;
  }

  public SimpleContainer rods() {
    return rods;
  }

  // ── Observers ──

  public FissionCore core() {
    return core;
  }

  /** Last published electrical output. */
  public long output() {
    return output;
  }

  /** Last tick's coolant draw, mB. */
  public long coolantUsed() {
    return coolantUsed;
  }

  /** Total number of fuel rod items loaded in the slots. */
  public int rodsWaiting() {
    int n = 0;
    for (int i = 0; i < FUEL_SLOTS; i++) {
      n += FissionFuel.isFuel(rods.getItem(i)) ? rods.getItem(i).getCount() : 0;
    }
    return n;
  }

  // ── GridParticipant ──

  @Override
  public BlockPos gridPos() {
    return worldPosition;
  }

  @Override
  public long produce() {
    return output;
  }

  /** Coolant water the reactor can still take right now — zero once it holds what the core wants. */
  @Override
  public long demandWater() {
    return Math.max(0L, core.coolantWanted() - coolantIn);
  }

  @Override
  public void receiveWater(long milliBuckets) {
    coolantIn += Math.max(0L, milliBuckets);
  }

  // ── Server work ──

  public static void serverTick(Level level, BlockPos pos, BlockState state, FissionCoreBlockEntity be) {
    if (!(level instanceof ServerLevel server)) {
      return;
    }
    GridService.offer(server, be);

    be.refuel();

    // Request is computed from last tick's output, so the reactor's own share is subtracted out of
    // the grid's produced total.
    long requested = be.request(server);
    be.core.coolingFactor(CryoCooling.factorFor(server, pos));
    FissionCore.Step step = be.core.step(requested, be.coolantIn);
    // Only piped water carries over to the next tick; what the core used comes out of it.
    be.pipedCoolant = Math.min(be.pipedCoolant, be.coolantIn - step.coolantUsed());
    be.coolantIn = be.pipedCoolant;

    be.output = step.output();
    be.coolantUsed = step.coolantUsed();

    // Plays the SCRAM sound only on the transition into scram, not on every scrammed tick.
    if (step.scrammed() && !be.wasScrammed) {
      server.playSound(null, pos, OukaSounds.FISSION_SCRAM, SoundSource.BLOCKS, 1.2f, 1.0f);
    }
    be.wasScrammed = step.scrammed();
    be.setChanged();
    be.sync(server, pos, state, step);
  }

  /**
   * Tops up the core's fuel once it runs below {@link FissionFuel#REFUEL_BELOW} —
   * at most one rod item consumed per tick.
   */
  void refuel() {
    // Refuelling is held back until fuel drops under the threshold, so rods are not consumed while
    // the core still has plenty.
    if (core.fuel() >= FissionFuel.REFUEL_BELOW) {
      return;
    }
    for (int i = 0; i < FUEL_SLOTS; i++) {
      ItemStack rod = rods.getItem(i);
      if (FissionFuel.isFuel(rod)) {
        core.addFuel(FissionFuel.joules(rod));
        // Shrinking the live stack changes the slot in place; the following setChanged call is
        // what marks it for saving.
        rod.shrink(1);
        rods.setChanged();
        return;
      }
    }
  }

  /**
   * Power to ask of the core: what the grid demands plus free storage room, minus
   * what other producers already supply, capped at 100 000 and cut back while the
   * grid wastes power.
   */
  long request(ServerLevel server) {
    GridService.NetworkReport report = GridService.reportAt(server, worldPosition);
    if (report == null) {
      return 0; // not on a grid
    }
    // Clamped at zero so a lower grid total than our own output never turns into negative supply
    // from others.
    long others = Math.max(0, report.produced() - output);
    // Free storage room is capped at 100 000 so a large, empty buffer cannot pull unbounded power.
    long room = Math.max(0, Math.min(report.capacity() - report.stored(), FissionCore.MAX_POWER));
    long want = report.demanded() + room - others;
    if (report.wasted() > 0) {
      // Power is already being wasted — don't ask for more than is used.
      want = Math.min(want, output - report.wasted());
    }
    return Math.clamp(want, 0L, FissionCore.MAX_POWER);
  }

  /** Publish view data when any synced value changed. */
  private void sync(ServerLevel server, BlockPos pos, BlockState state, FissionCore.Step step) {
    // Quantising to STEPS levels keeps small output jitter from sending a block update every tick.
    // Example: 50 000 output maps to round(0.5 * 32) = 16.
    int power = (int) Math.round(step.output() / 100000.0 * STEPS);
    // Rounds to the nearest 10 °C, e.g. 347.6 becomes 350.
    int temperature = (int) Math.round(core.temperature() / 10.0) * 10;
    int flow = (int) Math.min(STEPS, Math.round(step.coolantUsed() / (double) FULL_FLOW * STEPS));
    if (power == sentPower && temperature == sentTemperature && flow == sentFlow
        && step.alarm() == sentAlarm && step.scrammed() == sentScram) {
      return;
    }
    sentPower = power;
    sentTemperature = temperature;
    sentFlow = flow;
    sentAlarm = step.alarm();
    sentScram = step.scrammed();
    // Sending the block update makes the client read getUpdateTag, which carries these same
    // quantised values.
    server.sendBlockUpdated(pos, state, state, Block.UPDATE_CLIENTS);
  }

  // ── Client smoothing, steam and alarm klaxons ──

  public static void clientTick(Level level, BlockPos pos, BlockState state, FissionCoreBlockEntity be) {
    float power = be.shownPower / (float) STEPS;
    be.glowBefore = be.glow;
    be.glow += (power - be.glow) * 0.1f;
    be.withdrawnBefore = be.withdrawn;
    // A SCRAM drops the rods — fast — independent of the power level.
    float target = be.shownScram ? 0f : power;
    float rate = be.shownScram ? 0.25f : FissionGeometry.RODS_MOVE_PER_TICK;
    // Step limited to plus or minus rate, so rod motion is linear rather than eased.
    be.withdrawn += Math.clamp(target - be.withdrawn, -rate, rate);
    be.needleBefore = be.needle;
    be.needle += ((float) FissionGeometry.needleDegrees(be.shownTemperature) - be.needle) * 0.15f;
    be.lampBefore = be.lamp;
    if (be.shownAlarm) {
      be.lamp += (float) FissionGeometry.LAMP_DEGREES_PER_TICK;
      if (be.lamp >= 360f) {
        be.lamp -= 360f;
        // The previous-frame value is wrapped by the same 360 so interpolation does not spin the
        // lamp backwards across the wrap.
        be.lampBefore -= 360f;
      }
    }
    float flow = be.shownFlow / (float) STEPS;
    be.wheelBefore = be.wheel;
    be.wheel += flow * (float) FissionGeometry.WHEEL_DEGREES_PER_TICK;
    if (be.wheel >= 360f) {
      be.wheel -= 360f;
      be.wheelBefore -= 360f;
    }

    Direction facing = state.getValue(FissionCoreBlock.FACING);
    // Steam off the stack while coolant flows, more often the higher the flow.
    if (flow > 0f && level.getRandom().nextFloat() < 0.3f + 0.6f * flow) {
      steam(level, pos, facing, flow);
    }
    if (be.shownAlarm) {
      // Plays on the first alarmed tick and then every KLAXON_EVERY ticks; the counter resets as
      // soon as the alarm clears.
      if (be.klaxon++ % KLAXON_EVERY == 0) {
        klaxon(level, pos, facing);
      }
    } else {
      be.klaxon = 0;
    }
  }

  /** Plays the alarm sound at the lamp. */
  static void klaxon(Level level, BlockPos pos, Direction facing) {
    double[] at = ModelSpace.toWorld(pos, facing,
        FissionGeometry.LAMP_X, FissionGeometry.LAMP_Y, FissionGeometry.LAMP_Z);
    level.playLocalSound(at[0], at[1], at[2],
        OukaSounds.FISSION_ALARM, SoundSource.BLOCKS, 1.0f, 1.0f, false);
  }

  /** One steam puff off the coolant stack's mouth, rising faster with the flow. */
  static void steam(Level level, BlockPos pos, Direction facing, float flow) {
    double[] mouth = ModelSpace.toWorld(pos, facing,
        FissionGeometry.STACK_X, FissionGeometry.STACK_Y, FissionGeometry.STACK_Z);
    double spread = 0.2;
    level.addParticle(OukaParticles.STEAM,
        mouth[0] + (level.getRandom().nextDouble() - 0.5) * spread,
        mouth[1],
        mouth[2] + (level.getRandom().nextDouble() - 0.5) * spread,
        0.0, 0.06 + 0.08 * flow, 0.0);
  }

  // ── Renderer accessors ──

  public float glow(float partialTick) {
    return glowBefore + (glow - glowBefore) * partialTick;
  }

  public float withdrawn(float partialTick) {
    return withdrawnBefore + (withdrawn - withdrawnBefore) * partialTick;
  }

  public float needleAngle(float partialTick) {
    return needleBefore + (needle - needleBefore) * partialTick;
  }

  public float lampAngle(float partialTick) {
    return lampBefore + (lamp - lampBefore) * partialTick;
  }

  public float wheelAngle(float partialTick) {
    return wheelBefore + (wheel - wheelBefore) * partialTick;
  }

  public boolean running() {
    // Client reads the synced view values; the server reads the live simulation.
    return level != null && level.isClientSide() ? shownPower > 0 : output > 0;
  }

  public boolean alarm() {
    return level != null && level.isClientSide() ? shownAlarm : core.scrammed() || core.temperature() >= FissionCore.T_ALARM;
  }

  public boolean scrammed() {
    return level != null && level.isClientSide() ? shownScram : core.scrammed();
  }

  /** Load fraction, 0..1. */
  public float load() {
    return level != null && level.isClientSide()
        ? glow : (float) core.glow();
  }

  /**
   * Loads fuel rods from {@code stack} into the slots. Returns how many were
   * taken — non-fuel input is left untouched.
   */
  public int loadRods(ItemStack stack) {
    if (!FissionFuel.isFuel(stack)) {
      return 0;
    }
    // Adds a copy, then shrinks the caller's stack by the amount accepted, so a full container
    // leaves the input unchanged.
    ItemStack rest = rods.addItem(stack.copy());
    int loaded = stack.getCount() - rest.getCount();
    stack.shrink(loaded);
    return loaded;
  }

  /** Status line, server-side — actual values, not the synced view values. */
  public Component status(ServerLevel server) {
    String state = GridService.reportAt(server, worldPosition) == null ? "ouka.fission.state.unlinked"
        : core.scrammed() ? "ouka.fission.state.scram"
            : core.fuel() <= 0 ? "ouka.fission.state.no_fuel"
                : core.temperature() >= FissionCore.T_ALARM ? "ouka.fission.state.alarm"
                    : output > 0 ? "ouka.fission.state.running" : "ouka.fission.state.idle";
    return Component.translatable("ouka.fission.status",
        Component.translatable(state),
        EnergyFormat.watts(output),
        Math.round(core.temperature()),
        EnergyFormat.joules(core.fuel()),
        rodsWaiting(),
        coolantUsed);
  }

  // ── Block-entity plumbing and multi-block lifecycle ──

  @Override
  public void suppressDrop() {
    dropSuppressed = true;
  }

  @Override
  public void preRemoveSideEffects(BlockPos pos, BlockState state) {
    super.preRemoveSideEffects(pos, state);
    if (level instanceof ServerLevel server) {
      // Drop the block item unless suppressed, plus the loaded rods.
      List<ItemStack> drops = new ArrayList<>();
      // dropSuppressed skips only the block item; loaded rods are always dropped.
      if (!dropSuppressed) {
        drops.add(new ItemStack(getBlockState().getBlock().asItem()));
      }
      drops.addAll(rods.removeAllItems());
      for (ItemStack stack : drops) {
        if (!stack.isEmpty()) {
          Block.popResource(server, pos, stack);
        }
      }
    }
  }

  @Override
  protected void saveAdditional(ValueOutput out) {
    super.saveAdditional(out);
    List<ItemStack> items = new ArrayList<>();
    for (int i = 0; i < FUEL_SLOTS; i++) {
      items.add(rods.getItem(i));
    }
    out.store(TAG_RODS, ItemStack.OPTIONAL_CODEC.listOf(), items);
    out.putLong(TAG_POWER, core.power());
    out.putDouble(TAG_TEMPERATURE, core.temperature());
    out.putDouble(TAG_DECAY, core.decayHeat());
    out.putBoolean(TAG_SCRAMMED, core.scrammed());
    out.putLong(TAG_FUEL, core.fuel());
    // Written only when positive; a missing tag reads back as zero on load.
    if (pipedCoolant > 0) {
      out.putLong(TAG_PIPED_COOLANT, pipedCoolant);
    }
  }

  @Override
  protected void loadAdditional(ValueInput in) {
    super.loadAdditional(in);
    // Missing or short rod lists leave the remaining slots empty.
    List<ItemStack> items = in.read(TAG_RODS, ItemStack.OPTIONAL_CODEC.listOf()).orElse(List.of());
    for (int i = 0; i < FUEL_SLOTS; i++) {
      rods.setItem(i, i < items.size() ? items.get(i) : ItemStack.EMPTY);
    }
    core.restore(
        in.getLongOr(TAG_POWER, 0L),
        in.getDoubleOr(TAG_TEMPERATURE, 30.0),
        in.getDoubleOr(TAG_DECAY, 0.0),
        in.getBooleanOr(TAG_SCRAMMED, false),
        in.getLongOr(TAG_FUEL, 0L));
    // Keeps a reactor that was already scrammed on save from replaying the SCRAM sound on the
    // first tick after load.
    wasScrammed = core.scrammed();
    pipedCoolant = Math.max(0L, in.getLongOr(TAG_PIPED_COOLANT, 0L));
    coolantIn = pipedCoolant;
    // The shown values come from the sync tag on the client and are clamped to the renderer's
    // 0..STEPS range.
    shownPower = Math.clamp(in.getIntOr(TAG_SENT_POWER, shownPower), 0, STEPS);
    shownTemperature = in.getIntOr(TAG_SENT_TEMPERATURE, shownTemperature);
    shownFlow = Math.clamp(in.getIntOr(TAG_SENT_FLOW, shownFlow), 0, STEPS);
    shownAlarm = in.getBooleanOr(TAG_SENT_ALARM, shownAlarm);
    shownScram = in.getBooleanOr(TAG_SENT_SCRAM, shownScram);
  }

  @Override
  public Packet<ClientGamePacketListener> getUpdatePacket() {
    return ClientboundBlockEntityDataPacket.create(this);
  }

  @Override
  public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
    TagValueOutput out = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
    // Power is taken from core.glow here rather than from output, unlike sync, so the two can
    // differ.
    out.putInt(TAG_SENT_POWER, (int) Math.round(core.glow() * STEPS));
    out.putInt(TAG_SENT_TEMPERATURE, (int) Math.round(core.temperature() / 10.0) * 10);
    out.putInt(TAG_SENT_FLOW, (int) Math.min(STEPS, Math.round(coolantUsed / (double) FULL_FLOW * STEPS)));
    // Alarm means scrammed or at 600 °C and above, the same rule as alarm() uses on the server.
    out.putBoolean(TAG_SENT_ALARM, core.scrammed() || core.temperature() >= FissionCore.T_ALARM);
    out.putBoolean(TAG_SENT_SCRAM, core.scrammed());
    return out.buildResult();
  }

  @Override
  public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    // All animation is procedural off the synced view fields.
  }

  @Override
  public AnimatableInstanceCache getAnimatableInstanceCache() {
    return cache;
  }
}
