/*
 * Runs the controller of a round multiblock machine of one of two kinds, from a server tick that
 * registers with the power grid, pushes a render snapshot, then forms, sweeps and works in that
 * order. The nullable ledger record in reactor gates the rest: while it is null only formation is
 * tried, and once set the shell is checked a slice per tick and jobs are planned, paid for,
 * powered and delivered. Subclasses supply plan, consume and acceptsInput, while the input buffer,
 * output store, job and pending yield are saved as compact strings. The shown* fields are a
 * separate client snapshot, sent only in the update tag and used to pick the GeckoLib animation.
 */
package com.ralvivio.v1.industry.heavy.resonance;

import com.geckolib.animatable.GeoBlockEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.util.GeckoLibUtil;
import com.ralvivio.v1.industry.energy.GridParticipant;
import com.ralvivio.v1.industry.energy.GridService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.menu.v1.ExtendedMenuProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * 共鸣巨构的控制器 BE。两类机器（回声卷扬机 / 氦-3 提炼塔）逻辑一致，区别只在 {@link #kind}：
 *
 * <ul>
 *   <li><b>成型</b>（{@link #tryForm}）：每 {@link #FORM_PERIOD} tick 查找一圈完整外壳，登记到
 *       {@link ResonanceLedger}，并为外壳侧面做倒角。</li>
 *   <li><b>结构清扫</b>（{@link #sweep}）：每 tick 检查外壳的一部分格子，每 {@link #SWEEP_PERIOD}
 *       tick 扫完一圈；任一格不符即拆解整座机器。区块未加载时不扫。</li>
 *   <li><b>锻造</b>（{@link #work}）：无活计时按 {@link #plan} 备料，产物放得下才消耗原料；
 *       有活计时逐 tick 推进 {@link ResonanceJob}，电力不足则停住。</li>
 *   <li><b>渲染同步</b>（{@link #syncShown}）：{@code shown*} 字段只在状态变化或每
 *       {@link #SYNC_INTERVAL} tick 进度变化时发包。</li>
 * </ul>
 */
public abstract class ResonanceMachineBlockEntity extends BlockEntity
    implements GridParticipant, ExtendedMenuProvider<BlockPos>, GeoBlockEntity {

  /** 成型检查节拍（tick）。 */
  public static final int FORM_PERIOD = 20;
  /** 结构清扫周期——每这么多 tick 扫完整圈外壳。 */
  public static final int SWEEP_PERIOD = 20;
  /** 无活计时尝试开工的节拍。 */
  public static final int START_PERIOD = 5;
  /** 产出盛不下时的重试节拍。 */
  public static final int FULL_PERIOD = 10;
  /** 渲染同步冷却（tick）：状态变化则不受此限即刻发。 */
  public static final int SYNC_INTERVAL = 5;

  // ---- 持久化键 ----
  private static final String TAG_JOB_TOTAL = "job_total";
  private static final String TAG_JOB_PROGRESS = "job_progress";
  private static final String TAG_JOB_STORED = "job_stored";
  private static final String TAG_JOB_DELIVERED = "job_delivered";
  private static final String TAG_PENDING = "pending";
  private static final String TAG_CYCLE = "cycle";
  private static final String TAG_BUFFER = "buffer";
  private static final String TAG_OUTPUT = "output";
  /**
   * The four shown_* keys are written only by getUpdateTag and never by saveAdditional, so they
   * reach loadAdditional only through the client update packet.
   */
  private static final String TAG_SHOWN_FORMED = "shown_formed";
  private static final String TAG_SHOWN_ORIGIN = "shown_origin";
  private static final String TAG_SHOWN_PERMILLE = "shown_permille";

  private static final String TAG_SHOWN_RUNNING = "shown_running";

  /**
   * Looping GeckoLib animations, selected in animation() by kind and by whether the machine shows
   * as running.
   */
  private static final RawAnimation ECHO_IDLE =
      RawAnimation.begin().thenLoop("animation.echo_excavator_interior.idle");
  private static final RawAnimation ECHO_WORKING =
      RawAnimation.begin().thenLoop("animation.echo_excavator_interior.working");
  private static final RawAnimation HE3_IDLE =
      RawAnimation.begin().thenLoop("animation.he3_refinery_interior.idle");
  private static final RawAnimation HE3_WORKING =
      RawAnimation.begin().thenLoop("animation.he3_refinery_interior.working");

  /**
   * 一轮锻造的计划。
   *
   * @param yield   本轮产出
   * @param ticks   所需 tick 数
   * @param recipe  对应的配方；没有配方时为 null
   */
  public record Plan(List<ResonanceOutput.Stack> yield, int ticks, @Nullable He3Recipe recipe) {}

  /**
   * Fixed at construction; it supplies the shell geometry, the per-job power draw, the status key,
   * the animation set and the menu type.
   */
  private final ResonanceKind kind;

  /** 上料口的输入缓冲（{@link ResonancePorts}）。 */
  private final ResonanceInputBuffer buffer = new ResonanceInputBuffer();

  /** 出货口的产出仓（{@link ResonancePorts}）。 */
  private final ResonanceOutput output = new ResonanceOutput();

  /** 按坐标算出的节拍相位，让各机器的周期性工作错开。 */
  private final long phase;

  private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
  private final ResonancePorts.Input inputPort = new ResonancePorts.Input(this);
  private final ResonancePorts.Output outputPort = new ResonancePorts.Output(this);
  /**
   * Scratch position shared by sweep and chamfer; an immutable copy is taken before it is handed
   * to setBlock.
   */
  private final BlockPos.MutableBlockPos cell = new BlockPos.MutableBlockPos();

  /** 成型记录——null = 未成型。不存档，重启后由成型检查从账本恢复。 */
  private ResonanceLedger.@Nullable Machine reactor;
  /** 结构清扫进度游标。 */
  private int cursor;

  // ---- 锻造进行时 ----
  private @Nullable ResonanceJob job;
  /** 当前活计的产出（随 job 一起存档）。 */
  private List<ResonanceOutput.Stack> pending = List.of();
  /** 已完成锻造数。 */
  private long cycle;

  // ---- 纯内存（展示态） ----
  private boolean powered;
  /**
   * Set by work each tick; idle() clears only powered and stalled, so missing and outputFull keep
   * their last values while unformed.
   */
  private boolean stalled;
  private boolean missing;
  private boolean outputFull;

  // ---- 渲染态（同步给客户端） ----
  private boolean shownFormed;
  /**
   * Origin packed with BlockPos.asLong, or 0 when unformed.
   */
  private long shownOrigin;
  private int shownPermille;
  private boolean shownRunning;
  /** 上次发包的游戏 tick。 */
  private long lastSync = Long.MIN_VALUE / 2;

  protected ResonanceMachineBlockEntity(
      BlockEntityType<?> type, BlockPos pos, BlockState state, ResonanceKind kind) {
    super(type, pos, state);
    this.kind = kind;
    // Masking with a long keeps the low 31 bits, so the phase is non-negative; a hash of -1 gives
    // 2147483647, and t stays non-negative so t % period lands in 0..period-1.
    this.phase = pos.hashCode() & 0x7fff_ffffL;
  }

  /** 无活计时备下一轮；返回 null 表示缺料。 */
  protected abstract @Nullable Plan plan(ServerLevel level);

  /** 按计划从输入缓冲扣除原料。 */
  protected abstract void consume(Plan plan);

  /** 上料口滤网：物品是否可投入。 */
  protected abstract boolean acceptsInput(Identifier item);

  /** 已完成锻造数。 */
  protected long cycle() {
    return cycle;
  }

  public ResonanceKind kind() {
    return kind;
  }

  public boolean formed() {
    return reactor != null;
  }

  /** 当前成型记录（null = 未成型）。 */
  public ResonanceLedger.@Nullable Machine reactor() {
    return reactor;
  }

  public @Nullable ResonanceJob job() {
    return job;
  }

  public ResonanceInputBuffer buffer() {
    return buffer;
  }

  public ResonanceOutput output() {
    return output;
  }

  public ResonancePorts.Input inputPort() {
    return inputPort;
  }

  public ResonancePorts.Output outputPort() {
    return outputPort;
  }

  /** 本 tick 是否推进了锻造。 */
  public boolean powered() {
    return powered;
  }

  /** 本 tick 要锻造但电力不足。 */
  public boolean stalled() {
    return stalled;
  }

  /** 缺料——想开新一轮但凑不齐。 */
  public boolean missing() {
    return missing;
  }

  /** 产出仓放不下。 */
  public boolean outputFull() {
    return outputFull;
  }

  /** 立即重新检查成型，不等 {@link #FORM_PERIOD}。 */
  public void check(ServerLevel server) {
    // Runs even when already formed; then the ledger lookup just reassigns the same record without
    // chamfering again.
    tryForm(server);
  }

  /** 外壳结构的诊断报告。 */
  public ResonancePattern.Report diagnose(ServerLevel server) {
    return ResonancePattern.diagnose(
        kind.shell(), worldPosition, ResonanceParts.probe(server, ResonanceLedger.get(server), null));
  }

  /** 标记为未成型。 */
  void markUnformed(ServerLevel level) {
    // Only a formed controller is changed; the cursor resets so the next formation sweeps from
    // cell 0.
    if (reactor != null) {
      reactor = null;
      cursor = 0;
      setChanged();
    }
  }

  /** 状态文本：机器类别、进度百分比、产出仓堆数。 */
  public Component status() {
    // Integer division truncates, so 999 permille shows as 99 percent.
    int pct = job == null ? 0 : job.permille() / 10;
    // The kind key is the enum name lower-cased, e.g. ECHO_EXCAVATOR becomes
    // ouka.resonance.kind.echo_excavator.
    return Component.translatable(
        "ouka.resonance.status",
        Component.translatable("ouka.resonance.kind." + kind.name().toLowerCase(Locale.ROOT)),
        pct,
        output.stacks().size());
  }

  // ---- 主循环 ----

  public static void serverTick(Level level, BlockPos pos, BlockState state, ResonanceMachineBlockEntity m) {
    // Ticks on the client level are ignored; all machine logic is server-side.
    if (level instanceof ServerLevel server) m.tick(server);
  }

  private void tick(ServerLevel server) {
    // Offered every tick, even unformed; demand() reports 0 unless formed with a job.
    GridService.offer(server, this);
    // Runs before work, so the snapshot reflects the powered flag set during the previous tick.
    syncShown(server);
    // Adding the positional phase spreads the periodic checks of different machines across ticks.
    long t = server.getGameTime() + phase;
    if (reactor == null && t % FORM_PERIOD == 0) tryForm(server);
    if (reactor == null) {
      idle();
      return;
    }
    // 外壳所在区块全部加载时才清扫
    if (ResonanceParts.boxLoaded(server, reactor.origin(), kind.shell())) sweep(server);
    // Checked again because sweeping can end in unform, after which work must not run.
    if (reactor == null) {
      idle();
      return;
    }
    work(server, t);
  }

  private void idle() {
    powered = false;
    stalled = false;
  }

  private void work(ServerLevel server, long t) {
    // Cleared first so a tick that returns early reports neither powered nor stalled.
    powered = false;
    stalled = false;
    if (job == null) {
      // 产出仓满时改用更疏的重试节拍
      if (!(outputFull ? t % FULL_PERIOD == 0 : t % START_PERIOD == 0)) return;
      Plan plan = plan(server);
      missing = plan == null;
      if (plan == null) {
        // With no plan the output is not the blocker, so the faster START_PERIOD cadence resumes.
        outputFull = false;
        return;
      }
      // 产物放得下才消耗原料
      if (!output.fits(plan.yield(), ResonanceMachineBlockEntity::maxStack)) {
        outputFull = true;
        return;
      }
      outputFull = false;
      consume(plan);
      // The job length comes from the plan and its power draw from the kind; pending holds the
      // yield until delivery.
      job = new ResonanceJob(plan.ticks(), kind.draw());
      pending = plan.yield();
      setChanged();
    }
    missing = false;
    // 完工后把产出放进产出仓
    if (job.done()) {
      // A blocked delivery retries only on FULL_PERIOD ticks.
      if (outputFull && t % FULL_PERIOD != 0) return;
      // On success the job slot frees and cycle counts one finished run; on failure the job stays
      // done and pending is kept.
      if (output.add(pending, ResonanceMachineBlockEntity::maxStack)) {
        job = null;
        pending = List.of();
        cycle++;
        outputFull = false;
        setChanged();
      } else {
        outputFull = true;
      }
      return;
    }
    // step() reports whether the job advanced on energy received; powered and stalled are set as
    // opposites from it.
    boolean advanced = job.step();
    powered = advanced;
    stalled = !advanced;
    // Marks the entity dirty every 20 progress ticks so a reload loses little progress.
    if (advanced && job.progress() % 20 == 0) setChanged(); // 定期标脏以保存进度
  }

  // ---- 结构检查 ----

  /** 分摊清扫：每 tick {@code ceil(cells/SWEEP_PERIOD)} 格。任一格不符即拆解整座。 */
  private void sweep(ServerLevel server) {
    ResonanceLedger ledger = ResonanceLedger.get(server);
    ResonanceLedger.Machine r = reactor;
    RoundShell shell = kind.shell();
    // Ceiling division: a shell of 250 cells gives (250+19)/20 = 13 per tick, and 13 × 20 = 260
    // covers every cell within SWEEP_PERIOD ticks.
    int perTick = (shell.cells() + SWEEP_PERIOD - 1) / SWEEP_PERIOD;
    for (int k = 0; k < perTick; k++) {
      int i = cursor;
      // The cursor wraps and advances even for skipped cells, so the walk keeps its order across
      // ticks.
      cursor = (cursor + 1) % shell.cells();
      cell.set(r.origin().getX() + shell.dx(i), r.origin().getY() + shell.dy(i), r.origin().getZ() + shell.dz(i));
      // Cells in unloaded chunks are skipped rather than counted as broken.
      if (!server.isLoaded(cell)) continue;
      ResonancePart want = shell.expected(i);
      ResonancePart kindNow = ResonanceParts.kindOf(server.getBlockState(cell));
      // Air cells must still be air; every other cell needs the expected part and a ledger entry
      // equal to this machine, so a matching block owned by another machine fails.
      boolean ok =
          want == ResonancePart.AIR
              ? kindNow == ResonancePart.AIR
              : kindNow == want && r.equals(ledger.at(cell));
      if (!ok) {
        // One bad cell unforms the whole machine and ends the sweep at once.
        ResonanceParts.unform(server, r, true);
        return;
      }
    }
  }

  /** 成型检查：账本里已有本控制器的记录则直接沿用，否则查找外壳并登记新记录。 */
  private void tryForm(ServerLevel server) {
    ResonanceLedger ledger = ResonanceLedger.get(server);
    ResonanceLedger.Machine mine = ledger.byController(worldPosition);
    // An existing ledger entry for this controller is reused; chamfering runs only when reactor
    // was null, as after a reload.
    if (mine != null) { // 重启后恢复：补做倒角
      if (reactor == null) chamfer(server, mine);
      reactor = mine;
      return;
    }
    RoundShell shell = kind.shell();
    BlockPos origin = ResonancePattern.find(shell, worldPosition, ResonanceParts.probe(server, ledger, null));
    // Formation waits until the whole box is loaded, so a later sweep can check every cell.
    if (origin == null || !ResonanceParts.boxLoaded(server, origin, shell)) return; // 未找到或区块未加载
    ResonanceLedger.Machine made = new ResonanceLedger.Machine(kind, origin, worldPosition);
    // If the ledger refuses the record the controller stays unformed and retries on a later
    // FORM_PERIOD tick.
    if (ledger.add(made)) {
      chamfer(server, made);
      reactor = made;
      cursor = 0;
      setChanged();
    }
  }

  /** 倒角：给外壳侧面（底层与顶层之间）设置朝外的 {@link ResonanceShapes#CUT}。幂等。 */
  private void chamfer(ServerLevel server, ResonanceLedger.Machine machine) {
    RoundShell shell = kind.shell();
    BlockPos o = machine.origin();
    for (int z = 0; z < shell.diameter(); z++) {
      for (int x = 0; x < shell.diameter(); x++) {
        ResonanceCut cut = shell.outwardCut(x, z);
        if (cut == ResonanceCut.NONE) continue;
        // Skips the bottom and top layers: with height 5 only y = 1, 2 and 3 are cut.
        for (int y = 1; y <= shell.height() - 2; y++) {
          cell.set(o.getX() + x, o.getY() + y, o.getZ() + z);
          if (!server.isLoaded(cell)) continue;
          BlockState st = server.getBlockState(cell);
          // Only machine-family blocks with a CUT property that differs are rewritten, which keeps
          // repeated calls harmless.
          if (st.getBlock() instanceof ResonanceFamily && st.hasProperty(ResonanceShapes.CUT)
              && st.getValue(ResonanceShapes.CUT) != cut) {
            server.setBlock(cell.immutable(), st.setValue(ResonanceShapes.CUT, cut),
                Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
          }
        }
      }
    }
  }

  static int maxStack(Identifier item) {
    // Per-item capacity passed to the output store when fitting and adding.
    return BuiltInRegistries.ITEM.getValue(item).getDefaultMaxStackSize();
  }

  // ---- GridParticipant ----

  @Override
  public BlockPos gridPos() {
    return worldPosition;
  }

  /** 不发电。 */
  @Override
  public long produce() {
    return 0L;
  }

  /** 成型且有活计时的用电需求。 */
  @Override
  public long demand() {
    return reactor != null && job != null ? job.demand() : 0L;
  }

  @Override
  public void receive(long credit) {
    // Energy offered with no formed job is discarded.
    if (reactor == null || job == null) return;
    job.receive(credit);
  }

  // ---- 拆机 ----

  /** 控制器被移除时拆解整座机器，并掉落输入缓冲与产出仓的物品。 */
  @Override
  public void preRemoveSideEffects(BlockPos pos, BlockState state) {
    super.preRemoveSideEffects(pos, state);
    if (!(level instanceof ServerLevel server)) return;
    // Looked up in the ledger by position, so the machine is unformed even if reactor was not yet
    // restored.
    ResonanceLedger.Machine mine = ResonanceLedger.get(server).byController(pos);
    if (mine != null) ResonanceParts.unform(server, mine, true);
    dropContents(server, pos);
  }

  /** 把输入缓冲与产出仓的存货掉落在地。 */
  private void dropContents(ServerLevel server, BlockPos pos) {
    for (Identifier item : buffer.items()) {
      int left = buffer.count(item);
      buffer.take(item, left);
      dropStacks(server, pos, item, left);
    }
    for (ResonanceOutput.Stack s : output.stacks()) {
      // Drops the count actually taken from the output store.
      int left = output.take(s.item(), s.count());
      dropStacks(server, pos, s.item(), left);
    }
  }

  private static void dropStacks(ServerLevel server, BlockPos pos, Identifier item, int count) {
    Item it = BuiltInRegistries.ITEM.getValue(item);
    // Splits into stack-sized drops: 150 with a max of 64 drops 64, 64 and 22.
    int max = new ItemStack(it).getMaxStackSize();
    while (count > 0) {
      int n = Math.min(count, max);
      Block.popResource(server, pos, new ItemStack(it, n));
      count -= n;
    }
  }

  // ---- 持久化 ----

  @Override
  protected void saveAdditional(ValueOutput out) {
    super.saveAdditional(out);
    if (job == null) {
      // -1 marks no job; loadAdditional restores a job only when the total is positive.
      out.putInt(TAG_JOB_TOTAL, -1);
    } else {
      out.putInt(TAG_JOB_TOTAL, job.total());
      out.putInt(TAG_JOB_PROGRESS, job.progress());
      out.putLong(TAG_JOB_STORED, job.stored());
      out.putLong(TAG_JOB_DELIVERED, job.delivered());
    }
    out.putString(TAG_PENDING, encode(pending));
    out.putLong(TAG_CYCLE, cycle);
    // Buffer entries use id=count joined by ';', unlike the id*count form of encode.
    StringBuilder buf = new StringBuilder();
    for (Identifier item : buffer.items()) {
      if (buf.length() > 0) buf.append(';');
      buf.append(item).append('=').append(buffer.count(item));
    }
    out.putString(TAG_BUFFER, buf.toString());
    out.putString(TAG_OUTPUT, encode(output.stacks()));
  }

  @Override
  protected void loadAdditional(ValueInput in) {
    super.loadAdditional(in);
    int total = in.getIntOr(TAG_JOB_TOTAL, -1);
    // Totals of 0 or less, including a missing key, mean no job.
    if (total > 0) {
      job = ResonanceJob.restore(
          total,
          kind.draw(),
          in.getIntOr(TAG_JOB_PROGRESS, 0),
          in.getLongOr(TAG_JOB_STORED, 0L),
          in.getLongOr(TAG_JOB_DELIVERED, 0L));
    } else {
      job = null;
    }
    pending = decode(in.getStringOr(TAG_PENDING, ""));
    cycle = in.getLongOr(TAG_CYCLE, 0L);
    // Cleared first so the loaded entries replace, rather than add to, what is held.
    buffer.clear();
    for (String kv : in.getStringOr(TAG_BUFFER, "").split(";")) {
      int eq = kv.lastIndexOf('=');
      // Also skips empty segments, since splitting an empty string yields one empty entry.
      if (eq <= 0) continue;
      try {
        buffer.set(Identifier.parse(kv.substring(0, eq)), Integer.parseInt(kv.substring(eq + 1)));
      } catch (RuntimeException ignored) {
        // 无法解析的条目直接跳过
      }
    }
    output.clear();
    for (ResonanceOutput.Stack s : decode(in.getStringOr(TAG_OUTPUT, ""))) {
      // Rebuilt through add with the item capacity instead of being set directly.
      output.add(List.of(s), ResonanceMachineBlockEntity::maxStack);
    }
    // reactor 不存档，重启靠成型检查恢复；渲染态读档时以当前值为默认。
    shownFormed = in.getBooleanOr(TAG_SHOWN_FORMED, shownFormed);
    shownOrigin = in.getLongOr(TAG_SHOWN_ORIGIN, shownOrigin);
    shownPermille = in.getIntOr(TAG_SHOWN_PERMILLE, shownPermille);
    shownRunning = in.getBooleanOr(TAG_SHOWN_RUNNING, shownRunning);
  }

  /**
   * Two stacks encode as minecraft:stone*3;minecraft:dirt*64; an empty list gives an empty string.
   */
  static String encode(List<ResonanceOutput.Stack> stacks) {
    StringBuilder buf = new StringBuilder();
    for (ResonanceOutput.Stack s : stacks) {
      if (buf.length() > 0) buf.append(';');
      buf.append(s.item()).append('*').append(s.count());
    }
    return buf.toString();
  }

  static List<ResonanceOutput.Stack> decode(String text) {
    List<ResonanceOutput.Stack> out = new ArrayList<>();
    for (String kv : text.split(";")) {
      // Splits at the last '*', and entries without a '*' after the first character are skipped.
      int star = kv.lastIndexOf('*');
      if (star <= 0) continue;
      try {
        out.add(new ResonanceOutput.Stack(
            Identifier.parse(kv.substring(0, star)), Integer.parseInt(kv.substring(star + 1))));
      } catch (RuntimeException ignored) {
          // 无法解析的条目直接跳过
      }
    }
    return out;
  }

  // ---- 渲染态（客户端读取） ----

  public boolean renderFormed() {
    return shownFormed;
  }

  public long renderOrigin() {
    return shownOrigin;
  }

  public int renderPermille() {
    return shownPermille;
  }

  public boolean renderRunning() {
    return shownRunning;
  }

  /** 渲染态与实际不同时发包：成型、原点或运行状态变化即刻发，仅进度变化则受 {@link #SYNC_INTERVAL} 节流。 */
  private void syncShown(ServerLevel server) {
    boolean formed = reactor != null;
    long origin = formed ? reactor.origin().asLong() : 0L;
    int permille = job == null ? 0 : job.permille();
    boolean running = job != null && powered;
    // Formed, origin or running changes count as changes; progress alone does not.
    boolean changed = formed != shownFormed || origin != shownOrigin || running != shownRunning;
    if (!(changed || permille != shownPermille)) return;
    // Progress-only changes are throttled: with lastSync 100, ticks 101 to 104 skip and tick 105
    // sends.
    if (!changed && server.getGameTime() - lastSync < SYNC_INTERVAL) return;
    shownFormed = formed;
    shownOrigin = origin;
    shownPermille = permille;
    shownRunning = running;
    lastSync = server.getGameTime();
    // Same old and new state; this only asks clients to refresh the block entity through
    // getUpdatePacket.
    server.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
  }

  // ---- 动画（GeckoLib） ----

  @Override
  public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    // One controller named main, with 8 ticks of transition, re-picks the animation from the
    // synced running flag each time it is queried.
    controllers.add(new AnimationController<>("main", 8, s -> s.setAndContinue(animation())));
  }

  /** 按机器类别与运行状态选择动画。 */
  private RawAnimation animation() {
    // Any kind other than ECHO_EXCAVATOR uses the HE3 animations.
    boolean echo = kind == ResonanceKind.ECHO_EXCAVATOR;
    if (renderRunning()) return echo ? ECHO_WORKING : HE3_WORKING;
    return echo ? ECHO_IDLE : HE3_IDLE;
  }

  @Override
  public AnimatableInstanceCache getAnimatableInstanceCache() {
    return cache;
  }

  // ---- 网络（只同步渲染态） ----

  @Override
  public Packet<ClientGamePacketListener> getUpdatePacket() {
    return ClientboundBlockEntityDataPacket.create(this);
  }

  @Override
  public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
    // The update tag holds only the four shown fields; job, buffer and output stay on the server.
    var out = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
    out.putBoolean(TAG_SHOWN_FORMED, shownFormed);
    out.putLong(TAG_SHOWN_ORIGIN, shownOrigin);
    out.putInt(TAG_SHOWN_PERMILLE, shownPermille);
    out.putBoolean(TAG_SHOWN_RUNNING, shownRunning);
    return out.buildResult();
  }

  // ---- ExtendedMenuProvider<BlockPos> ----

  @Override
  public BlockPos getScreenOpeningData(ServerPlayer player) {
    // The controller position becomes the opening data that the registered menu type decodes on
    // the client.
    return worldPosition;
  }

  /** 界面标题取方块名。 */
  @Override
  public Component getDisplayName() {
    return getBlockState().getBlock().getName();
  }

  @Override
  public AbstractContainerMenu createMenu(int syncId, Inventory inv, Player player) {
    // The menu type is picked by kind, so each machine opens its own menu type.
    return ResonanceMenu.server(ResonanceMenus.typeOf(kind), syncId, inv, this);
  }
}
