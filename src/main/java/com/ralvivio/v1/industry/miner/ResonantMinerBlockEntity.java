package com.ralvivio.v1.industry.miner;

import com.geckolib.animatable.GeoBlockEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.util.GeckoLibUtil;
import com.ralvivio.v1.common.component.MinerAreaComponent;
import com.ralvivio.v1.common.component.OukaDataComponents;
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
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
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
 * The Resonant Miner. Breaks the blocks of the area in front of it one at a time with the held tool,
 * drawing energy from the grid, collects the drops in a buffer and pushes them into the storage behind it.
 */
public class ResonantMinerBlockEntity extends BlockEntity
        implements GridParticipant, GeoBlockEntity, Overclock.Holder, ExtendedMenuProvider<BlockPos> {

    /** Energy drawn per tick at base speed. */
    public static final long DRAW = 4_000L;
    /** Slot count of the output buffer. */
    public static final int BUFFER_SLOTS = 27;
    /** Positions inspected per acquisition call. */
    public static final int SCAN_PER_TICK = 32;
    /** Ticks to wait after a full pass that mined nothing. */
    public static final int RESCAN_TICKS = 20;
    /** Items pushed out of the buffer per tick. */
    public static final long PUSH_PER_TICK = 64L;
    /** Minimum game ticks between two strike sounds. */
    public static final int STRIKE_GAP = 4;
    /** Head animations. */
    public static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.resonant_miner_head.idle");
    public static final RawAnimation WORKING = RawAnimation.begin().thenLoop("animation.resonant_miner_head.working");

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

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private final MachineCore core = new MachineCore(DRAW);
    private final Overclock overclock = new Overclock();

    /** Holds a single tool; only items with a tool component are accepted. */
    private final SimpleContainer tool = new SimpleContainer(1) {
        @Override
        public int getMaxStackSize() {
            return 1;
        }

        @Override
        public boolean canPlaceItem(int slot, ItemStack stack) {
            return isTool(stack);
        }

        @Override
        public void setChanged() {
            super.setChanged();
            // A different tool may change what can be mined, so refused blocks are looked at again.
            refused.clear();
            ResonantMinerBlockEntity.this.setChanged();
        }
    };

    private final SimpleContainer buffer = new SimpleContainer(BUFFER_SLOTS) {
        @Override
        public void setChanged() {
            super.setChanged();
            // The bump is what releases a parked target, so every buffer change must go through
            // this method, including pushes and loads.
            bufferVersion++; // a change may have freed room for a parked target
            ResonantMinerBlockEntity.this.setChanged();
        }
    };
    /** The output face: an extract-only view of the buffer. */
    private final Storage<ItemVariant> outputPort = FilteringStorage
            .extractOnlyOf(ContainerStorage.of(buffer, null));
    private final ItemMover.Memory memory = new ItemMover.Memory();
    private @Nullable StorageFace<ItemVariant> outFace;

    /** The area settings; also carried by the item as a component. */
    private MinerAreaComponent area = MinerAreaComponent.DEFAULT;

    // ---- acquisition ----
    private @Nullable List<BlockPos> positions;
    private @Nullable Direction positionsFacing;
    /**
     * -1 never equals a real radius or depth, so the first call always builds the list.
     */
    private int positionsRadius = -1;
    private int positionsDepth = -1;
    private int cursor;
    private boolean minedThisPass;
    /** Blocks whose break was vetoed, with the state they had; skipped while that state stays. */
    private final Map<BlockPos, BlockState> refused = new HashMap<>();
    /** True while a pass ran out of its per-tick budget and continues next tick. */
    private boolean scanning;
    private long sleepUntil;

    // ---- current target ----
    private @Nullable BlockPos target;
    private @Nullable BlockState targetState; // re-read after a load
    private float progress;
    private float perStep;
    /** Bumped on every buffer change. */
    private int bufferVersion;
    /** {@link #bufferVersion} at which the parked target last found no room; -1 when not parked. */
    private int roomVersion = -1;

    // ---- presentation ----
    private int stage = -1;
    private @Nullable BlockPos stagePos;
    /**
     * Starts as far in the past as possible, so the first break is not held back by the strike
     * gap.
     */
    private long lastStrike = Long.MIN_VALUE;
    private long mined;
    private MinerState state = MinerState.IDLE;
    private boolean dirty;

    public ResonantMinerBlockEntity(BlockPos pos, BlockState state) {
        super(OukaBlockEntities.RESONANT_MINER, pos, state);
    }

    public static boolean isTool(ItemStack stack) {
        return !stack.isEmpty() && stack.has(DataComponents.TOOL);
    }

    // ── facts ────────────────────────────────────────────────────────────

    public Direction facing() {
        return getBlockState().getValue(ResonantMinerBlock.FACING);
    }

    public MinerAreaComponent area() {
        return area;
    }

    public boolean preview() {
        return area.preview();
    }

    /** The bounding box of the mined area. */
    public AABB box() {
        return MinerArea.box(worldPosition, facing(), area.radius(), area.depth());
    }

    public MinerState state() {
        return state;
    }

    public @Nullable BlockPos target() {
        return target;
    }

    public int crackStage() {
        return stage;
    }

    /** A stable negative id per position, so it cannot clash with entity ids. */
    public int crackId() {
        // Masking to 30 bits keeps the result between -1 and -2^30, so it never reaches zero or a
        // positive entity id and never overflows.
        return -1 - (Long.hashCode(worldPosition.asLong()) & 0x3FFF_FFFF);
    }

    public SimpleContainer toolSlot() {
        return tool;
    }

    public SimpleContainer buffer() {
        return buffer;
    }

    public Storage<ItemVariant> outputPort() {
        return outputPort;
    }

    public long stored() {
        return core.stored();
    }

    public long capacity() {
        return core.capacity();
    }

    public long mined() {
        return mined;
    }

    /** Applies new settings; a change of radius or depth restarts the scan. */
    public void setArea(MinerAreaComponent settings) {
        MinerAreaComponent next = area.withSettingsOf(settings);
        if (next.equals(area)) {
            return;
        }
        boolean reshaped = next.radius() != area.radius() || next.depth() != area.depth();
        area = next;
        // Only the server holds scan state. On the client the new area is used once positions() is
        // next rebuilt.
        if (reshaped && level instanceof ServerLevel server) {
            restart(server);
        }
        setChanged();
        dirty = true;
        sync();
    }

    // ── work ─────────────────────────────────────────────────────────────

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

    public static void serverTick(Level level, BlockPos pos, BlockState blockState, ResonantMinerBlockEntity be) {
        if (!(level instanceof ServerLevel server)) {
            return;
        }
        GridService.offer(server, be);
        be.refreshSilkTouch(server);
        // Output is pushed before work, so room freed this tick can unpark a blocked break in the
        // same tick.
        be.pushOutput(server); // every tick, so output keeps moving while blocked
        be.work(server);
        if (be.dirty) {
            be.dirty = false;
            // All presentation changes made during the tick are sent in at most one client update.
            server.sendBlockUpdated(pos, blockState, blockState, Block.UPDATE_CLIENTS);
        }
    }

    /**
     * One tick of mining: checks the target, retries a break that found no room, then advances the
     * progress once per overclock step. A break whose drops find no room parks the target.
     */
    private void work(ServerLevel level) {
        ItemStack held = tool.getItem(0);
        if (held.isEmpty()) {
            abandon(level);
            core.idle();
            setState(MinerState.NO_TOOL);
            return;
        }
        validate(level, held);
        // A parked break is retried only once the buffer has changed since it found no room.
        if (target != null && progress >= 1) {
            // A parked break is retried only after bufferVersion has moved past the roomVersion
            // recorded when it found no room; until then the miner idles as BLOCKED without
            // drawing energy.
            if (roomVersion == bufferVersion || !finish(level, held)) {
                core.idle();
                setState(MinerState.BLOCKED);
                return;
            }
            // finish may have used up the last durability, and every later step needs a present
            // tool.
            held = tool.getItem(0); // the tool may have broken
            if (held.isEmpty()) {
                setState(MinerState.NO_TOOL);
                return;
            }
        }
        boolean worked = false;
        // Each overclock step draws energy and adds perStep once. It may also acquire a new target
        // after the previous one finished in the same tick.
        for (int n = overclock.steps(); n > 0; n--) {
            if (target == null && !acquire(level, held)) {
                break;
            }
            // Running out of energy keeps the target and its progress, so the break resumes once
            // power returns.
            if (!core.work()) {
                setState(MinerState.UNPOWERED);
                return;
            }
            worked = true;
            progress += perStep;
            if (progress < 1) {
                crack(level, MinerBreakTime.stage(progress));
            } else if (!finish(level, held)) {
                setState(MinerState.BLOCKED);
                return;
            } else if ((held = tool.getItem(0)).isEmpty()) { // the tool may have broken
                setState(MinerState.NO_TOOL);
                return;
            }
        }
        if (worked) {
            setState(MinerState.WORKING);
        } else {
            core.idle(); // nothing to mine this tick
            if (!scanning) {
                setState(MinerState.IDLE);
            }
        }
    }

    /** Drops the target if it changed, left the area or can no longer be mined; refreshes its break speed. */
    private void validate(ServerLevel level, ItemStack held) {
        BlockPos at = target;
        if (at == null) {
            return;
        }
        // After a load targetState is null and the saved target is trusted only if it still lies
        // in the current area; otherwise a changed radius, depth or facing would keep mining
        // outside it.
        if (!reachable(level, at) || targetState == null && !positions().contains(at)) {
            abandon(level);
            return;
        }
        BlockState now = level.getBlockState(at);
        if (targetState == null) {
            // The state seen now becomes the baseline. A block changed while unloaded is therefore
            // accepted rather than abandoned.
            targetState = now; // first check after a load
        }
        if (now != targetState || !mineable(level, at, now, held)) {
            abandon(level);
        } else if ((perStep = perStep(level, at, now, held)) <= 0) {
            abandon(level); // cannot be broken
        }
    }

    /**
     * Looks for the next mineable block in the area, checking at most {@link #SCAN_PER_TICK} positions
     * per call. After a full pass that mined nothing it waits {@link #RESCAN_TICKS} before scanning again.
     * Returns true when a new target was chosen.
     */
    private boolean acquire(ServerLevel level, ItemStack held) {
        scanning = false;
        long now = level.getGameTime();
        if (now < sleepUntil) {
            return false;
        }
        List<BlockPos> area = positions();
        for (int i = 0; i < SCAN_PER_TICK; i++) {
            if (cursor >= area.size()) {
                cursor = 0;
                // minedThisPass is read and then cleared, so each pass judges only its own breaks.
                // Only a pass that broke nothing puts the miner to sleep.
                boolean mined = minedThisPass; // read-and-reset: a pass that mined something starts over at once
                minedThisPass = false;
                if (!mined) {
                    // Sleeping stops an area with nothing mineable from being rescanned every
                    // tick.
                    sleepUntil = now + RESCAN_TICKS;
                    return false;
                }
            }
            BlockPos pos = area.get(cursor++);
            if (!reachable(level, pos)) {
                // An unloaded position is skipped without being added to refused, so it is tried
                // again once loaded.
                continue; // not loaded; looked at again next pass
            }
            BlockState candidate = level.getBlockState(pos);
            if (stillRefused(pos, candidate) || !mineable(level, pos, candidate, held)) {
                continue;
            }
            float step = perStep(level, pos, candidate, held);
            if (step <= 0) {
                continue;
            }
            target = pos;
            targetState = candidate;
            progress = 0;
            perStep = step;
            dirty = true;
            return true;
        }
        // The per-call budget ran out mid-pass. The work loop reads this flag and keeps the
        // current state instead of showing IDLE.
        scanning = true; // the pass continues next tick
        return false;
    }

    /**
     * Breaks the target into the buffer. Returns false only when the drops had no room; the target then
     * stays parked until the buffer changes. A vetoed block is remembered in {@link #refused} and skipped.
     */
    private boolean finish(ServerLevel level, ItemStack held) {
        BlockPos at = target;
        BlockState was = targetState;
        if (at == null || was == null) {
            return true;
        }
        MinerBreaker.Result result = MinerBreaker.breakBlock(level, worldPosition, at, was, held, buffer);
        if (result == MinerBreaker.Result.NO_ROOM) {
            // Recording the buffer version parks the target. work will not retry until some buffer
            // change bumps bufferVersion.
            roomVersion = bufferVersion; // park until the buffer changes
            return false;
        }
        if (result == MinerBreaker.Result.VETOED) {
            // The state is stored with the position so that any replacement of the block makes
            // stillRefused drop the entry.
            this.refused.put(at, was); // skipped only while the block stays unchanged
        }
        if (result == MinerBreaker.Result.BROKEN) {
            mined++;
            minedThisPass = true;
            long now = level.getGameTime();
            if (MinerStrike.due(lastStrike, now, STRIKE_GAP)) {
                lastStrike = now;
                level.playSound(null, worldPosition, OukaSounds.MINER_STRIKE, SoundSource.BLOCKS, 0.8f,
                        0.9f + 0.2f * level.getRandom().nextFloat());
            }
        }
        if (held.isEmpty()) {
            // A broken tool is cleared through setItem, which fires the container's setChanged and
            // so also clears refused.
            tool.setItem(0, ItemStack.EMPTY); // the tool broke; clear the slot
        }
        // Unparks the miner so the next NO_ROOM records a fresh version.
        roomVersion = -1;
        abandon(level);
        setChanged();
        return true;
    }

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

    private void restart(ServerLevel level) {
        abandon(level);
        positions = null;
        cursor = 0;
        minedThisPass = false;
        // Clearing the sleep makes a reshaped area scan immediately instead of waiting out
        // RESCAN_TICKS.
        sleepUntil = 0; // the new area is scanned at once
    }

    // ── the acquisition's memory ─────────────────────────────────────────

    private boolean stillRefused(BlockPos pos, BlockState now) {
        BlockState was = refused.get(pos);
        if (was == null) {
            return false;
        }
        if (was != now) {
            refused.remove(pos); // the block changed — look at it again
            return false;
        }
        return true;
    }

    // ── presentation ─────────────────────────────────────────────────────

    private void crack(ServerLevel level, int newStage) {
        BlockPos at = target;
        if (at == null || newStage == stage && at.equals(stagePos)) {
            return;
        }
        if (stagePos != null && !at.equals(stagePos)) {
            // When the target moves, the old position's crack is removed before the new one is
            // drawn, because both use the same crackId.
            clearCrack(level); // never leave a crack hanging on a block left behind
        }
        level.destroyBlockProgress(crackId(), at, newStage);
        stage = newStage;
        stagePos = at;
        // The stage is sent in the update tag so clients can show it.
        dirty = true; // crack progress rides the block entity update packet
    }

    private void clearCrack(ServerLevel level) {
        if (stagePos != null) {
            level.destroyBlockProgress(crackId(), stagePos, -1);
            stagePos = null;
        }
        if (stage != -1) {
            stage = -1;
            dirty = true;
        }
    }

    private void setState(MinerState next) {
        if (next != state) {
            state = next;
            dirty = true;
        }
    }

    private void sync() {
        if (level instanceof ServerLevel && !isRemoved()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    // ── area geometry ────────────────────────────────────────────────────

    /** The area's positions in scan order, rebuilt when facing or shape change. */
    List<BlockPos> positions() {
        Direction facing = facing();
        if (positions == null || positionsFacing != facing
                || positionsRadius != area.radius() || positionsDepth != area.depth()) {
            positions = MinerArea.positions(worldPosition, facing, area.radius(), area.depth());
            // Refusals are keyed by position, so they mean nothing once the set of positions
            // changes.
            refused.clear(); // new area — forget the refusals
            positionsFacing = facing;
            positionsRadius = area.radius();
            positionsDepth = area.depth();
            // A cursor equal to the size is left alone, since acquire wraps it and closes that
            // pass. Only a cursor past the end is reset here.
            if (cursor > positions.size()) {
                cursor = 0; // the area shrank under the scan
            }
        }
        return positions;
    }

    /** Only loaded positions whose blocks tick are mined. */
    static boolean reachable(ServerLevel level, BlockPos pos) {
        return level.isLoaded(pos) && level.shouldTickBlocksAt(pos);
    }

    // ── mineability ──────────────────────────────────────────────────────

    /**
     * Whether the miner may break this block with the held tool. Air, fluids, blocks with a block entity,
     * the miner-immune tag, multiblock cells, double plants and turtle eggs are never mined; blocks that
     * need the correct tool for drops need it here too; and the miner's fake player must be allowed to
     * interact at the position.
     */
    static boolean mineable(ServerLevel level, BlockPos pos, BlockState state, ItemStack held) {
        if (state.isAir() || state.liquid() || state.hasBlockEntity()
                || state.is(OukaTags.MINER_IMMUNE) || MachineParts.isMultiCell(state)) {
            return false;
        }
        Block block = state.getBlock();
        if (block instanceof DoublePlantBlock || block instanceof TurtleEggBlock) {
            return false;
        }
        if (state.requiresCorrectToolForDrops() && !held.isCorrectToolForDrops(state)) {
            return false;
        }
        // The miner's fake player stands in for a player, so protected areas refuse the break
        // exactly as they would for a player.
        return level.mayInteract(OukaFakePlayers.get(level, OukaFakePlayers.Role.MINER), pos);
    }

    static float perStep(ServerLevel level, BlockPos pos, BlockState state, ItemStack held) {
        // A block the tool cannot harvest still gets a speed, presumably slower; mineable has
        // already filtered it out when it needs the correct tool.
        boolean harvestable = !state.requiresCorrectToolForDrops() || held.isCorrectToolForDrops(state);
        return MinerBreakTime.progress(held.getDestroySpeed(state), enchantment(level, Enchantments.EFFICIENCY, held),
                state.getDestroySpeed(level, pos), harvestable);
    }

    static int enchantment(ServerLevel level, ResourceKey<Enchantment> key, ItemStack held) {
        return EnchantmentHelper.getItemEnchantmentLevel(
                level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(key), held);
    }

    /** Keeps the area's silk-touch flag in step with the held tool's enchantment. */
    private void refreshSilkTouch(ServerLevel level) {
        ItemStack held = tool.getItem(0);
        // An empty slot counts as no silk touch.
        boolean silk = !held.isEmpty() && enchantment(level, Enchantments.SILK_TOUCH, held) > 0;
        if (silk != area.silkTouch()) {
            area = area.withSilkTouch(silk);
            setChanged();
            dirty = true;
        }
    }

    // ── the movers ───────────────────────────────────────────────────────

    /** Pushes buffered items into the storage behind the miner. */
    private void pushOutput(ServerLevel level) {
        if (buffer.isEmpty()) {
            return;
        }
        Direction facing = facing();
        BlockPos behind = worldPosition.relative(facing.getOpposite());
        // The face is cached and rebuilt only when the position behind the miner or its facing
        // changes.
        if (outFace == null || !outFace.is(behind, facing)) {
            outFace = ItemMover.face(behind, facing);
        }
        Storage<ItemVariant> into = outFace.find(level, false);
        if (into != null && into.supportsInsertion()) {
            try (Transaction tx = Transaction.openOuter()) {
                // Committing only when something moved; otherwise the transaction closes and rolls
                // back.
                if (ItemMover.move(outputPort, into, v -> true, PUSH_PER_TICK, tx, memory) > 0) {
                    tx.commit();
                }
            }
        }
    }

    // ── overclock ────────────────────────────────────────────────────────

    @Override
    public Overclock overclock() {
        return overclock;
    }

    @Override
    public long baseDraw() {
        return DRAW;
    }

    @Override
    public void overclockChanged() {
        core.setDrawPerTick(overclock.draw(DRAW));
        setChanged();
        sync();
    }

    // ── menu ─────────────────────────────────────────────────────────────

    @Override
    public BlockPos getScreenOpeningData(ServerPlayer player) {
        return worldPosition;
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.ouka.resonant_miner");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return ResonantMinerMenu.server(containerId, inventory, this);
    }

    /** Status line: state, blocks mined, buffered items and stored energy. */
    public Component status() {
        int held = 0;
        for (ItemStack stack : buffer.getItems()) {
            held += stack.getCount();
        }
        return Component.translatable("ouka.resonant_miner.status", Component.translatable(state.key()),
                mined, held, EnergyFormat.joules(core.stored()));
    }

    // ── lifecycle ────────────────────────────────────────────────────────

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
        if (!(level instanceof ServerLevel server)) {
            return;
        }
        // The crack overlay is cleared before the items drop, so no crack is left on a block the
        // removed miner was breaking.
        clearCrack(server);
        // Drop the tool and the buffer contents.
        List<ItemStack> drops = new ArrayList<>();
        drops.addAll(tool.removeAllItems());
        drops.addAll(buffer.removeAllItems());
        for (ItemStack stack : drops) {
            if (!stack.isEmpty()) {
                Containers.dropItemStack(server, pos.getX(), pos.getY(), pos.getZ(), stack);
            }
        }
    }

    @Override
    protected void applyImplicitComponents(DataComponentGetter components) {
        super.applyImplicitComponents(components);
        MinerAreaComponent carried = components.get(OukaDataComponents.MINER_AREA);
        if (carried != null) {
            area = area.withSettingsOf(carried);
        }
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        if (!area.defaultSettings()) {
            // Silk touch follows the held tool and is not carried by the item. Default settings
            // add no component at all, so such items keep stacking.
            components.set(OukaDataComponents.MINER_AREA, area.withSilkTouch(false));
        }
    }

    @Override
    public void removeComponentsFromTag(ValueOutput output) {
        super.removeComponentsFromTag(output);
        // These tags duplicate or depend on the item component and must not survive into a placed
        // copy: a stale target or cursor would belong to the old position.
        output.discard(TAG_AREA);
        output.discard(TAG_TARGET);
        output.discard(TAG_PROGRESS);
        output.discard(TAG_CURSOR);
    }

    // ── persistence ──────────────────────────────────────────────────────

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.store(TAG_TOOL, ItemStack.OPTIONAL_CODEC, tool.getItem(0));
        List<ItemStack> items = new ArrayList<>(buffer.getItems());
        output.store(TAG_BUFFER, ItemStack.OPTIONAL_CODEC.listOf(), items);
        output.store(TAG_AREA, MinerAreaComponent.CODEC, area);
        output.putLong(TAG_ENERGY, core.stored());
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
            // All 27 slots are written. Missing entries become empty and entries past the slot
            // count are ignored.
            for (int i = 0; i < BUFFER_SLOTS; i++) {
                buffer.setItem(i, i < items.size() ? items.get(i) : ItemStack.EMPTY);
            }
        });
        area = input.read(TAG_AREA, MinerAreaComponent.CODEC).orElse(MinerAreaComponent.DEFAULT);
        overclock.load(input);
        // The draw per tick is rebuilt from the loaded overclock before energy is stored, so the
        // core matches the saved boost.
        core.setDrawPerTick(overclock.draw(DRAW));
        core.setStored(input.getLongOr(TAG_ENERGY, 0L));
        // Negative or oversized cursors are bounded here or by positions(), where a cursor past
        // the area size is reset.
        cursor = Math.max(0, input.getIntOr(TAG_CURSOR, 0));
        target = input.read(TAG_TARGET, BlockPos.CODEC).orElse(null);
        // A saved target carries no state. validate reads it on the first tick and then checks
        // that it is still in the area.
        targetState = null; // read again by the next validate
        // A saved progress of 1 reloads as a parked break that is retried on the next tick.
        progress = Math.clamp(input.getFloatOr(TAG_PROGRESS, 0f), 0f, 1f);
        mined = Math.max(0, input.getLongOr(TAG_MINED, 0L));
        // The state and stage appear only in the update tag, so these reads serve the client copy;
        // in a world save they fall back to IDLE and -1.
        state = MinerState.byId(input.getIntOr(TAG_STATE, MinerState.IDLE.ordinal()));
        // -1 means no crack; 0 to 9 are the crack stages.
        stage = Math.clamp(input.getIntOr(TAG_STAGE, -1), -1, 9);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
        // The client needs the boost as well as the full overclock data to draw the head and the
        // menu.
        overclock.saveBoost(output);
        output.store(TAG_AREA, MinerAreaComponent.CODEC, area);
        output.putInt(TAG_STATE, state.ordinal());
        // Clients read the target to show the working position; it is null when idle.
        output.storeNullable(TAG_TARGET, BlockPos.CODEC, target);
        output.putInt(TAG_STAGE, stage);
        overclock.save(output);
        return output.buildResult();
    }

    // ── GeckoLib ─────────────────────────────────────────────────────────

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>("head", 4,
                test -> test.setAndContinue(state == MinerState.WORKING ? WORKING : IDLE)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
