/*
 * Runs a powered tree-felling machine. On the server, serverTick offers the mill to the energy
 * grid and, while idle, scans a box around it for logs standing on dirt. A found tree goes to a
 * FellingJob, which work() advances one block at a time, putting planks and leaf drops into a
 * nine-slot output. When the job has no target left, finish() plants saplings from the output on
 * the trunk's lowest positions and the mill goes back to searching. The current target, running
 * flag and overclock state reach the client through getUpdateTag, and clientTick turns them into
 * saw and drum spin, sawdust and turret aim.
 */
package com.ralvivio.v1.industry.timber;

import com.geckolib.animatable.GeoBlockEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.util.GeckoLibUtil;
import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.common.registry.OukaParticles;
import com.ralvivio.v1.common.registry.OukaSounds;
import com.ralvivio.v1.industry.energy.EnergyFormat;
import com.ralvivio.v1.industry.energy.GridParticipant;
import com.ralvivio.v1.industry.energy.GridService;
import com.ralvivio.v1.industry.machine.MachineCore;
import com.ralvivio.v1.industry.machine.ModelSpace;
import com.ralvivio.v1.industry.machine.Overclock;
import com.ralvivio.v1.industry.machine.PartMachineEntity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import net.fabricmc.fabric.api.transfer.v1.item.ContainerStorage;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.storage.base.FilteringStorage;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.ProblemReporter;
import net.minecraft.util.RandomSource;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

