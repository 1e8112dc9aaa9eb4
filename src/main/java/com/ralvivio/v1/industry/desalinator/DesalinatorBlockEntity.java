package com.ralvivio.v1.industry.desalinator;

import com.geckolib.animatable.GeoBlockEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.util.GeckoLibUtil;
import com.ralvivio.v1.common.component.OukaDataComponents;
import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.gear.DismantleCapture;
import com.ralvivio.v1.industry.energy.GridParticipant;
import com.ralvivio.v1.industry.energy.GridService;
import com.ralvivio.v1.industry.machine.PartMachineEntity;

import net.fabricmc.fabric.api.transfer.v1.fluid.FluidVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.base.SingleVariantStorage;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * One desalinator machine: a grid participant that spends buffered energy
 * through its {@link DesalinatorPump} to draw water from the source blocks
 * below, either into its 16-bucket tank or straight onto the grid.
 *
 * Client-side moving parts: a needle eases with the pump load, a rotor and an
 * impeller spin with it, and loaded machines puff steam from the stack — all
 * driven by the quantised load the synced block-entity data carries.
 */
public class DesalinatorBlockEntity extends BlockEntity
    implements GridParticipant, GeoBlockEntity, PartMachineEntity {

  /** Game ticks between rescans of the water sources below. */
  public static final int SCAN_EVERY = 40;
  /** The tank size in buckets. */
  public static final int TANK_BUCKETS = 16;
  /**
   * Tank capacity in droplets: 16 buckets times 81 000 droplets per bucket gives 1 296 000.
   */
  public static final long TANK = 1296000L;
  /** Droplets per millibucket. */
  public static final long DROPLETS_PER_MB = 81L;
  /** Most millibuckets the pump fills into the tank per tick. */
  public static final long TANK_FILL_PER_TICK = 1000L;

  /**
   * The synced load is quantised so clients are updated only when the model
   * visibly changes.
   */
  static final int LOAD_STEPS = 32;
  private static final String TAG_ENERGY = "energy";
  private static final String TAG_LOAD = "load";
  private static final String TAG_TANK = "tank";
  private static final String TAG_SOURCES = "sources";
  private static final String TAG_SENT = "shown_load";

  /**
   * Cache backing the GeoBlockEntity contract.
   */
  private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
  private final DesalinatorPump pump = new DesalinatorPump();
  /** The water tank; {@code canInsert} stays false — it only fills from the pump. */
  private final SingleVariantStorage<FluidVariant> tank = new SingleVariantStorage<>() {
    @Override
    protected FluidVariant getBlankVariant() {
      return FluidVariant.blank();
    }

    @Override
    protected long getCapacity(FluidVariant variant) {
      return TANK;
    }

    @Override
    protected boolean canInsert(FluidVariant variant) {
      return false;
    }

    @Override
    protected boolean canExtract(FluidVariant variant) {
      // Only water leaves, so the blank variant of an empty tank can never be extracted.
      return variant.isOf(Fluids.WATER);
    }

    @Override
    protected void onFinalCommit() {
      // Runs once per committed outer transaction, so external extraction marks the chunk dirty.
      setChanged();
    }
  };
  /** Water-source count below; rescanned every {@link #SCAN_EVERY} game ticks. */
  private int sources = -1;
  /** Millibuckets the grid took during the previous tick. */
  private long lastToGrid;
  /** Millibuckets the grid has taken so far this tick. */
  private long toGrid;
  /** When set, the broken block drops nothing. */
  private boolean dropSuppressed;
  /** Quantised load last broadcast for client rendering. */
  private int sentLoad = -1;

  // ---- client-side animation state ------------------------------------------
  /** Last synced quantised load: the model eases toward it. */
  private int shownStep;
  /** The load the model parts follow. */
  private float shownLoad;
  /**
   * The previous values let the renderer interpolate between ticks at a partial tick.
   */
  private double rotor, rotorBefore;
  private double impeller, impellerBefore;
  private float needle = (float) DesalinatorGeometry.NEEDLE_REST;
  private float needleBefore = (float) DesalinatorGeometry.NEEDLE_REST;

  public DesalinatorBlockEntity(BlockPos pos, BlockState state) {
    super(OukaBlockEntities.DESALINATOR, pos, state);
  }

  public SingleVariantStorage<FluidVariant> tank() {
    return tank;
  }

  public long tankAmount() {
    return tank.amount;
  }

  /**
   * Hides the unscanned -1 so callers see zero sources.
   */
  public int sources() {
    return Math.max(0, sources);
  }

  public long lastToGrid() {
    return lastToGrid;
  }

  /**
   * Clients only know the eased synced load; the server reads the pump directly.
   */
  public double load() {
    return level != null && level.isClientSide() ? shownLoad : pump.load();
  }

  // ---- GridParticipant --------------------------------------------------------

  @Override
  public BlockPos gridPos() {
    return worldPosition;
  }

  @Override
  public long demand() {
    return pump.demand();
  }

  @Override
  public void receive(long joules) {
    pump.receive(joules);
  }

  @Override
  public long offerWater() {
    return pump.offer(sources());
  }

  @Override
  public void waterTaken(long milliBuckets) {
    pump.taken(milliBuckets);
    // Summed over all grid takes this tick and reported as lastToGrid on the next tick.
    toGrid += milliBuckets;
    if (milliBuckets > 0) setChanged();
  }

  // ---- server tick ----------------------------------------------------------

  public static void serverTick(
      net.minecraft.world.level.Level level,
      BlockPos pos,
      BlockState state,
      DesalinatorBlockEntity be) {
    // Ticks on a client level do nothing here.
    if (!(level instanceof ServerLevel server)) return;

    // The grid offer comes before startTick, so it still quotes against the previous tick's meter.
    GridService.offer(server, be);

    // Keep the last tick's grid extraction for the status readout, then open a fresh tick.
    be.lastToGrid = be.toGrid;
    be.toGrid = 0;
    be.pump.startTick();

    // Adding the packed position spreads rescans of different machines across the 40-tick cycle.
    if (be.sources < 0 || Math.floorMod(server.getGameTime() + pos.asLong(), SCAN_EVERY) == 0) {
      be.sources = countSources(server, pos);
    }

    // Fill the tank with whatever room is left, limited per tick.
    long room = TANK - be.tank.amount;
    // Room is in droplets but the pump works in millibuckets; integer division drops a partial
    // millibucket. With 1000 droplets of room, 12 mB are wanted.
    long wantDroplets = Math.min(room / DROPLETS_PER_MB, TANK_FILL_PER_TICK);
    if (wantDroplets > 0) {
      // The pump shares one per-tick capacity between tank filling and the grid, so the grid's
      // take on this tick reduces what fills here.
      long got = be.pump.fill(wantDroplets, be.sources());
      if (got > 0) {
        be.tank.variant = FluidVariant.of(Fluids.WATER);
        be.tank.amount += got * DROPLETS_PER_MB;
        be.setChanged();
      }
    }

    // Load 0.5 gives step 16 of 32; clients are told only when the step changes.
    int nextStep = (int) Math.round(be.pump.load() * LOAD_STEPS);
    if (nextStep != be.sentLoad) {
      be.sentLoad = nextStep;
      server.sendBlockUpdated(pos, state, state, Block.UPDATE_CLIENTS);
    }
  }

  /** Counts loaded water source blocks in the 5x5x3 column below the base. */
  public static int countSources(ServerLevel level, BlockPos base) {
    // Scans layers 1 to SCAN_DEPTH below the base, radius SCAN_RADIUS around it: 5x5x3 = 75
    // blocks, so at most 75 counted.
    int n = 0;
    BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
    for (int dy = 1; dy <= DesalinatorPump.SCAN_DEPTH; dy++) {
      for (int dx = -DesalinatorPump.SCAN_RADIUS; dx <= DesalinatorPump.SCAN_RADIUS; dx++) {
        for (int dz = -DesalinatorPump.SCAN_RADIUS; dz <= DesalinatorPump.SCAN_RADIUS; dz++) {
          p.set(base.getX() + dx, base.getY() - dy, base.getZ() + dz);
          // Unloaded blocks are skipped rather than loaded, so sources in unloaded chunks count as
          // none.
          if (!level.isLoaded(p)) continue;
          FluidState fs = level.getFluidState(p);
          if (fs.is(FluidTags.WATER) && fs.isSource()) n++;
        }
      }
    }
    return n;
  }

  // ---- client tick: animation easing -----------------------------------------

  public static void clientTick(
      net.minecraft.world.level.Level level,
      BlockPos pos,
      BlockState state,
      DesalinatorBlockEntity be) {
    float target = be.shownStep / (float) LOAD_STEPS;
    // Exponential easing: 15% of the remaining gap per tick, snapping once within 0.001.
    be.shownLoad += (target - be.shownLoad) * 0.15f;
    if (Math.abs(target - be.shownLoad) < 0.001f) be.shownLoad = target;

    be.rotorBefore = be.rotor;
    be.rotor += be.shownLoad * DesalinatorGeometry.ROTOR_DEGREES_PER_TICK;
    be.impellerBefore = be.impeller;
    be.impeller += be.shownLoad * DesalinatorGeometry.IMPELLER_DEGREES_PER_TICK;
    // Both the current and the previous angle are shifted together, so interpolation across the
    // wrap stays continuous.
    if (be.rotor >= 360) {
      be.rotor -= 360;
      be.rotorBefore -= 360;
    }
    if (be.impeller >= 360) {
      be.impeller -= 360;
      be.impellerBefore -= 360;
    }

    be.needleBefore = be.needle;
    // The needle closes 20% of its gap to the load's angle per tick.
    be.needle += ((float) DesalinatorGeometry.needleDegrees(be.shownLoad) - be.needle) * 0.2f;

    // Steam plume: loaded machines puff from the stack; idle ones stay cool.
    // Rate and buoyancy scale with the load.
    if (be.shownLoad > 0.05f
        && level.getRandom().nextFloat() < 0.25f + 0.6f * be.shownLoad) {
      steam(level, pos, state.getValue(DesalinatorBlock.FACING), be.shownLoad);
    }
  }

  /** One puff from just above the stack top, model-space → world. */
  static void steam(net.minecraft.world.level.Level level, BlockPos pos,
      net.minecraft.core.Direction facing, float load) {
    // Model-space stack mouth.
    double[] mouth =
        com.ralvivio.v1.industry.machine.ModelSpace.toWorld(pos, facing, DesalinatorGeometry.STACK_X,
            DesalinatorGeometry.STACK_TOP, DesalinatorGeometry.STACK_Z);
    double spread = 0.18;
    level.addParticle(
        com.ralvivio.v1.common.registry.OukaParticles.STEAM,
        mouth[0] + (level.getRandom().nextDouble() - 0.5) * spread,
        mouth[1],
        mouth[2] + (level.getRandom().nextDouble() - 0.5) * spread,
        0.0,
        0.05 + 0.08 * load,
        0.0);
  }

  // ---- animation sampling ---------------------------------------------------

  /** Rotor angle at a partial tick (degrees). */
  public double rotorAngle(float partialTick) {
    return rotorBefore + (rotor - rotorBefore) * partialTick;
  }

  public double impellerAngle(float partialTick) {
    return impellerBefore + (impeller - impellerBefore) * partialTick;
  }

  /** Needle angle at a partial tick (degrees). */
  public double needleAngle(float partialTick) {
    return needleBefore + (needle - needleBefore) * partialTick;
  }

  // ---- empty-bucket extraction ---------------------------------------------

  /** Draws one vanilla bucket's worth; exact 81 000 droplet accounting. */
  boolean drawBucket() {
    // Succeeds only with a whole bucket in the tank; partial buckets stay.
    if (tank.amount < 81000L) return false;
    tank.amount -= 81000L;
    // An empty tank goes back to blank so the variant never claims water at zero amount.
    if (tank.amount == 0) tank.variant = FluidVariant.blank();
    setChanged();
    return true;
  }

  // ---- status readout ---------------------------------------------------------

  Component status(ServerLevel server) {
    // Order matters: no sources wins over everything, pumping over power, and unpowered means less
    // than one bucket's energy buffered.
    String state =
        sources() == 0
            ? "ouka.desalinator.state.dry"
            : lastToGrid > 0
                ? "ouka.desalinator.state.pumping"
                : pump.energy() < DesalinatorPump.energyFor(1000L)
                    ? "ouka.desalinator.state.unpowered"
                    : "ouka.desalinator.state.idle";
    return Component.translatable(
        "ouka.desalinator.status",
        Component.translatable(state),
        sources(),
        DesalinatorPump.FULL_SOURCES,
        lastToGrid * 20 / 1000,
        tank.amount / 81000L,
        TANK_BUCKETS,
        com.ralvivio.v1.industry.energy.EnergyFormat.joules(pump.energy()));
  }

  // ---- dismantling: pickup carries the water ----------------------------------

  @Override
  public void suppressDrop() {
    dropSuppressed = true;
  }

  @Override
  public void preRemoveSideEffects(BlockPos pos, BlockState state) {
    super.preRemoveSideEffects(pos, state);
    // Dismantling sets dropSuppressed, so this drop only applies to ordinary breaking.
    if (level instanceof ServerLevel server && !dropSuppressed) {
      Block.popResource(
          server,
          pos,
          DismantleCapture.active() ? toItem() : new ItemStack(getBlockState().getBlock().asItem()));
    }
  }

  /** The dismantled desalinator; stored water is an item component. */
  public ItemStack toItem() {
    ItemStack stack = new ItemStack(getBlockState().getBlock().asItem());
    stack.applyComponents(collectComponents());
    return stack;
  }

  @Override
  protected void applyImplicitComponents(DataComponentGetter components) {
    super.applyImplicitComponents(components);
    Long carried = components.get(OukaDataComponents.STORED_WATER);
    if (carried != null) {
      // Item data is clamped into 0..TANK before it touches the tank.
      long amount = Math.clamp(carried, 0, TANK);
      tank.amount = amount;
      tank.variant = amount > 0 ? FluidVariant.of(Fluids.WATER) : FluidVariant.blank();
    }
  }

  @Override
  protected void collectImplicitComponents(DataComponentMap.Builder components) {
    super.collectImplicitComponents(components);
    // Empty tanks leave no component, so empty and fresh items stack alike.
    if (tank.amount > 0) components.set(OukaDataComponents.STORED_WATER, tank.amount);
  }

  @Override
  public void removeComponentsFromTag(ValueOutput output) {
    super.removeComponentsFromTag(output);
    // The tank contents travel as the STORED_WATER component.
    output.discard(TAG_TANK);
  }

  // ---- persistence ----------------------------------------------------------

  @Override
  protected void saveAdditional(ValueOutput output) {
    super.saveAdditional(output);
    output.putLong(TAG_ENERGY, pump.energy());
    output.putDouble(TAG_LOAD, pump.load());
    output.putLong(TAG_TANK, tank.amount);
    // Saves -1 as-is, so an unscanned machine rescans after loading.
    output.putInt(TAG_SOURCES, sources);
  }

  @Override
  protected void loadAdditional(ValueInput input) {
    super.loadAdditional(input);
    pump.restore(input.getLongOr(TAG_ENERGY, 0L), input.getDoubleOr(TAG_LOAD, 0.0));
    long amount = Math.clamp(input.getLongOr(TAG_TANK, 0L), 0L, TANK);
    tank.amount = amount;
    tank.variant = amount > 0 ? FluidVariant.of(Fluids.WATER) : FluidVariant.blank();
    // Load clamps any stored count into -1..1000.
    sources = Math.clamp(input.getIntOr(TAG_SOURCES, -1), -1, 1000);
    // Only the client update tag carries TAG_SENT; on a server save the current value stays.
    shownStep = Math.clamp(input.getIntOr(TAG_SENT, shownStep), 0, LOAD_STEPS);
  }

  @Override
  public Packet<ClientGamePacketListener> getUpdatePacket() {
    return ClientboundBlockEntityDataPacket.create(this);
  }

  @Override
  public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
    TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
    // The update tag sends only the quantised load; tank and energy are not synced to clients.
    output.putInt(TAG_SENT, (int) Math.round(pump.load() * LOAD_STEPS));
    return output.buildResult();
  }

  @Override
  public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    // Animation is client-side eased state (see clientTick).
  }

  @Override
  public AnimatableInstanceCache getAnimatableInstanceCache() {
    return cache;
  }
}
