package com.ralvivio.v1.industry.phaseminer;

import com.geckolib.animatable.GeoBlockEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.util.GeckoLibUtil;
import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.common.registry.OukaSounds;
import com.ralvivio.v1.common.registry.OukaTags;
import com.ralvivio.v1.industry.common.OukaFakePlayers;
import com.ralvivio.v1.industry.energy.EnergyFormat;
import com.ralvivio.v1.industry.energy.GridParticipant;
import com.ralvivio.v1.industry.energy.GridService;
import com.ralvivio.v1.industry.machine.MachineCore;
import com.ralvivio.v1.industry.machine.MachineParts;
import com.ralvivio.v1.industry.machine.Overclock;
import com.ralvivio.v1.industry.miner.MinerArea;
import com.ralvivio.v1.industry.miner.MinerBreakTime;
import com.ralvivio.v1.industry.miner.MinerBreaker;
import com.ralvivio.v1.industry.miner.MinerState;
import com.ralvivio.v1.industry.miner.MinerStrike;
import com.ralvivio.v1.industry.miner.ResonantMinerBlock;
import com.ralvivio.v1.industry.transfer.ItemMover;
import com.ralvivio.v1.industry.transfer.StorageFace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.menu.v1.ExtendedMenuProvider;
import net.fabricmc.fabric.api.transfer.v1.item.ContainerStorage;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.storage.base.FilteringStorage;
import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.Containers;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.TurtleEggBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;

import org.jspecify.annotations.Nullable;

/**
 * <h2>Phase Resonance Miner — brain</h2>
 *
 * <p>Walks the area in front of the miner and breaks one block at a time with the tool in
 * its slot, accumulating progress per powered step. Drops go into the buffer, which is
 * pushed out of the back face.</p>
 *
 * <p><b>Silk Touch is part of the {@link PhaseMinerArea}</b>; the server refreshes it from
 * the held tool on every tick.</p>
 */
public class PhaseResonanceMinerBlockEntity extends BlockEntity implements GridParticipant, GeoBlockEntity, Overclock.Holder, ExtendedMenuProvider<BlockPos> {

    public static final long DRAW = 12_000;
    public static final int BUFFER_SLOTS = 54;

    /** Cells examined per acquisition attempt. */
    public static final int SCAN_PER_TICK = 32;

    /** Ticks to sleep after a full pass that mined nothing. */
    public static final int RESCAN_TICKS = 20;

    /** Most items pushed out per tick. */
    public static final long PUSH_PER_TICK = 64;

    /** Gap passed to {@link MinerStrike#due} for strike sounds. */
    public static final int STRIKE_GAP = 1;

    public static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.phase_resonance_miner.idle");
    public static final RawAnimation WORKING = RawAnimation.begin().thenLoop("animation.phase_resonance_miner.working");
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    private static final String TAG_TOOL = "tool";
    private static final String TAG_BUFFER = "buffer";
    private static final String TAG_AREA = "area";
    private static final String TAG_ENERGY = "energy";
    private static final String TAG_CURSOR = "cursor";
    private static final String TAG_TARGET = "target";
    private static final String TAG_PROGRESS = "progress";
    private static final String TAG_MINED = "mined";

    private static final String TAG_STATE = "state";
    private static final String TAG_STAGE = "stage";
    // ----------
    // Components.
    // ----------

    private final MachineCore core = new MachineCore(DRAW);
    private final Overclock overclock = new Overclock();
    private final SimpleContainer tool = new SimpleContainer(1) {
        @Override
        public int getMaxStackSize() {
            return 1;        }

        @Override
        public boolean canPlaceItem(int slot, ItemStack stack) {
            return PhaseResonanceMinerBlockEntity.isTool(stack);        }

        @Override
        public void setChanged() {
            super.setChanged();
            // A newly inserted tool may handle a block the previous one could not.
            refused.clear();            PhaseResonanceMinerBlockEntity.this.setChanged();        }
    };
    private final SimpleContainer buffer = new SimpleContainer(BUFFER_SLOTS) {
        @Override
        public void setChanged() {
            super.setChanged();
            // Every buffer change bumps the version, which reopens a channel that was BLOCKED for
            // lack of room.
            bufferVersion++;            PhaseResonanceMinerBlockEntity.this.setChanged();        }
    };
    /**
     * Outside access can only extract from the buffer; drops enter it only through the miner
     * itself.
     */
    private final Storage<ItemVariant> outputPort = FilteringStorage.extractOnlyOf(ContainerStorage.of(buffer, null));
    private final ItemMover.Memory memory = new ItemMover.Memory();
    private @Nullable StorageFace<ItemVariant> outFace;
    // ----------
    // Configuration.
    // ----------