// Timber Mill — an autonomous tree farm. It finds trees near itself, fells them log by log
// and leaf by leaf while powered, and collects planks and saplings in its output.
public class TimberMillBlockEntity extends BlockEntity
    implements GridParticipant, GeoBlockEntity, PartMachineEntity, Overclock.Holder {

  /**
   * Output slot count; replant and loadAdditional loop over exactly this many slots.
   */
  public static final int SLOTS = 9;
  /**
   * Base draw handed to MachineCore and to overclock.draw(), which sets the per-tick amount that
   * the powered check in work() compares against.
   */
  public static final long DRAW = 3_000L;     // J/t while the saw is busy
  /**
   * Horizontal scan reach; dx and dz each run from -8 to 8, a 17 by 17 footprint centred on the
   * mill.
   */
  public static final int RADIUS = 8;
  /**
   * With ABOVE, the vertical band runs from 2 below to 4 above the mill, seven layers, so one scan
   * tests 17 × 17 × 7 = 2023 positions.
   */
  public static final int BELOW = 2;
  public static final int ABOVE = 4;
  /**
   * Ticks between tree searches while idle, two seconds at 20 ticks per second.
   */
  public static final int SCAN_EVERY = 40;

  /**
   * NBT keys; running and target are written only by getUpdateTag, while the rest go to saved
   * data.
   */
  private static final String TAG_OUTPUT = "output";
  private static final String TAG_ENERGY = "energy";
  private static final String TAG_TREE = "tree";
  private static final String TAG_STUMPS = "stumps";
  private static final String TAG_NEXT = "next";
  private static final String TAG_PROGRESS = "progress";
  private static final String TAG_TARGET = "target";
  private static final String TAG_RUNNING = "running";

  // Crafting result of a single log, cached per log item.
  private static final Map<Item, ItemStack> PLANKS = new HashMap<>();

  /**
   * GeckoLib cache required by GeoBlockEntity; registerControllers adds no controllers.
   */
  private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
  /**
   * Holds stored energy and the per-tick draw; demand, receive, work and idle all delegate to it.
   */
  private final MachineCore core = new MachineCore(DRAW);
  private final Overclock overclock = new Overclock();
  /**
   * Forwards setChanged to the block entity, so any inventory edit, including one made through
   * outputPort, marks the mill dirty for saving.
   */
  private final SimpleContainer output = new SimpleContainer(SLOTS) {
    @Override
    public void setChanged() {
      super.setChanged();
      TimberMillBlockEntity.this.setChanged();
    }
  };
  /**
   * Fabric transfer view of the output that only allows extraction, so outside callers can pull
   * products but not insert; the null side gives the same view on every face.
   */
  private final Storage<ItemVariant> outputPort =
      FilteringStorage.extractOnlyOf(ContainerStorage.of(output, null));

  /**
   * Active felling job, or null while searching; serverTick, target() and status all treat null as
   * the idle state.
   */
  private FellingJob job;
  /**
   * Tree being felled, kept beside the job because saveAdditional writes out its leaf and log
   * lists.
   */
  private TreeScan.Tree tree;
  /**
   * Lowest log positions of the current tree, replanted by finish() once felling ends.
   */
  private final List<BlockPos> stumps = new ArrayList<>();
  /**
   * Item of the log the scan started from, used by replant to prefer the matching sapling; null if
   * none is known or the saved id no longer resolves.
   */
  private Item woodForSapling = null;

  // Server state, what was last sent to the client, and what the client last received.
  private boolean running;
  /**
   * Set by suppressDrop so that preRemoveSideEffects skips the mill item but still drops the
   * output.
   */
  private boolean dropSuppressed;
  /**
   * Server side: the last target and flag sent, which sync compares to avoid redundant block
   * updates.
   */
  private BlockPos sentTarget = null;
  private boolean sentRunning;
  /**
   * Client side: the target and flag read from the latest update tag in loadAdditional.
   */
  private BlockPos shownTarget = null;
  private boolean shownRunning;

  // Client-only continuous spin in degrees.
  private double saw, sawBefore, drum, drumBefore;
  // Client-only turret yaw in degrees, in the mill's own frame.
  private float turret, turretBefore;

  public TimberMillBlockEntity(BlockPos pos, BlockState state) {
    super(OukaBlockEntities.TIMBER_MILL, pos, state);
  }

  /** The output inventory, extraction only. */
  public Storage<ItemVariant> outputPort() {
    return outputPort;
  }

  public SimpleContainer output() {
    return output;
  }

  public boolean running() {
    // On the client this comes from the synced flag.
    return level != null && level.isClientSide() ? shownRunning : running;
  }

  /** The block being cut right now, for the saw to track. */
  public Optional<BlockPos> target() {
    // The client has no job, so it reports the synced position instead.
    if (level != null && level.isClientSide()) return Optional.ofNullable(shownTarget);
    // job.target() gives x, y, z as an int array, or null once nothing is left to cut.
    int[] t = job == null ? null : job.target();
    return t == null
        ? Optional.empty()
        : Optional.of(new BlockPos(t[0], t[1], t[2]));
  }

  /** Fraction of the current tree felled, 0..1. */
  public Optional<Double> felling() {
    // Empty while searching; the same value drives the status percentage.
    return job == null ? Optional.empty() : Optional.of(job.progress());
  }

  private Direction facing() {
    return getBlockState().getValue(TimberMillBlock.FACING);
  }

  @Override
  public BlockPos gridPos() {
    return worldPosition;
  }

  @Override
  public long demand() {
    return core.demand();
  }

  @Override
  public void receive(long joules) {
    core.receive(joules);
  }

  public static void serverTick(Level level, BlockPos pos, BlockState state, TimberMillBlockEntity be) {
    // Energy, scanning and felling run only on the server; the client side runs clientTick.
    if (!(level instanceof ServerLevel server)) return;
    // The mill is offered to the grid every tick, before any work step, whether or not it is busy.
    GridService.offer(server, be);

    // Look for a tree every SCAN_EVERY ticks while idle. The position offset staggers
    // neighbouring mills across the interval.
    if (be.job == null && Math.floorMod(server.getGameTime() + pos.asLong(), SCAN_EVERY) == 0) {
      // For example, at game time 1000 a mill whose position packs to 20 scans because (1000 + 20)
      // mod 40 is 0; floorMod keeps the result non-negative for negative packed positions.
      be.scan(server);
    }

    // True once any step this tick did work; it becomes the running flag that is synced to the
    // client.
    boolean any = false;
    // One work step per overclock step; stop as soon as a step does no work.
    for (int n = be.overclock.steps(); n > 0; n--) {
      // No job to advance: idle the core unless an earlier step already worked, then stop.
      if (be.job == null) {
        if (!any) be.core.idle();
        break;
      }
      be.running = false;                    // work() sets it per step; idle steps clear it
      be.work(server);
      // A step that was unpowered, blocked by a full output, skipped or finished leaves running
      // false, so the remaining overclock steps are not spent.
      if (!be.running) break;
      any = true;
    }
    // For example, with three steps where the first two cut and the third finds the output full,
    // any is true and the mill still shows as running.
    be.running = any;
    // Runs after running is final, so the client sees this tick's result.
    be.sync(server, pos, state);
  }

  @Override public Overclock overclock() { return overclock; }

  @Override public long baseDraw() { return DRAW; }

  @Override
  public void overclockChanged() {
    // Recomputes the draw from the new overclock, so the next powered check in work() uses it.
    core.setDrawPerTick(overclock.draw(DRAW));
    setChanged();
    // Push the new overclock state to the client.
    if (level instanceof ServerLevel server)
      server.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
  }

  private void work(ServerLevel server) {
    int[] t = job.target();
    if (t == null) {
      // Tree felled: replant the stumps and go back to searching.
      finish(server);
      core.idle();
      return;
    }
    BlockPos target = new BlockPos(t[0], t[1], t[2]);
    // Whether the target is a leaf; this picks the block check, the yield and the room rule below.
    boolean leaf = job.onLeaves();

    // An unloaded or frozen target ends the whole job instead of waiting; abandon clears the
    // stumps, so nothing is replanted, and a later scan starts over.
    if (!server.isLoaded(target) || !server.shouldTickBlocksAt(target)) {
      abandon();                              // target not loaded or not ticking: drop the job
      core.idle();
      return;
    }

    BlockState blockState = server.getBlockState(target);
    // Leaves must still be natural and logs must still be logs; anything else, such as a block a
    // player broke, is skipped at no energy cost.
    if (leaf ? !TimberMillBlockEntity.isNaturalLeaves(blockState) : !blockState.is(BlockTags.LOGS)) {
      job.skip();                             // the block changed since the scan; skip it
      core.idle();
      return;
    }

    // Needs enough stored energy for one tick's draw, e.g. 3000 J at the base rate.
    boolean powered = core.stored() >= core.drawPerTick();
    // Logs yield computed planks; leaf drops are only rolled after the cut.
    List<ItemStack> yield = leaf ? List.of() : List.of(planks(server, blockState.getBlock().asItem()));
    boolean room = leaf
        ? hasEmptySlot(output)               // leaf drops are only known once cut
        : fits(output, yield.getFirst());
    // The job is told whether it has power and room; a non-null Cut means the current block is
    // ready to be removed this tick.
    FellingJob.Cut cut = job.tick(powered, room);
    // Energy is spent and running set only when both hold, so a blocked saw reports as waiting.
    if (powered && room) {
      core.work();
      running = true;
    } else {
      core.idle();
    }
    if (cut == null) return;

    // Leaves drop per their loot table; logs yield planks.
    List<ItemStack> drops = leaf
        ? Block.getDrops(blockState, server, target, server.getBlockEntity(target), null, ItemStack.EMPTY)
        : yield;
    // Passes false so the block drops nothing itself, since the drops were gathered above.
    server.destroyBlock(target, false);
    for (ItemStack stack : drops) {
      // addItem gets a copy so the source stack is left untouched; it returns the part that did
      // not fit.
      ItemStack rest = output.addItem(stack.copy());
      if (!rest.isEmpty()) {
        // What does not fit is dropped above the mill.
        Block.popResource(server, worldPosition.above(2), rest);
      }
    }
    // Job position and output both changed, so the mill is marked dirty.
    setChanged();
    // Plays once, on the cut that completes the job; the next step finds no target and calls
    // finish.
    if (job.done()) fellSound(server, worldPosition);
  }

  static void fellSound(ServerLevel server, BlockPos pos) {
    // With a null player, every nearby player hears the sound.
    server.playSound(
        null, pos, OukaSounds.TIMBER_FELL, SoundSource.BLOCKS, 1f, 1f);
  }

  private void finish(ServerLevel server) {
    // Replanting must happen before abandon clears stumps and woodForSapling, which replant reads.
    for (BlockPos stump : stumps) replant(server, stump);
    abandon();
  }

  private void abandon() {
    // Resets all per-tree state; reached from finish and when the target becomes unloaded.
    job = null;
    tree = null;
    stumps.clear();
    woodForSapling = null;
    setChanged();
  }

  // Plants a sapling from the output on an emptied stump, preferring the felled wood's own kind.
  private void replant(ServerLevel server, BlockPos stump) {
    // Only loaded, empty stumps are planted; a spot that has regrown or been built on is left
    // alone.
    if (!server.isLoaded(stump) || !server.getBlockState(stump).isAir()) return;
    int best = -1;
    // E.g. an oak log wants the oak sapling; with no wood or no matching name, any sapling will
    // do.
    Item want = woodForSapling == null ? null : saplingFor(woodForSapling);
    for (int i = 0; i < SLOTS; i++) {
      ItemStack stack = output.getItem(i);
      // Only block items tagged as saplings can be placed, so other outputs are passed over.
      if (stack.isEmpty() || !stack.is(ItemTags.SAPLINGS) || !(stack.getItem() instanceof BlockItem)) {
        continue;
      }
      // An exact match wins at once; otherwise the first sapling slot found is kept.
      if (want != null && stack.is(want)) {
        best = i;
        break;
      }
      if (best < 0) best = i;               // any sapling is better than a bare stump
    }
    if (best < 0) return;

    ItemStack sapling = output.getItem(best);
    BlockState plant = ((BlockItem) sapling.getItem()).getBlock().defaultBlockState();
    // Only the chosen sapling is checked; if it cannot survive, no other is tried and the stump
    // stays bare.
    if (plant.canSurvive(server, stump)) {
      server.setBlock(stump, plant, Block.UPDATE_ALL);
      // Shrinks the stack inside the container directly, then output.setChanged marks the mill
      // dirty.
      sapling.shrink(1);
      output.setChanged();
    }
    // A sapling that cannot survive here stays in the output.
  }

  // Guesses the sapling from the log's id: <wood>_sapling, then <wood>_propagule.
  static Item saplingFor(Item log) {
    // The namespace is kept, so modded logs look up saplings in their own namespace.
    Identifier id = BuiltInRegistries.ITEM.getKey(log);
    // E.g. stripped_spruce_wood becomes spruce and oak_log becomes oak.
    String wood = id.getPath().replace("stripped_", "").replace("_log", "").replace("_wood", "");
    // Vanilla mangrove_log has no mangrove_sapling, so the second name finds mangrove_propagule.
    for (String name : new String[] {wood + "_sapling", wood + "_propagule"}) {
      Optional<Item> item = BuiltInRegistries.ITEM.getOptional(
          Identifier.fromNamespaceAndPath(id.getNamespace(), name));
      if (item.isPresent()) return item.get();
    }
    return null;
  }

  void scan(ServerLevel server) {
    BlockPos base = worldPosition;
    List<BlockPos> candidates = new ArrayList<>();
    // Checks every position in the box, collecting loaded, ticking logs that rest on dirt.
    for (int dx = -RADIUS; dx <= RADIUS; dx++) {
      for (int dz = -RADIUS; dz <= RADIUS; dz++) {
        for (int dy = -BELOW; dy <= ABOVE; dy++) {
          BlockPos p = base.offset(dx, dy, dz);
          if (!server.isLoaded(p)) continue;
          if (!server.shouldTickBlocksAt(p)) continue;   // never tear down a frozen forest
          if (!server.getBlockState(p).is(BlockTags.LOGS)) continue;
          // Only logs standing on dirt count as stumps.
          if (!server.getBlockState(p.below()).is(BlockTags.DIRT)) continue;
          candidates.add(p);
        }
      }
    }
    // Sorts nearest first by squared distance, then by BlockPos's own ordering, so equal distances
    // always resolve the same way.
    candidates.sort(Comparator.comparingDouble((BlockPos p) -> p.distSqr(base)).thenComparing(p -> p));

    // Gives TreeScan block queries on this level by plain coordinates.
    TreeScan.World world = new TreeScan.World() {
      @Override
      public boolean isLog(int x, int y, int z) {
        BlockPos p = new BlockPos(x, y, z);
        return server.isLoaded(p) && server.getBlockState(p).is(BlockTags.LOGS);
      }

      @Override
      public boolean isNaturalLeaves(int x, int y, int z) {
        BlockPos p = new BlockPos(x, y, z);
        return server.isLoaded(p) && TimberMillBlockEntity.isNaturalLeaves(server.getBlockState(p));
      }

      @Override
      public int leafDistance(int x, int y, int z) {
        // Leaf decay distance from the block state; a block without that property reports 7, the
        // property's largest value.
        BlockState leaf = server.getBlockState(new BlockPos(x, y, z));
        return leaf.hasProperty(LeavesBlock.DISTANCE)
            ? leaf.getValue(LeavesBlock.DISTANCE)
            : 7;
      }
    };
    // The first candidate that TreeScan accepts starts a job; the rest wait for a later scan.
    for (BlockPos stump : candidates) {
      TreeScan.Tree found = TreeScan.scan(world, stump.getX(), stump.getY(), stump.getZ());
      if (found != null) {
        // The trunk's item is kept to pick the matching sapling when replanting.
        start(found, server.getBlockState(stump).getBlock().asItem());
        return;
      }
    }
  }

  private void start(TreeScan.Tree found, Item wood) {
    tree = found;
    job = new FellingJob(found);
    woodForSapling = wood;
    stumps.clear();
    // Stumps are all logs at the tree's lowest y; e.g. a 2 by 2 trunk gives four stumps, a single
    // trunk one.
    int low = Integer.MAX_VALUE;
    for (int[] p : found.logs()) low = Math.min(low, p[1]);
    for (int[] p : found.logs()) if (p[1] == low) stumps.add(new BlockPos(p[0], p[1], p[2]));
    setChanged();
  }

  /**
   * Also used by work() to recheck a leaf before cutting it; states without the persistent
   * property never count as natural.
   */
  static boolean isNaturalLeaves(BlockState state) {
    // Persistent (player-placed) leaves are left alone.
    return state.getBlock() instanceof LeavesBlock
        && state.hasProperty(LeavesBlock.PERSISTENT)
        && !state.getValue(LeavesBlock.PERSISTENT);
  }

  static ItemStack planks(ServerLevel server, Item log) {
    // The cache is shared across mills and levels and also stores the empty result for logs that
    // have no one-slot recipe.
    ItemStack made = PLANKS.computeIfAbsent(log, item -> {
      // Uses a 1 by 1 crafting grid holding one log and takes the result of the matching crafting
      // recipe.
      CraftingInput input = CraftingInput.of(1, 1, List.of(new ItemStack(item)));
      return server.recipeAccess()
          .getRecipeFor(RecipeType.CRAFTING, input, server)
          .map(holder -> holder.value().assemble(input))
          .filter(stack -> !stack.isEmpty())
          .orElse(ItemStack.EMPTY);
    });
    // With no recipe, the log itself is the yield.
    if (made.isEmpty()) return new ItemStack(log);
    // The mill yields half again the recipe's count.
    return made.copyWithCount(Math.max(1, made.getCount() * 6 / 4));
  }

  /**
   * Leaves need a whole empty slot because their drops are not known in advance; partly filled
   * slots don't count.
   */
  static boolean hasEmptySlot(SimpleContainer container) {
    for (int i = 0; i < container.getContainerSize(); i++) {
      if (container.getItem(i).isEmpty()) return true;
    }
    return false;
  }

  static boolean fits(SimpleContainer container, ItemStack stack) {
    // A full output buffer parks the saw.
    return container.canAddItem(stack);
  }

  private void sync(ServerLevel server, BlockPos pos, BlockState state) {
    BlockPos target = target().orElse(null);
    // Nothing changed since the last send, so an idle or steady mill sends no packets.
    if (Objects.equals(target, sentTarget) && running == sentRunning) return;
    sentTarget = target;
    sentRunning = running;
    // Target and running state reach the client through getUpdateTag on a block update.
    server.sendBlockUpdated(pos, state, state, Block.UPDATE_CLIENTS);
  }

  public static void clientTick(Level level, BlockPos pos, BlockState state, TimberMillBlockEntity be) {
    // Previous angles are stored before advancing, so render interpolation covers exactly this
    // tick.
    be.sawBefore = be.saw;
    be.drumBefore = be.drum;
    if (be.shownRunning) {
      // Spin scales with overclock speed, e.g. 40 degrees per tick at speed 1.
      be.saw += TimberMillGeometry.SAW_DEGREES_PER_TICK * be.overclock.speed();
      be.drum += TimberMillGeometry.DRUM_DEGREES_PER_TICK * be.overclock.speed();
      // Both values are wrapped together so their difference is kept: 340 and 380 become -20 and
      // 20, and interpolation never swings back through a full turn.
      if (be.saw >= 360) {
        be.saw -= 360;
        be.sawBefore -= 360;
      }
      if (be.drum >= 360) {
        be.drum -= 360;
        be.drumBefore -= 360;
      }
      // Sawdust on 80% of running ticks.
      if (level.getRandom().nextFloat() < 0.8f) {
        sawdust(level, pos, state.getValue(TimberMillBlock.FACING));
      }
    }
    // Turn the turret toward its aim by at most 9° per tick.
    be.turretBefore = be.turret;
    float want = be.turretAim(pos, state.getValue(TimberMillBlock.FACING));
    // Maps the difference into -180 to 180; e.g. want 10 with turret 350 gives ((10 - 350) % 360 +
    // 540) % 360 - 180 = 20, and the clamp below limits this tick to 9.
    float delta = ((want - be.turret) % 360 + 540) % 360 - 180;  // shortest way round
    be.turret += Math.clamp(delta, -9f, 9f);
  }

  /** Yaw, in the mill's own frame, that points the lens at the shown target. */
  float turretAim(BlockPos pos, Direction facing) {
    if (shownTarget == null) return 180f;                 // no target: default yaw
    // Lens position in world coordinates; only x and z are used, so height does not affect the
    // yaw.
    double[] lens = ModelSpace.toWorld(pos, facing,
        TimberMillGeometry.TURRET_X, TimberMillGeometry.LENS_Y,
        TimberMillGeometry.TURRET_Z);
    double wx = shownTarget.getX() + 0.5 - lens[0];
    double wz = shownTarget.getZ() + 0.5 - lens[2];
    // Turns world offsets into the mill's frame; e.g. a toYRot of 180 gives theta 0, so the
    // offsets are used as they are.
    double theta = Math.toRadians(180 - facing.toYRot());
    double c = Math.cos(theta), s = Math.sin(theta);        // rotate into the mill's frame
    double lx = wx * c - wz * s;
    double lz = wx * s + wz * c;
    // atan2(x, z) measures yaw from the frame's z axis toward x, in degrees from -180 to 180.
    return (float) Math.toDegrees(Math.atan2(lx, lz));
  }

  // Sawdust sprays sideways out of the saw, with some random spread.
  static void sawdust(Level level, BlockPos pos, Direction facing) {
    double[] at = ModelSpace.toWorld(pos, facing,
        TimberMillGeometry.SAW_X, 5.5, -21.6);
    // A second point 16 pixels toward -x in the model gives the sideways direction once the facing
    // rotation is applied.
    double[] away = ModelSpace.toWorld(pos, facing,
        TimberMillGeometry.SAW_X - 16, 5.5, -21.6);
    double dx = away[0] - at[0], dz = away[2] - at[2];
    // Normalising makes speed the horizontal speed for any facing.
    double n = Math.hypot(dx, dz);
    RandomSource r = level.getRandom();
    double speed = 0.08 + 0.07 * r.nextDouble();
    // Velocity adds up to ±0.02 of sideways jitter on each horizontal axis and an upward kick of
    // 0.05 to 0.12.
    level.addParticle(OukaParticles.SAWDUST, at[0], at[1], at[2],
        dx / n * speed + (r.nextDouble() - 0.5) * 0.04,
        0.05 + 0.07 * r.nextDouble(),
        dz / n * speed + (r.nextDouble() - 0.5) * 0.04);
  }

  public double sawAngle(float partialTick) {
    // Linear between the last two ticks: partialTick 0 gives the previous angle and 1 the current
    // one.
    return sawBefore + (saw - sawBefore) * partialTick;
  }

  public double drumAngle(float partialTick) {
    return drumBefore + (drum - drumBefore) * partialTick;
  }

  /** Turret yaw interpolated between ticks. */
  public float turretYaw(float partialTick) {
    return turretBefore + (turret - turretBefore) * partialTick;
  }

  boolean giveOutput(ServerLevel server, Player player) {
    // Empties the output into the player's inventory, dropping what does not fit.
    boolean any = false;
    // removeAllItems empties every slot first; Inventory.add takes what fits from each stack, and
    // the remainder is dropped at the player.
    for (ItemStack stack : output.removeAllItems()) {
      if (stack.isEmpty()) continue;
      any = true;
      player.getInventory().add(stack);
      if (!stack.isEmpty()) player.spawnAtLocation(server, stack);
    }
    if (any) setChanged();
    return any;
  }

  Component status(ServerLevel server) {
    // Searching with no job, felling if the last tick did work, and waiting in every other case.
    String state = job == null
        ? "ouka.timber.state.searching"
        : running ? "ouka.timber.state.felling" : "ouka.timber.state.waiting";
    int held = 0;
    // Counts items, not slots.
    for (ItemStack stack : output.getItems()) held += stack.getCount();
    // E.g. a progress of 0.456 rounds to 46 percent.
    int percent = job == null ? 0 : (int) Math.round(job.progress() * 100);
    return Component.translatable("ouka.timber.status",
        Component.translatable(state), percent, held, EnergyFormat.joules(core.stored()));
  }

  @Override
  public void suppressDrop() {
    dropSuppressed = true;
  }

  @Override
  public void preRemoveSideEffects(BlockPos pos, BlockState state) {
    // Server only; the output is emptied here so its items drop once, at the mill's position.
    super.preRemoveSideEffects(pos, state);
    if (!(level instanceof ServerLevel server)) return;
    // Drops the mill item (unless suppressed) and everything in the output.
    List<ItemStack> drops = new ArrayList<>();
    if (!dropSuppressed) drops.add(new ItemStack(getBlockState().getBlock().asItem()));
    drops.addAll(output.removeAllItems());
    for (ItemStack stack : drops) {
      if (!stack.isEmpty()) Block.popResource(server, pos, stack);
    }
  }

  @Override
  protected void saveAdditional(ValueOutput out) {
    super.saveAdditional(out);
    List<ItemStack> items = new ArrayList<>();
    // Empty stacks are included, which OPTIONAL_CODEC accepts, so each item keeps its slot index
    // on load.
    for (ItemStack stack : output.getItems()) items.add(stack);
    out.store(TAG_OUTPUT, ItemStack.OPTIONAL_CODEC.listOf(), items);
    out.putLong(TAG_ENERGY, core.stored());
    // Overclock is written before the early return, so it persists even while the mill is
    // searching.
    overclock.save(out);

    // With no job, no tree keys are written, and loadAdditional reads that as an empty plan.
    if (job == null || tree == null) return;
    // The felling plan is saved whole: leaves first, then logs.
    List<BlockPos> blocks = new ArrayList<>();
    for (int[] p : tree.leaves()) blocks.add(new BlockPos(p[0], p[1], p[2]));
    for (int[] p : tree.logs()) blocks.add(new BlockPos(p[0], p[1], p[2]));
    out.store(TAG_TREE, BlockPos.CODEC.listOf(), blocks);
    // Count that splits the combined list back into leaves and logs on load.
    out.putInt("leaves", tree.leaves().size());
    out.store(TAG_STUMPS, BlockPos.CODEC.listOf(), stumps);
    // Job position and in-block progress, handed back through restore() on load.
    out.putInt(TAG_NEXT, job.next());
    out.putInt(TAG_PROGRESS, job.cutProgress());
    if (woodForSapling != null) {
      out.putString("wood", BuiltInRegistries.ITEM.getKey(woodForSapling).toString());
    }
  }

  @Override
  protected void loadAdditional(ValueInput in) {
    super.loadAdditional(in);
    // Missing keys give an empty list, and slots beyond the saved list are cleared.
    List<ItemStack> items = in.read(TAG_OUTPUT, ItemStack.OPTIONAL_CODEC.listOf()).orElse(List.of());
    for (int i = 0; i < SLOTS; i++) {
      output.setItem(i, i < items.size() ? items.get(i) : ItemStack.EMPTY);
    }
    overclock.load(in);
    // Draw is recomputed from the loaded overclock before the energy is restored.
    core.setDrawPerTick(overclock.draw(DRAW));
    core.setStored(in.getLongOr(TAG_ENERGY, 0L));

    List<BlockPos> blocks = in.read(TAG_TREE, BlockPos.CODEC.listOf()).orElse(List.of());
    // Clamped into the list's range; e.g. 5 blocks with a saved count of 9 becomes 5, all of them
    // leaves.
    int leafCount = Math.clamp(in.getIntOr("leaves", 0), 0, blocks.size());
    if (!blocks.isEmpty()) {
      List<int[]> leaves = new ArrayList<>();
      List<int[]> logs = new ArrayList<>();
      for (int i = 0; i < blocks.size(); i++) {
        BlockPos p = blocks.get(i);
        (i < leafCount ? leaves : logs).add(new int[] {p.getX(), p.getY(), p.getZ()});
      }
      // Rebuilt in saved order: the first leafCount entries are leaves and the rest are logs.
      tree = new TreeScan.Tree(List.copyOf(logs), List.copyOf(leaves));
      job = new FellingJob(tree);
      job.restore(in.getIntOr(TAG_NEXT, 0), in.getIntOr(TAG_PROGRESS, 0));
      stumps.clear();
      stumps.addAll(in.read(TAG_STUMPS, BlockPos.CODEC.listOf()).orElse(List.of()));
      // An id that no longer names an item leaves no preference, so replant takes any sapling.
      woodForSapling = in.getString("wood")
          .flatMap(s -> BuiltInRegistries.ITEM.getOptional(Identifier.parse(s)))
          .orElse(null);
    } else if (level == null || !level.isClientSide()) {
      // No saved plan: clear the job, except on the client.
      job = null;
      tree = null;
      stumps.clear();
    }
    // These keys appear only in update tags, so a load from saved data falls back to false and
    // null.
    shownRunning = in.getBooleanOr(TAG_RUNNING, false);
    shownTarget = in.read(TAG_TARGET, BlockPos.CODEC).orElse(null);
  }

  @Override
  public Packet<ClientGamePacketListener> getUpdatePacket() {
    // Carries the tag from getUpdateTag whenever sendBlockUpdated is called.
    return ClientboundBlockEntityDataPacket.create(this);
  }

  @Override
  public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
    // With the discarding reporter, encoding problems are dropped silently.
    TagValueOutput out = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
    overclock.saveBoost(out);
    out.putBoolean(TAG_RUNNING, running);
    // An absent target key is read as null by loadAdditional, which clears the client's aim.
    target().ifPresent(t -> out.store(TAG_TARGET, BlockPos.CODEC, t));
    overclock.save(out);
    return out.buildResult();
  }

  /**
   * No controllers; motion is exposed through sawAngle, drumAngle and turretYaw instead.
   */
  @Override
  public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {}

  @Override
  public AnimatableInstanceCache getAnimatableInstanceCache() {
    return cache;
  }
}
