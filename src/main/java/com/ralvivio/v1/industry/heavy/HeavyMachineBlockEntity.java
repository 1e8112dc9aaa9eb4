package com.ralvivio.v1.industry.heavy;

import com.geckolib.animatable.GeoBlockEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.util.GeckoLibUtil;
import com.ralvivio.v1.common.registry.OukaParticles;
import com.ralvivio.v1.industry.common.SoundGap;
import com.ralvivio.v1.industry.energy.GridParticipant;
import com.ralvivio.v1.industry.energy.GridService;
import com.ralvivio.v1.industry.machine.MachineCore;
import com.ralvivio.v1.industry.machine.ModelSpace;
import com.ralvivio.v1.industry.machine.PartMachineBlock;
import com.ralvivio.v1.industry.machine.PartMachineEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.Containers;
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
 * The base of every heavy machine: grid power through a {@link MachineCore}, a redstone and
 * master pause, a gated server work tick, client sync of state, progress and missing
 * utilities, steam vents, ambient hum and GeckoLib animation.
 */
public abstract class HeavyMachineBlockEntity extends BlockEntity
        implements GridParticipant, GeoBlockEntity, PartMachineEntity, AmbientMachine {

    static final String TAG_ENERGY = "energy";
    private static final String TAG_SHOWN_STATE = "shown_state";
    private static final String TAG_SHOWN_PROGRESS = "shown_progress";
    private static final String TAG_SHOWN_MISSING = "shown_missing";

    /** Steps a progress fraction is quantized to for the client. */
    static final int PROGRESS_STEPS = 32;
    /** Minimum ticks between progress syncs. */
    static final int PROGRESS_SEND_TICKS = 10;
    /** Ticks between redstone re-reads when nothing marked the power dirty. */
    static final int POWER_READ_TICKS = 200;

    /** Total steam emissions, process-wide. */
    private static long ventCount;

    /** Cue kinds; each has its own rate-limit slot. */
    static final int CUE_START = 0;
    static final int CUE_DONE = 1;
    static final int CUE_STOP = 2;

    private final ProcessSpec spec;
    protected final MachineCore core;
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private final RawAnimation idle;
    private final RawAnimation working;
    /** Shared scratch position for scans this block entity performs. */
    protected final BlockPos.MutableBlockPos scratch = new BlockPos.MutableBlockPos();

    /** Tick-gate phase, fixed per machine from its position so a fleet does not wake together. */
    protected final long phase;

    /** Ambient-hum phase, derived from the position like the gate's. */
    private final long ambientPhase;

    /** Game time each cue kind last played. */
    private final long[] lastCue = {Long.MIN_VALUE, Long.MIN_VALUE, Long.MIN_VALUE};

    /** The utility bits currently found. */
    protected int found;

    /** The state the server last decided. */
    protected HeavyState state;

    /** Set when the machine item must not drop on removal. */
    private boolean dropSuppressed;

    /** Re-read the redstone input on the next tick. Starts set so a loaded machine reads at once. */
    private boolean powerDirty = true;
    /** Frozen by redstone or a master pause; set before every work tick. */
    protected boolean paused;
    /** Game time until which a master holds this machine paused. */
    private long masterPausedUntil;
    /** Frozen by a redstone signal on any part. */
    private boolean redstonePaused;
    /** Something client-visible changed; sent in one block update at the end of a tick. */
    protected boolean dirty;
    /** Progress steps last sent. */
    private int sentProgress = -1;
    /** Missing mask last sent. */
    private int sentMissing = -1;
    /** Game time of the last progress sync. */
    private long lastProgressSent = Long.MIN_VALUE;

    private @Nullable Object clientScene;
    private HeavyState shownState;
    private int shownProgress;
    private int shownMissing;

    /** Fraction of full smoke/noise load, 0..1, eased so the steam swells in and drains out rather than snapping. */
    private float load;
    private float loadBefore;

    protected HeavyMachineBlockEntity(
            BlockEntityType<?> type, ProcessSpec spec, BlockPos pos, BlockState state) {
        super(type, pos, state);
        this.spec = spec;
        this.core = new MachineCore(spec.drawPerTick());
        // 0..9 from the packed position, added to game time, so machines fire the 10-tick and
        // 200-tick work on different ticks. For example, a phase of 3 makes the refresh run when
        // the game time ends in 7.
        this.phase = Math.floorMod(pos.asLong(), 10L);
        // The max keeps the modulus at least 1 when humEvery is zero or negative, which would
        // otherwise throw.
        this.ambientPhase = Math.floorMod(pos.asLong(), (long) Math.max(1, spec.cues().humEvery()));
        this.idle = RawAnimation.begin().thenLoop("animation." + spec.id() + ".idle");
        this.working = RawAnimation.begin().thenLoop("animation." + spec.id() + ".working");
        // Providers start idle in STANDBY; consumers start in NO_INPUT until their first work tick
        // decides otherwise.
        this.state = spec.isProvider() ? HeavyState.STANDBY : HeavyState.NO_INPUT;
        this.shownState = this.state;
    }

    public ProcessSpec spec() {
        return spec;
    }

    public HeavyState state() {
        // The client only knows what was synced, so it reads the shown copies; the server reads
        // its live fields.
        return isClient() ? shownState : state;
    }

    public boolean running() {
        return state() == HeavyState.WORKING;
    }

    public float progressFraction() {
        // On the client progress is whole steps out of 32, so 16 reads as 0.5.
        return isClient() ? shownProgress / (float) PROGRESS_STEPS : serverProgress();
    }

    /** The needed utility bits that are not in {@link #found}. */
    public int missingMask() {
        return isClient() ? shownMissing : Utilities.missing(found, neededMask());
    }

    /** The utility bits this machine needs; none by default. */
    public int neededMask() {
        return 0;
    }

    public long stored() {
        return core.stored();
    }

    public long capacity() {
        return core.capacity();
    }

    public void setStored(long value) {
        core.setStored(value);
        setChanged();
    }

    public Direction facing() {
        return getBlockState().getValue(PartMachineBlock.FACING);
    }

    /** A plain sentence to the inspecting player. */
    public abstract Component status(ServerLevel world);

    public void holdMasterPause(long until) {
        masterPausedUntil = until;
    }

    /** The inputs to the redstone read changed; re-read the source within one tick. */
    public void markPowerDirty() {
        powerDirty = true;
    }

    /** Smoothed 0..1 load, partial tick interpolated. */
    public float load(float partialTick) {
        return loadBefore + (load - loadBefore) * partialTick;
    }

    public RawAnimation animation() {
        return running() ? working : idle;
    }

    public @Nullable Object clientScene() {
        return clientScene;
    }

    public void clientScene(Object scene) {
        clientScene = scene;
    }

    /** Total steam emissions, process-wide. */
    public static long ventCount() {
        return ventCount;
    }

    protected final boolean isClient() {
        return level != null && level.isClientSide();
    }

    /** Server-side progress, 0..1. */
    protected float serverProgress() {
        return 0f;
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

    // ---------------------------------------------------------------- server tick

    public static void serverTick(
            Level level, BlockPos pos, BlockState state, HeavyMachineBlockEntity be) {
        if (!(level instanceof ServerLevel world)) {
            return;
        }
        GridService.offer(world, be);

        long now = world.getGameTime();
        // Phase offsets every modulo check below; game time itself stays unshifted for timing and
        // pauses.
        long tick = now + be.phase;

        // This reuses the progress interval, so the environment refresh runs every 10 ticks.
        if (tick % PROGRESS_SEND_TICKS == 0) {
            be.refreshEnvironment(world, now);
        }

        // Re-read redstone when marked dirty, and at POWER_READ_TICKS as a backstop.
        if (be.powerDirty || tick % POWER_READ_TICKS == 0) {
            // Scans every part of the layout for a signal, reusing the shared scratch position to
            // avoid allocating.
            be.redstonePaused = HeavyRedstone.anyPowered(
                    world, be.spec.layout(), pos, state.getValue(PartMachineBlock.FACING), be.scratch);
            be.powerDirty = false;
            // The periodic read also saves the block so the change is persisted at least every 200
            // ticks.
            if (tick % POWER_READ_TICKS == 0) {
                be.setChanged();
            }
        }
        // The master pause expires by itself once game time reaches masterPausedUntil; nothing has
        // to clear it.
        boolean frozen = be.redstonePaused || now < be.masterPausedUntil;
        // Paused is written before work on every tick, so work always sees the current tick's
        // value.
        be.paused = frozen;

        be.work(world, now);

        // Change detection runs after work so this tick's state and progress go out in a single
        // block update.
        be.markShownChanges(now);
        if (be.dirty) {
            be.dirty = false;
            world.sendBlockUpdated(pos, state, state, Block.UPDATE_CLIENTS);
        }
    }

    /** Called on the server every PROGRESS_SEND_TICKS ticks, phase-staggered. */
    protected void refreshEnvironment(ServerLevel world, long now) {
    }

    /** The server's work for one tick. */
    protected abstract void work(ServerLevel world, long now);

    /** Called whenever {@link #setState} actually changes the state. */
    protected void onStateChanged(HeavyState before, HeavyState after) {
    }

    /** The one gate for {@link #state}: marks the block dirty and notifies on change only. */
    protected final void setState(HeavyState next) {
        // Writing the same state again is a no-op, so calling this every tick costs nothing and
        // sends nothing.
        if (next == this.state) {
            return;
        }
        HeavyState before = this.state;
        this.state = next;
        dirty = true;
        onStateChanged(before, next);
    }

    /**
     * Marks the block dirty when the missing mask changed, or when the quantized progress
     * changed and the progress sync interval has passed.
     */
    private void markShownChanges(long now) {
        int missing = missingMask();
        // A change in missing utilities is sent at once, unlike progress.
        if (missing != sentMissing) {
            sentMissing = missing;
            dirty = true;
        }

        // Progress is quantized to 32 steps and sent at most every 10 ticks, so a smooth bar does
        // not cause a packet every tick.
        int quantized = Math.round(serverProgress() * PROGRESS_STEPS);
        if (quantized != sentProgress && SoundGap.due(lastProgressSent, now, PROGRESS_SEND_TICKS)) {
            sentProgress = quantized;
            lastProgressSent = now;
            dirty = true;
        }
    }

    /** Plays a cue, rate-limited per cue kind, with a slight random pitch rise. */
    protected final void playCue(
            int kind, @Nullable Supplier<SoundEvent> sound, int interval, float volume,
            float pitch) {
        if (sound == null || !(level instanceof ServerLevel world)) {
            return;
        }
        long now = world.getGameTime();
        // Each cue kind has its own timestamp, so a start cue does not hold back a done cue.
        if (!SoundGap.due(lastCue[kind], now, interval)) {
            return;
        }
        lastCue[kind] = now;
        // A null player makes the sound heard by everyone nearby, including the machine's owner.
        // The pitch rises by up to 0.1.
        world.playSound(
                null, worldPosition, sound.get(), SoundSource.BLOCKS, volume,
                pitch + 0.1f * world.getRandom().nextFloat());
    }

    /** The state sentence, naming the missing utilities. */
    protected final Component stateText() {
        return Component.translatable(state.key(), missingText(missingMask()));
    }

    protected final Component missingText(int mask) {
        return HeavyHints.utilityNames(mask);
    }

    // ---------------------------------------------------------------- client tick

    public static void clientTick(
            Level level, BlockPos pos, BlockState state, HeavyMachineBlockEntity be) {
        boolean running = be.shownState == HeavyState.WORKING;
        // The old value is kept so load(partialTick) can blend between the last two ticks.
        be.loadBefore = be.load;
        // A step of 0.1 per tick takes 10 ticks to ramp fully up or down.
        be.load = running ? Math.min(1f, be.load + HeavyMachineBlockEntity.LOAD_STEP)
                : Math.max(0f, be.load - HeavyMachineBlockEntity.LOAD_STEP);

        var vent = be.spec.vent();
        // The chance per tick scales with load, so steam thins out as the machine spins down. For
        // example, a rate of 0.5 at load 0.4 gives a 20% chance.
        if (running && vent != null && level.getRandom().nextFloat() < vent.rate() * be.load) {
            vent(level, pos, state.getValue(PartMachineBlock.FACING), vent, be.load);
        }
    }

    private static final float LOAD_STEP = 0.1f;

    static void vent(
            Level level, BlockPos pos, Direction facing, ProcessSpec.Vent vent,
            float load) {
        // This counter is static and unsynchronised, and it counts across every level in the
        // process.
        ventCount += 1;
        double[] mouth = ModelSpace.toWorld(
                pos, facing, vent.xPx(), vent.yPx(), vent.zPx());
        // Spread widens with load.
        double spread = 0.12 + 0.08 * load;
        level.addParticle(
                OukaParticles.STEAM,
                mouth[0] + (level.getRandom().nextDouble() - 0.5) * spread, mouth[1],
                mouth[2] + (level.getRandom().nextDouble() - 0.5) * spread, 0.0, vent.rise(), 0.0);
    }

    // ---------------------------------------------------------------- AmbientMachine

    /** The hum plays only while the machine is working. */
    @Override
    public boolean ambientActive() {
        return running();
    }

    @Override
    public float ambientLoad() {
        return load(1f);
    }

    @Override
    public @Nullable SoundEvent ambientCue() {
        var sound = spec.cues().hum();
        return sound == null ? null : sound.get();
    }

    @Override
    public int ambientEvery() {
        // This is clamped to at least 1, the same way the phase modulus is.
        return Math.max(1, spec.cues().humEvery());
    }

    @Override
    public long ambientPhase() {
        return ambientPhase;
    }

    // ---------------------------------------------------------------- teardown

    @Override
    public void suppressDrop() {
        dropSuppressed = true;
    }

    /** In-world contents the controller holds, dropped with it. */
    protected abstract void addContents(List<ItemStack> into);

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
        if (!(level instanceof ServerLevel world)) {
            return;
        }
        List<ItemStack> drops = new ArrayList<>();
        // The machine's own item is skipped when suppressed, but its contents below still drop.
        if (!dropSuppressed) {
            drops.add(new ItemStack(getBlockState().getBlock().asItem()));
        }

        for (ItemStack stack : drops) {
            if (!stack.isEmpty()) {
                Block.popResource(world, pos, stack);
            }
        }

        List<ItemStack> contents = new ArrayList<>();
        addContents(contents);
        for (ItemStack stack : contents) {
            if (!stack.isEmpty()) {
                Containers.dropItemStack(
                        world, pos.getX(), pos.getY(), pos.getZ(), stack);
            }
        }

    }

    // ---------------------------------------------------------------- persistence

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putLong(TAG_ENERGY, core.stored());
    }

    /** Loads settings before the stored charge is restored. */
    protected void loadSettings(ValueInput input) {
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        loadSettings(input);
        // Settings load first because they may change the core's capacity before the charge is
        // set; a missing tag keeps the current charge.
        core.setStored(input.getLongOr(TAG_ENERGY, core.stored()));
        shownState = HeavyState.byId(input.getIntOr(TAG_SHOWN_STATE, shownState.ordinal()));
        // The clamp keeps a corrupt or out-of-range value from giving a fraction outside 0..1.
        shownProgress = Math.clamp(input.getIntOr(TAG_SHOWN_PROGRESS, shownProgress), 0, PROGRESS_STEPS);
        shownMissing = input.getIntOr(TAG_SHOWN_MISSING, shownMissing);
    }

    protected void writeSync(ValueOutput output) {
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
        // The state is sent by ordinal, so reordering HeavyState changes how older saved and
        // synced values are read back.
        output.putInt(TAG_SHOWN_STATE, state.ordinal());
        output.putInt(TAG_SHOWN_PROGRESS, Math.round(serverProgress() * PROGRESS_STEPS));
        // This computes the mask directly rather than through missingMask, so it is correct even
        // when called on the client.
        output.putInt(TAG_SHOWN_MISSING, Utilities.missing(found, neededMask()));
        writeSync(output);
        return output.buildResult();
    }

    // ---------------------------------------------------------------- GeoAnimatable

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar registrar) {
        // The 4-tick transition blends the idle and working loops when the state flips.
        registrar.add(new AnimationController<>("main", 4, test -> test.setAndContinue(animation())));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