    private PhaseMinerArea area = PhaseMinerArea.DEFAULT;

    // ----------
    // The walk.
    // ----------

    /** Derived from shape + facing and regenerated lazily.
     *  {@code null} means not computed, not empty. */
    private @Nullable List<BlockPos> positions;
    private @Nullable Direction positionsFacing;
    /**
     * -1 never matches a real radius or depth, so the first positions() call always builds the
     * list.
     */
    private int positionsRadius = -1;
    private int positionsDepth = -1;
    private int cursor;

    /** Whether anything was mined in the current pass over the area. */
    private boolean minedThisPass;
    /** Cells whose break was vetoed, with the state they had at that time.
     *
     *  <p>A changed state makes the cell eligible again. <b>Cleared when the tool or the
     *  area changes.</b> */
    private final Map<BlockPos, BlockState> refused = new HashMap<>();

    /** {@code scanning}: the last acquisition used up its budget in the middle of a pass.
     *  {@code sleepUntil}: game time before which no acquisition is tried. */
    private boolean scanning;
    private long sleepUntil;

    // ----------
    // The channel.
    // ----------

    private @Nullable BlockPos target;
    /** The state being broken. If it changes mid-channel the progress is discarded:
     *  whatever is there now is a different block and deserves a different answer. */
    private @Nullable BlockState targetState;
    /** 0‥1. Converted to a crack stage with {@link MinerBreakTime#stage}. */
    private float progress;
    /** Progress added per step. The crack stage is computed from the progress. */
    private float perStep;

    /** {@code roomVersion} holds {@code bufferVersion} at the last break that failed for lack
     *  of room; until the buffer changes, a finished channel is not retried. */
    private int bufferVersion;
    /**
     * -1 never equals bufferVersion, which starts at 0 and only increases, so no channel is
     * blocked initially.
     */
    private int roomVersion = -1;

    /** Crack stage shown at {@code stagePos}; −1 for none. */
    private int stage = -1;
    private @Nullable BlockPos stagePos;

    /** Game time of the last strike sound. {@code MIN_VALUE} = never. */
    private long lastStrike = Long.MIN_VALUE;

    // ----------
    // Counters and state.
    // ----------

    private long mined;

    /** Start of the current rate measurement; −1 before the first tick. */
    private long rateStart = -1;
    private long rateMined;
    /** Blocks mined per minute over the most recent measured interval; −1 before the
     *  first one. */
    private int measuredPerMinute = -1;
    public int measuredPerMinute() { return measuredPerMinute; }

    private void measure(long now) {
        // The first tick only records the baseline; measuredPerMinute stays -1 until an interval
        // has elapsed.
        if (rateStart < 0) { rateStart = now; rateMined = mined; return; }

        long elapsed = now - rateStart;
        // Rates are only computed over at least 40 ticks. For example, 10 blocks in 60 ticks gives
        // 10 * 1200 / 60 = 200 per minute.
        if (elapsed >= 40) {
            // 1200 ticks per minute.
            measuredPerMinute = (int) ((mined - rateMined) * 1200 / elapsed);
            rateStart = now;
            rateMined = mined;
        }
    }

    private MinerState state = MinerState.IDLE;

    private boolean dirty;

    /** Eased animation speed: 0 at rest, 1 while working. Advanced on the client. */
    private float motion;

    public PhaseResonanceMinerBlockEntity(BlockPos pos, BlockState state) {
        super(OukaBlockEntities.PHASE_RESONANCE_MINER, pos, state);
    }

    /** Whether {@code stack} can serve as a miner tool. */
    public static boolean isTool(ItemStack stack) {
        return !stack.isEmpty() && stack.has(DataComponents.TOOL);
    }

    // ----------
    // State.
    // ----------

    public Direction facing() { return getBlockState().getValue(ResonantMinerBlock.FACING); }
    public PhaseMinerArea area() { return area; }
    public boolean preview() { return area.preview(); }
    public AABB box() { return MinerArea.box(worldPosition, facing(), area.radius(), area.depth()); }
    public MinerState state() { return state; }

    /** The target's distance forward, from 0 to the area depth: the beam's length.
     *
     *  <p>Measured along {@link #facing}. */
    public int beamDistance() {
        if (target == null) return 0;
        // The beam ends at the target, not at the end of the area.
        var f = facing();
        var d = target.subtract(worldPosition);
        // A dot product with the facing unit vector gives the signed forward distance; cells to
        // the side contribute nothing, and negative values are clamped to 0.
        int along = d.getX() * f.getStepX() + d.getY() * f.getStepY() + d.getZ() * f.getStepZ();
        return Math.clamp(along, 0, area.depth());
    }

    /** Fills the energy buffer. */
    public void precharge() {
        core.setStored(core.capacity());
        setChanged();
    }

    /** 客户端滚动推进。 */
    public float motion() { return motion; }

    public static void clientTick(Level level, BlockPos pos, BlockState state, PhaseResonanceMinerBlockEntity be) {
        // Ease toward full motion while working, toward rest otherwise.
        float want = be.state == MinerState.WORKING ? 1f : 0f;
        // Moves 12% of the remaining gap each tick, for example 0 → 0.12 → 0.226, approaching the
        // target without reaching it.
        be.motion += (want - be.motion) * 0.12f;
    }

    // ---- Accessors. ----

    public @Nullable BlockPos target() { return target; }
    public int crackStage() { return stage; }

    /** Negative breaker id derived from the miner's position. */
    public int crackId() {
        // The id is negative and derived from the position, so it cannot collide with entity ids,
        // which are non-negative; masking to 30 bits keeps the result above Integer.MIN_VALUE,
        // between -1 and -2^30.
        return -1 - (Long.hashCode(worldPosition.asLong()) & 0x3FFFFFFF);
    }

    public SimpleContainer toolSlot() { return tool; }
    public SimpleContainer buffer() { return buffer; }
    public Storage<ItemVariant> outputPort() { return outputPort; }

    public long stored() { return core.stored(); }
    public long capacity() { return core.capacity(); }
    public long mined() { return mined; }

    /** Applies the screen's settings while keeping the Silk Touch bit tracked from the tool.
     *  A new shape restarts the walk. */
    public void setArea(PhaseMinerArea settings) {
        // withSettingsOf keeps the current Silk Touch flag, so the screen cannot override what the
        // tool implies.
        var next = area.withSettingsOf(settings);
        if (next.equals(area)) return;

        // Only radius or depth restart the walk; other setting changes keep the target and cursor.
        boolean reshaped = next.radius() != area.radius() || next.depth() != area.depth();
        area = next;
        if (reshaped && level instanceof ServerLevel server) restart(server);
        setChanged();
        dirty = true;
        sync();
    }

    // ----------
    // GridParticipant.
    // ----------

    @Override public BlockPos gridPos() { return worldPosition; }
    @Override public long demand() { return core.demand(); }
    @Override public void receive(long joules) { core.receive(joules); }

    // ----------
    // The loop.
    // ----------

    public static void serverTick(Level level, BlockPos pos, BlockState blockState, PhaseResonanceMinerBlockEntity be) {
        if (!(level instanceof ServerLevel server)) return;
        GridService.offer(server, be);
        be.measure(server.getGameTime());
        be.refreshSilkTouch(server);
        be.pushOutput(server);
        be.work(server);

        // Send an update only when something the client shows has changed.
        if (be.dirty) {
            be.dirty = false;
            server.sendBlockUpdated(pos, blockState, blockState, Block.UPDATE_CLIENTS);
        }
    }

    private void work(ServerLevel level) {
        var held = tool.getItem(0);
        if (held.isEmpty()) {
            // Without a tool the channel is dropped.
            abandon(level);
            core.idle();
            setState(MinerState.NO_TOOL);
            return;
        }

        // Unloaded, changed, or no longer mineable: drop the target.
        validate(level, held);

        // A finished channel waits for buffer room; it is retried only once the buffer changed.
        if (target != null && progress >= 1) {
            // Equal versions mean the buffer has not changed since the last NO_ROOM, so finish()
            // is skipped; otherwise it is retried, and a second failure records the new version
            // again.
            if (roomVersion == bufferVersion || !finish(level, held)) {
                core.idle();
                setState(MinerState.BLOCKED);
                return;
            }

            // Breaking can wear the tool down to empty; re-reading the slot keeps the loop from
            // mining with a stack that no longer exists.
            held = tool.getItem(0);
            if (held.isEmpty()) {
                setState(MinerState.NO_TOOL);
                return;
            }
        }

        boolean worked = false;
        // Each overclock step either advances the current channel or acquires a new one; when
        // acquire() returns false (sleeping, exhausted budget, nothing eligible) the loop ends
        // early and any remaining steps are unused.
        for (int n = overclock.steps(); n > 0 && (target != null || acquire(level, held)); n--) {
            // Power is drawn per step, so a step that cannot be paid for stops the whole tick as
            // UNPOWERED, keeping the progress already made.
            if (!core.work()) {
                setState(MinerState.UNPOWERED);
                return;
            }

            worked = true;
            progress += perStep;
            if (progress < 1) {
                crack(level, MinerBreakTime.stage(progress));
                continue;
            }

            if (!finish(level, held)) {
                setState(MinerState.BLOCKED);
                return;
            }

            held = tool.getItem(0);
            if (held.isEmpty()) {
                setState(MinerState.NO_TOOL);
                return;
            }
        }

        if (worked) {
            setState(MinerState.WORKING);
        } else {
            core.idle();
            // While scanning, the previous state is kept so a large area mid-pass does not flicker
            // to IDLE between budget-limited scans.
            if (!scanning) setState(MinerState.IDLE);
        }
    }

    /** Re-evaluate the channel against the present world. */
    private void validate(ServerLevel level, ItemStack held) {
        var at = target;
        if (at == null) return;

        // A reloaded target (targetState null) must still lie inside the current area; a live
        // target was chosen from the area, so only the reloaded case is checked against
        // positions().
        if (!reachable(level, at) || (targetState == null && !positions().contains(at))) {
            abandon(level);
            return;
        }

        var now = level.getBlockState(at);
        // Reloaded targets arrive with a null targetState; the first validation adopts whatever is
        // in the world now, so a saved channel resumes against the current block rather than being
        // discarded.
        if (targetState == null) targetState = now;        if (now != targetState || !mineable(level, at, now, held)) {
            abandon(level);
            return;
        }

        // perStep is recomputed every tick, so changes in tool enchantments or efficiency apply
        // mid-channel without restarting it.
        perStep = perStep(level, at, now, held);
        if (perStep <= 0) abandon(level);
        // A channel that could never finish is dropped.
    }

    /** Choose the next cell, examining at most {@link #SCAN_PER_TICK} cells per call. The cursor
     *  carries over between calls. */
    private boolean acquire(ServerLevel level, ItemStack held) {
        scanning = false;
        long now = level.getGameTime();
        if (now < sleepUntil) return false;

        var area = positions();
        for (int i = 0; i < SCAN_PER_TICK; i++) {
            // Wrapping the cursor ends a pass. A pass that broke nothing sleeps RESCAN_TICKS
            // before scanning again, for example from tick 1000 until tick 1020; a productive pass
            // starts the next one immediately.
            if (cursor >= area.size()) {
                cursor = 0;
                boolean mined = minedThisPass;
                minedThisPass = false;
                if (!mined) {
                    sleepUntil = now + RESCAN_TICKS;
                    return false;
                }
            }

            // The cursor is advanced before the cell is examined, so a cell taken as a target is
            // not offered again until the next pass.
            var pos = area.get(cursor++);
            if (!reachable(level, pos)) continue;
            var state = level.getBlockState(pos);
            if (stillRefused(pos, state) || !mineable(level, pos, state, held)) continue;

            // Skip blocks that would never make progress.
            float step = perStep(level, pos, state, held);
            if (step <= 0) continue;

            target = pos;
            targetState = state;
            progress = 0;
            perStep = step;

            // Send the new target to clients.
            dirty = true;
            return true;
        }

        // Running out of SCAN_PER_TICK cells is not a failure: the cursor is kept and the search
        // resumes on the next call.
        scanning = true;
        return false;
    }

    /** Finalize this channel once. Return false for a real block without buffer room. */
    private boolean finish(ServerLevel level, ItemStack held) {
        var at = target;
        var was = targetState;
        if (at == null || was == null) return true;

        var result = MinerBreaker.breakBlock(level, worldPosition, at, was, held, buffer);
        if (result == MinerBreaker.Result.NO_ROOM) {
            roomVersion = bufferVersion;
            return false;
        }

        // A vetoed cell is remembered with its state; stillRefused() skips it until the block
        // there changes.
        if (result == MinerBreaker.Result.VETOED) refused.put(at, was);
        if (result == MinerBreaker.Result.BROKEN) {
            mined++;
            minedThisPass = true;

            long now = level.getGameTime();
            if (MinerStrike.due(lastStrike, now, STRIKE_GAP)) {
                lastStrike = now;
                level.playSound(
                    null,
                    worldPosition,
                    OukaSounds.MINER_STRIKE,
                    SoundSource.BLOCKS,
                    0.8f,
                    0.9f + 0.2f * level.getRandom().nextFloat());
            }
        }
        // An emptied stack is replaced explicitly so the container's setChanged runs, which clears
        // the refusals and marks the entity dirty.
        if (held.isEmpty()) tool.setItem(0, ItemStack.EMPTY);

        // Any outcome other than NO_ROOM resets the marker, so the next full buffer is detected
        // afresh rather than compared against a stale version.
        roomVersion = -1;
        // Clear the channel now rather than waiting for the next tick's validation.
        abandon(level);
        setChanged();
        return true;
    }

    /** Drops the current target and its crack. */
    private void abandon(ServerLevel level) {
        clearCrack(level);
        if (target != null) {
            target = null;
            targetState = null;
            dirty = true;
        }
        progress = 0;
        perStep = 0;
    }

    /** Drops the target and restarts the walk when the shape changed. */
    private void restart(ServerLevel level) {
        abandon(level);
        positions = null;
        cursor = 0;
        minedThisPass = false;
        sleepUntil = 0;
    }

    /** Does the refusal still hold against the block that is there now? */
    private boolean stillRefused(BlockPos pos, BlockState now) {
        BlockState was = refused.get(pos);
        if (was == null) return false;
        // States are compared by identity, as BlockState instances are shared per distinct state;
        // any other state counts as a change.
        if (was == now) return true;

        // The block changed, and a change is a different offer: forget it.
        refused.remove(pos);
        return false;
    }

    /** Show damage, resending only when the stage or position changes. Moving to another block
     *  clears the previous crack. */
    private void crack(ServerLevel level, int newStage) {
        var at = target;
        if (at == null) return;

        // Nothing is sent when neither stage nor position changed, which avoids a packet and a
        // client update every step.
        if (newStage == stage && at.equals(stagePos)) return;

        // The old position's crack is cleared only when the target moved, so a single position is
        // never left showing a stale crack.
        if (stagePos != null && !at.equals(stagePos)) clearCrack(level);
        level.destroyBlockProgress(crackId(), at, newStage);
        stage = newStage;
        stagePos = at;

        // Mark for sync so clients see the new stage.
        dirty = true;
    }

    /** Removes the crack display; refusals are kept. */
    private void clearCrack(ServerLevel level) {
        if (stagePos != null) {
            level.destroyBlockProgress(crackId(), stagePos, -1);
            stagePos = null;
        }
        if (stage != -1) {
            stage = -1;
            dirty = true;        }
    }

    private void setState(MinerState next) {
        if (next != state) {
            state = next;
            dirty = true;
        }
    }

    private void sync() {
        if (level instanceof ServerLevel server && !isRemoved()) {
            server.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    // ----------
    // The area — computed, cached, and only ever recomputed when it must be.
    // ----------

    List<BlockPos> positions() {
        var facing = facing();
        if (positions == null
        || positionsFacing != facing
        || positionsRadius != area.radius()
        || positionsDepth != area.depth()) {
            // Facing is part of the cache key, so rotating the block also rebuilds the list and
            // clears refusals.
            positions = MinerArea.positions(worldPosition, facing, area.radius(), area.depth());

            // A new shape is a new offer. Reusing refusals from the old rectangle
            // would leave cells un-minable for no reason the player can see.
            refused.clear();
            positionsFacing = facing;
            positionsRadius = area.radius();

            positionsDepth = area.depth();
            // Cursor equal to size is allowed; acquire() treats it as the end of a pass and wraps.
            // Only a cursor beyond the new list is reset.
            if (cursor > positions.size()) cursor = 0;
        }

        return positions;
    }

    /** Loaded and block-ticking. */
    static boolean reachable(ServerLevel level, BlockPos pos) {
        return level.isLoaded(pos) && level.shouldTickBlocksAt(pos);
    }

    /** Whether the miner may break this block with {@code held}. */
    static boolean mineable(ServerLevel level, BlockPos pos, BlockState state, ItemStack held) {
        // Block entities are excluded so containers and machines are never broken with their
        // contents.
        if (state.isAir() || state.liquid() || state.hasBlockEntity()) return false;
        if (state.is(OukaTags.MINER_IMMUNE) || MachineParts.isMultiCell(state)) return false;

        // Two-block plants and turtle eggs are excluded.
        if (state.getBlock() instanceof DoublePlantBlock) return false;
        if (state.getBlock() instanceof TurtleEggBlock) return false;

        // Blocks the tool cannot harvest are skipped.
        if (state.requiresCorrectToolForDrops() && !held.isCorrectToolForDrops(state)) return false;

        // Protection check, as the miner's fake player.
        return level.mayInteract(OukaFakePlayers.get(level, OukaFakePlayers.Role.MINER), pos);
    }

    /** Fraction of a block broken per step with {@code held}, four times the
     *  {@link MinerBreakTime#progress} value. Zero means declined. */
    static float perStep(ServerLevel level, BlockPos pos, BlockState state, ItemStack held) {
        // correctTool is true for blocks that drop without the right tool, so they are not
        // penalised.
        boolean correctTool = !state.requiresCorrectToolForDrops() || held.isCorrectToolForDrops(state);
        return MinerBreakTime.progress(
                held.getDestroySpeed(state),
                enchantment(level, Enchantments.EFFICIENCY, held),
                state.getDestroySpeed(level, pos),
                correctTool) * 4.0f;
    }

    /** The level of enchantment {@code key} on {@code held}. */
    static int enchantment(ServerLevel level, ResourceKey<Enchantment> key, ItemStack held) {
        return EnchantmentHelper.getItemEnchantmentLevel(
            level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(key), held);
    }

    // ----------
    // Silk Touch tracking (see {@link PhaseMinerArea#silkTouch}).
    // ----------

    /** Keeps the area's Silk Touch flag equal to the currently held tool. */
    private void refreshSilkTouch(ServerLevel level) {
        var held = tool.getItem(0);
        // An empty slot means no Silk Touch; this runs before work() each tick so breaking uses
        // the flag of the current tool.
        boolean wanted = !held.isEmpty() && enchantment(level, Enchantments.SILK_TOUCH, held) > 0;
        if (wanted == area.silkTouch()) return;

        area = area.withSilkTouch(wanted);
        setChanged();
        dirty = true;
    }

    // ----------
    // Output — the buffer is pushed out automatically.
    // ----------

    /** Pushes buffered items into the storage behind the miner. */
    private void pushOutput(ServerLevel level) {
        if (buffer.isEmpty()) return;

        var f = facing();
        var behind = worldPosition.relative(f.getOpposite());
        // The face is cached and rebuilt only when position or direction changed, e.g. after the
        // miner is rotated.
        if (outFace == null || !outFace.is(behind, f)) outFace = ItemMover.face(behind, f);

        var to = outFace.find(level, false);
        if (to == null || !to.supportsInsertion()) return;

        try (var tx = Transaction.openOuter()) {
            // The transaction is committed only when something moved; otherwise closing it without
            // commit aborts.
            if (ItemMover.move(outputPort, to, variant -> true, PUSH_PER_TICK, tx, memory) > 0) tx.commit();
        }
    }

    // ----------
    // Overclock — more steps per tick, and the draw with it.
    // ----------

    @Override public Overclock overclock() { return overclock; }
    @Override public long baseDraw() { return DRAW; }

    @Override
    public void overclockChanged() {
        core.setDrawPerTick(overclock.draw(DRAW));
        setChanged();
        sync();
    }

    // ----------
    // The screen.
    // ----------

    @Override public BlockPos getScreenOpeningData(ServerPlayer player) { return worldPosition; }
    @Override public Component getDisplayName() {
        return Component.translatable("container.ouka.phase_resonance_miner");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return PhaseResonanceMinerMenu.server(containerId, inventory, this);
    }

    /** Status line: state, blocks mined, buffered items and stored energy. */
    public Component status() {
        int held = 0;
        for (var stack : buffer.getItems()) held += stack.getCount();
        return Component.translatable(
                "ouka.phase_resonance_miner.status",
                Component.translatable(state.key()),
                mined,
                held,
                EnergyFormat.joules(core.stored()));
    }

    // ----------
    // Lifecycle / persistence.
    // ----------

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState blockState) {
        super.preRemoveSideEffects(pos, blockState);
        if (!(level instanceof ServerLevel server)) return;
        // Clear the crack, then drop the tool and the buffer.
        clearCrack(server);
        var contents = new ArrayList<ItemStack>();
        contents.addAll(tool.removeAllItems());
        contents.addAll(buffer.removeAllItems());
        for (var stack : contents) {
            if (!stack.isEmpty()) {
                Containers.dropItemStack(server, pos.getX(), pos.getY(), pos.getZ(), stack);
            }
        }
    }

    @Override
    public void removeComponentsFromTag(ValueOutput output) {
        super.removeComponentsFromTag(output);
        // These keys are dropped from the item form, so a placed miner starts with the default
        // area and a fresh walk; the tool, buffer, energy and count are kept.
        output.discard(TAG_AREA);
        output.discard(TAG_TARGET);
        output.discard(TAG_PROGRESS);
        output.discard(TAG_CURSOR);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);

        // Tool.
        output.store(TAG_TOOL, ItemStack.OPTIONAL_CODEC, tool.getItem(0));

        // Buffer (54 slots).
        List<ItemStack> items = new ArrayList<>(buffer.getItems());
        output.store(TAG_BUFFER, ItemStack.OPTIONAL_CODEC.listOf(), items);

        // Area.
        output.store(TAG_AREA, PhaseMinerArea.CODEC, area);

        // Energy.
        output.putLong(TAG_ENERGY, core.stored());

        // Channel state.
        output.putInt(TAG_CURSOR, cursor);
        output.storeNullable(TAG_TARGET, BlockPos.CODEC, target);
        output.putFloat(TAG_PROGRESS, progress);
        output.putLong(TAG_MINED, mined);

        overclock.save(output);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);

        input.read(TAG_TOOL, ItemStack.OPTIONAL_CODEC).ifPresent(stack -> tool.setItem(0, stack));
        input.read(TAG_BUFFER, ItemStack.OPTIONAL_CODEC.listOf()).ifPresent(items -> {
            // Missing trailing slots are filled with EMPTY so an older or shorter list still
            // clears every slot.
            for (int i = 0; i < BUFFER_SLOTS; i++) {
                buffer.setItem(i, i < items.size() ? items.get(i) : ItemStack.EMPTY);
            }
        });
        area = input.read(TAG_AREA, PhaseMinerArea.CODEC).orElse(PhaseMinerArea.DEFAULT);

        overclock.load(input);
        core.setDrawPerTick(overclock.draw(DRAW));
        core.setStored(input.getLongOr(TAG_ENERGY, 0L));

        // Loaded values are clamped: cursor at least 0, progress 0‥1, stage -1‥9, mined at least
        // 0.
        cursor = Math.max(0, input.getIntOr(TAG_CURSOR, 0));
        // targetState is re-read from the world by the next validation.
        target = input.read(TAG_TARGET, BlockPos.CODEC).orElse(null);
        targetState = null;
        progress = Math.clamp(input.getFloatOr(TAG_PROGRESS, 0f), 0f, 1f);
        mined = Math.max(0L, input.getLongOr(TAG_MINED, 0L));
        // state and stage are read here but only written by getUpdateTag, so they come from sync
        // data rather than saves.
        state = MinerState.byId(input.getIntOr(TAG_STATE, MinerState.IDLE.ordinal()));
        stage = Math.clamp(input.getIntOr(TAG_STAGE, -1), -1, 9);
    }

    // The client needs area, state, target and stage to draw the beam and the crack.

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        var output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
        // Boost data is sent separately so the client can show overclock state along with the full
        // overclock save.
        overclock.saveBoost(output);
        output.store(TAG_AREA, PhaseMinerArea.CODEC, area);
        output.putInt(TAG_STATE, state.ordinal());
        output.storeNullable(TAG_TARGET, BlockPos.CODEC, target);
        output.putInt(TAG_STAGE, stage);
        overclock.save(output);
        return output.buildResult();
    }

    // ----------
    // GeckoLib.
    // ----------

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>("head", 4, test ->
            test.setAndContinue(state == MinerState.WORKING ? WORKING : IDLE)));
    }

    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}
