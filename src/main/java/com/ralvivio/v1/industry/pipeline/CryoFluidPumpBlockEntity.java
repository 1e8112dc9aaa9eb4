package com.ralvivio.v1.industry.pipeline;

import com.geckolib.animatable.GeoBlockEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.util.GeckoLibUtil;
import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.industry.energy.EnergyFormat;
import com.ralvivio.v1.industry.energy.GridParticipant;
import com.ralvivio.v1.industry.energy.GridService;
import com.ralvivio.v1.industry.machine.MachineCore;
import com.ralvivio.v1.industry.machine.Overclock;
import com.ralvivio.v1.industry.transfer.FluidMover;
import com.ralvivio.v1.industry.transfer.StorageFace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.transfer.v1.fluid.FluidStorage;
import net.fabricmc.fabric.api.transfer.v1.fluid.FluidVariant;
import net.fabricmc.fabric.api.transfer.v1.fluid.FluidVariantAttributes;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.storage.StorageView;
import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * The cryo-fluid pump: the single drive of the pipe network attached to it.
 *
 * <p>Each tick the pump:
 *
 * <ol>
 *   <li>floods outward from its sides (never the intake), walking the connected {@code cryo_fluid_pipe}
 *       blocks and listing every external fluid sink touching them (cached in {@link PipeNetworkCache});
 *   <li>reads the distinct fluids in the intake storage;
 *   <li>round-robins each stroke's volume across the sinks with {@link PumpRouting};
 *   <li>tells every pipe of the network which fluid it carries, or releases them when nothing moved.
 * </ol>
 *
 * Every stroke draws the core's per-tick energy; the overclock sets how many strokes fit in one tick.
 */
public class CryoFluidPumpBlockEntity extends BlockEntity implements GridParticipant, GeoBlockEntity, Overclock.Holder {

    /** Energy drawn per stroke (J) before overclocking. */
    public static final long DRAW = 1_000;

    /** Buckets one stroke moves at most. */
    public static final long STROKE_BUCKETS = 8;
    /** Droplets one stroke moves at most: {@code STROKE_BUCKETS} buckets. */
    public static final long STROKE = 648_000L;
    /** Droplets per millibucket. */
    public static final long DROPLETS_PER_MB = 81L;

    /** A stroke considers at most this many distinct fluids from the intake. */
    static final int MAX_KINDS = 8;

    /** Rotor loops: idle and pumping. */
    public static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.cryo_fluid_pump.idle");
    /**
     * PUMPING plays only while the state is PUMPING; every other state, including FULL and
     * UNPOWERED, shows IDLE.
     */
    public static final RawAnimation PUMPING = RawAnimation.begin().thenLoop("animation.cryo_fluid_pump.pumping");

    /**
     * Tag keys shared by the save data and the client update tag; renaming one orphans values
     * already written under the old key.
     */
    private static final String TAG_ENERGY = "energy";
    private static final String TAG_CURSOR = "cursor";
    private static final String TAG_STATE = "state";
    private static final String TAG_FLUID = "fluid";

    /**
     * GeckoLib animation state for this block entity; returned unchanged from
     * getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * The core holds the stored energy; its per-tick draw is replaced by the overclocked draw
     * whenever the overclock changes or loads.
     */
    private final MachineCore core = new MachineCore(DRAW);
    private final Overclock overclock = new Overclock();
    private final PipeNetworkCache networks = new PipeNetworkCache();

    /** Storage faces of the adopted network's sinks, parallel to its sink list, reused across refloods so
     *  a sink that stays keeps its face. */
    private List<StorageFace<FluidVariant>> sinks = List.of();
    /** Pipe block entities of the adopted network in flood order; {@link #upstreams} holds each one's side
     *  toward the pump. */
    private List<CryoFluidPipeBlockEntity> pipes = List.of();
    /**
     * Always the same length as pipes: adopt fills both lists in the same loop, and pump indexes
     * one by the other.
     */
    private List<Direction> upstreams = List.of();
    /**
     * The network the sink and pipe lists were built from; compared by reference, so only a new
     * flood result triggers adopt.
     */
    private PipeFlood.@Nullable Network adopted;
    /** The orientation the cached flood was walked from — a turned pump's network faces another way, so
     *  rotation invalidates it. */
    private @Nullable Direction networkFacing;

    /**
     * Cached lookup for the intake storage; rebuilt only when the intake position or side no
     * longer matches.
     */
    private @Nullable StorageFace<FluidVariant> sourceFace;

    /**
     * Index of the sink the next stroke starts from; kept within the sink count by adopt and
     * wrapped again by PumpRouting.
     */
    private int cursor;
    private PumpState state = PumpState.NO_SOURCE;
    private FluidVariant fluid = FluidVariant.blank();
    /** The pipes currently hold a liquid that must be released once the network runs dry. */
    private boolean flowing;
    /**
     * lastMoved and totalMoved are in droplets (81 per millibucket); status divides lastMoved by
     * DROPLETS_PER_MB for display.
     */
    private long lastMoved;
    private long totalMoved;

    /** Set when the state or the carried fluid changed; the next server tick sends a block update to
     *  clients. */
    private boolean dirty;

    public CryoFluidPumpBlockEntity(BlockPos pos, BlockState state) {
        super(OukaBlockEntities.CRYO_FLUID_PUMP, pos, state);
    }

    /** The intake side. */
    public Direction facing() {
        return getBlockState().getValue(CryoFluidPumpBlock.FACING);
    }

    public PumpState state() {
        return state;
    }

    /** The liquid the pipework last carried ({@code blank} before any). */
    public FluidVariant fluid() {
        return fluid;
    }

    /** Pipes in the adopted network (telemetry). */
    public int pipeCount() {
        return pipes.size();
    }

    /** Positions of the sinks the network drains into, in routing order (telemetry). */
    public List<BlockPos> sinkPositions() {
        List<BlockPos> out = new java.util.ArrayList<>(sinks.size());
        for (StorageFace<FluidVariant> face : sinks) {
            out.add(face.pos());
        }
        return out;
    }

    /** The cached flood result, or the empty network before the first flood. */
    public PipeFlood.Network network() {
        PipeFlood.Network known = networks.peek();
        return known == null ? PipeFlood.Network.EMPTY : known;
    }

    /** Network (re)floods so far (telemetry). */
    public long floods() { return networks.floods(); }

    public int cursor() {
        return cursor;
    }

    /** Droplets moved during the last tick. */
    public long lastMoved() {
        return lastMoved;
    }

    /** Droplets moved over the pump's lifetime. */
    public long totalMoved() {
        return totalMoved;
    }

    public long stored() {
        return core.stored();
    }

    public long capacity() {
        return core.capacity();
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

    public static void serverTick(Level level, BlockPos pos, BlockState blockState,
            CryoFluidPumpBlockEntity be) {
        // Client ticks do nothing; all pumping, grid and sync work is server-side.
        if (!(level instanceof ServerLevel server)) {
            return;
        }
        // The pump offers itself to the grid before pumping, so energy delivered this tick can
        // fund this tick's strokes.
        GridService.offer(server, be);
        be.pump(server);
        // At most one block update per tick, however many times state or fluid changed during
        // pump.
        if (be.dirty) {
            be.dirty = false;
            server.sendBlockUpdated(pos, blockState, blockState, Block.UPDATE_CLIENTS);
        }
    }

    void pump(ServerLevel level) {
        long now = level.getGameTime();
        // The network is refreshed first so this tick routes to the current sinks and pipes.
        refreshNetwork(level, now);

        Storage<FluidVariant> source = source(level);
        // No storage at the intake, or nothing extractable in it: NO_SOURCE.
        List<FluidVariant> kinds = source == null ? List.of() : kinds(source);
        long moved = 0;
        FluidVariant carried = null;
        PumpState next;
        if (kinds.isEmpty()) {
            next = PumpState.NO_SOURCE;
        } else if (sinks.isEmpty()) {
            next = PumpState.NO_SINK;
        } else {
            // FULL stands when sinks exist but no stroke moved anything; the loop overwrites it as
            // soon as a stroke succeeds or power runs out.
            next = PumpState.FULL;
            // One stroke per overclock step; each stroke checks energy again before running.
            for (int n = overclock.steps(); n > 0; n--) {
                // Out of power part-way: PUMPING if an earlier stroke this tick moved fluid,
                // otherwise UNPOWERED.
                if (core.stored() < core.drawPerTick()) {
                    next = moved > 0 ? PumpState.PUMPING : PumpState.UNPOWERED;
                    break;
                }
                Stroke stroke = stroke(level, source, kinds);
                if (stroke == null) {
                    // No kind fits any sink: further strokes this tick would fail too, so the loop
                    // stops and the state stays as it was.
                    break;
                }
                // Energy is drawn only for a stroke that actually moved fluid.
                core.work();
                moved += stroke.amount();
                // With several kinds, the pipes are told the kind of the last successful stroke
                // only.
                carried = stroke.kind();
                next = PumpState.PUMPING;
            }
        }
        // A tick that moved nothing counts as idle for the core.
        if (moved == 0) {
            core.idle();
        }

        lastMoved = moved;
        totalMoved += moved;

        // The pipes carry only when fluid moved this tick; otherwise previously carrying pipes are
        // released once, guarded by flowing.
        if (carried != null) {
            for (int i = 0; i < pipes.size(); i++) {
                pipes.get(i).carry(carried, upstreams.get(i), now, worldPosition);
            }
            if (!carried.equals(fluid)) {
                fluid = carried;
                dirty = true;
            }
            flowing = true;
        } else if (flowing) {
            // Nothing moved this tick: the pipes stop carrying.
            releaseAll(now);
        }
        // setState marks dirty only on a real change, so a steady state sends no updates.
        setState(next);
    }

    /** What one stroke moved: the liquid carried and how much. */
    record Stroke(FluidVariant kind, long amount) {}

    /**
     * Tries each kind in turn, each in its own transaction, and commits the first that moves anything
     * into the sinks; the routing cursor advances past the last sink served. Null when no kind fits.
     */
    private @Nullable Stroke stroke(
            ServerLevel level, Storage<FluidVariant> source, List<FluidVariant> kinds) {
        // Each kind gets its own outer transaction; a kind that moved nothing is rolled back when
        // the try block closes, leaving source and sinks untouched before the next kind is tried.
        for (FluidVariant kind : kinds) {
            try (Transaction transaction = Transaction.openOuter()) {
                PumpRouting.Result result = PumpRouting.stroke(
                        sinks.size(), cursor, STROKE,
                        (index, budget) -> {
                            // Never pour back into the storage being pumped from.
                            Storage<FluidVariant> sink = sinks.get(index).find(level, true);
                            // A sink that is gone, refuses insertion, or is the intake container
                            // itself takes 0, so the router moves on to the next sink.
                            if (sink == null || !sink.supportsInsertion() || StorageFace.sameContainer(source, sink)) {
                                return 0L;
                            }
                            return FluidMover.move(source, sink, variant -> variant.equals(kind), budget, transaction);
                        });
                // Commit and cursor advance only for a kind that moved something, so the routing
                // rotation is not moved by failed attempts.
                if (result.moved() <= 0) {
                    continue;
                }
                transaction.commit();
                cursor = result.nextCursor();
                return new Stroke(kind, result.moved());
            }
        }
        return null;
    }

    /** The distinct non-blank fluids in the source, in view order, capped at {@link #MAX_KINDS}. Empty
     *  when the source does not support extraction. */
    static List<FluidVariant> kinds(Storage<FluidVariant> source) {
        // A source that cannot be extracted from counts as empty, so the state becomes NO_SOURCE
        // rather than FULL.
        if (!source.supportsExtraction()) {
            return List.of();
        }
        List<FluidVariant> out = new java.util.ArrayList<>(2);
        for (StorageView<FluidVariant> view : source.nonEmptyViews()) {
            FluidVariant kind = view.getResource();
            // Deduplicated because several tanks in one storage can hold the same fluid; blank
            // views are skipped.
            if (!kind.isBlank() && !out.contains(kind)) {
                out.add(kind);
                if (out.size() >= MAX_KINDS) {
                    break;
                }
            }
        }
        return out;
    }

    /** The fluid storage on the intake side, looked up through a face cached until the facing changes. */
    private @Nullable Storage<FluidVariant> source(ServerLevel level) {
        Direction facing = facing();
        BlockPos at = worldPosition.relative(facing);
        // The face is looked up from the intake block toward the pump, so it is keyed by that
        // block and the opposite side.
        if (sourceFace == null || !sourceFace.is(at, facing.getOpposite())) {
            sourceFace = FluidMover.face(at, facing.getOpposite());
        }
        return sourceFace.find(level, false);
    }

    /**
     * Keeps the flood projection current: re-walks on a pipe change (the {@link PipeNetworks} epoch), on a
     * facing change, or when a partial flood may now see newly loaded chunks. A new network is adopted,
     * carrying existing {@link StorageFace}s across by sink identity.
     */
    private void refreshNetwork(ServerLevel level, long now) {
        // A rotated pump floods from another side.
        Direction facing = facing();
        // Checked before the cache read so a rotated pump never reuses a flood walked from its old
        // intake.
        if (facing != networkFacing) {
            networks.invalidate();
            networkFacing = facing;
        }
        // Key by topology epoch, not geometry — a fluid-only change keeps the network warm.
        // The loads term finishes what a partial flood started once its chunks come back.
        PipeFlood.Network network = networks.get(
                PipeNetworks.epoch(level), PipeNetworks.chunkLoads(level), now,
                () -> PipeFlood.flood(new LevelView(level), worldPosition, facing, PipeFlood.MAX_PIPES));
        // Reference comparison: a cache hit returns the same Network instance, so adopt runs only
        // after a real reflood.
        if (network != adopted) {
            adopt(level, network, now);
        }
    }

    /** The world side of {@link PipeFlood.World}: plain block-state and storage lookups. */
    private record LevelView(ServerLevel level) implements PipeFlood.World {
        @Override
        public boolean loaded(BlockPos pos) {
            // An unloaded position is reported as such rather than read, so the flood marks itself
            // partial instead of treating it as empty.
            return level.isLoaded(pos);
        }

        @Override
        public boolean pipe(BlockPos pos) {
            // Any block of the pipe class counts, whether or not a pipe block entity is present;
            // adopt drops positions without one.
            return level.getBlockState(pos).getBlock() instanceof CryoFluidPipeBlock;
        }

        @Override
        public boolean opens(BlockPos pipe, Direction side) {
            BlockState held = level.getBlockState(pipe);
            // Re-checks the block type so a position that is no longer a pipe never opens.
            return held.getBlock() instanceof CryoFluidPipeBlock && CryoFluidPipeBlock.opens(held, side);
        }

        @Override
        public boolean sink(BlockPos pos, Direction side) {
            // Another pump's block is never a sink.
            return !(level.getBlockState(pos).getBlock() instanceof CryoFluidPumpBlock)
                    && FluidStorage.SIDED.find(level, pos, side) != null;
        }
    }

    /** A neighbour changed: drop the cached network so the next tick refloods. */
    void neighbourChanged() {
        // Forces a reflood on the next tick even when the epoch has not moved, such as when a sink
        // block appears or disappears.
        networks.invalidate();
    }

    /** Swaps in a fresh flood: sinks that stay keep their faces, pipes that left the network are
     *  released. */
    private void adopt(ServerLevel level, PipeFlood.Network network, long now) {
        // Old sinks are paired with their faces by index; the loop bound guards against the two
        // lists differing in length.
        Map<PipeFlood.Sink, StorageFace<FluidVariant>> known = new HashMap<>();
        if (adopted != null) {
            for (int i = 0; i < sinks.size() && i < adopted.sinks().size(); i++) {
                known.put(adopted.sinks().get(i), sinks.get(i));
            }
        }
        List<StorageFace<FluidVariant>> faces = new java.util.ArrayList<>(network.sinks().size());
        for (PipeFlood.Sink sink : network.sinks()) {
            StorageFace<FluidVariant> face = known.get(sink);
            faces.add(face != null ? face : FluidMover.face(sink.pos(), sink.side()));
        }
        List<CryoFluidPipeBlockEntity> found = new java.util.ArrayList<>(network.pipes().size());
        List<Direction> from = new java.util.ArrayList<>(network.pipes().size());
        Set<CryoFluidPipeBlockEntity> kept = new HashSet<>();
        for (int i = 0; i < network.pipes().size(); i++) {
            // Pipe positions without a loaded pipe block entity are skipped, and their upstream
            // side is dropped with them to keep the lists parallel.
            if (level.getBlockEntity(network.pipes().get(i)) instanceof CryoFluidPipeBlockEntity be) {
                found.add(be);
                from.add(network.parents().get(i));
                kept.add(be);
            }
        }
        // Only pipes that left the network are released here; pipes that stay keep carrying until
        // the next pump tick.
        for (CryoFluidPipeBlockEntity old : pipes) {
            if (!kept.contains(old) && !old.isRemoved()) {
                old.release(now, worldPosition);
            }
        }
        sinks = List.copyOf(faces);
        pipes = List.copyOf(found);
        upstreams = List.copyOf(from);
        adopted = network;
        // The cursor is wrapped into the new sink count, for example cursor 5 with 3 sinks becomes
        // 2; with no sinks it resets to 0.
        cursor = sinks.isEmpty() ? 0 : Math.floorMod(cursor, sinks.size());
    }

    /** Releases every held pipe of the network. */
    private void releaseAll(long now) {
        for (CryoFluidPipeBlockEntity be : pipes) {
            if (!be.isRemoved()) {
                be.release(now, worldPosition);
            }
        }
        flowing = false;
    }

    /** Releases the pipes when the pump goes away while they still carry. */
    @Override
    public void setRemoved() {
        // Only a server-side pump that is still carrying releases its pipes; the flowing flag
        // prevents a second release.
        if (level instanceof ServerLevel server && flowing) {
            releaseAll(server.getGameTime());
        }
        super.setRemoved();
    }

    private void setState(PumpState next) {
        if (next != state) {
            state = next;
            dirty = true;
        }
    }

    // — Overclock.Holder —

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
        // Without this the core would keep drawing the old per-stroke energy after the overclock
        // changes.
        core.setDrawPerTick(overclock.draw(DRAW));
        setChanged();
        if (level instanceof ServerLevel server && !isRemoved()) {
            server.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    /** The status line: state, pipes, sinks, liquid, millibuckets moved last tick, stored energy. */
    public Component status() {
        Component liquid = fluid.isBlank()
                ? Component.translatable("ouka.cryo_fluid_pump.no_fluid")
                : FluidVariantAttributes.getName(fluid);
        return Component.translatable("ouka.cryo_fluid_pump.status", Component.translatable(state.key()),
                pipes.size(), sinks.size(), liquid,
                lastMoved / DROPLETS_PER_MB, EnergyFormat.joules(core.stored()));
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putLong(TAG_ENERGY, core.stored());
        output.putInt(TAG_CURSOR, cursor);
        overclock.save(output);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // The overclock loads first so the core's draw is set before the energy is restored.
        overclock.load(input);
        core.setDrawPerTick(overclock.draw(DRAW));
        core.setStored(input.getLongOr(TAG_ENERGY, 0));
        // A negative saved cursor is raised to 0; a cursor beyond the sink count is wrapped by
        // PumpRouting.
        cursor = Math.max(0, input.getIntOr(TAG_CURSOR, 0));
        // State and fluid are written only in the update tag, so these reads restore client-side
        // data; a save without them falls back to NO_SOURCE and blank.
        state = PumpState.byId(input.getIntOr(TAG_STATE, PumpState.NO_SOURCE.ordinal()));
        fluid = input.read(TAG_FLUID, FluidVariant.CODEC).orElse(FluidVariant.blank());
    }

    /** The routing cursor is not copied onto items. */
    @Override
    public void removeComponentsFromTag(ValueOutput output) {
        super.removeComponentsFromTag(output);
        // Keeps the per-world routing position out of item data when the block is picked with its
        // contents.
        output.discard(TAG_CURSOR);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
        overclock.saveBoost(output);
        output.putInt(TAG_STATE, state.ordinal());
        // A blank fluid is left out, and loadAdditional reads a missing key back as blank.
        if (!fluid.isBlank()) {
            output.store(TAG_FLUID, FluidVariant.CODEC, fluid);
        }
        overclock.save(output);
        return output.buildResult();
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The controller re-evaluates the state on every frame, so the rotor follows state changes
        // delivered by block updates.
        controllers.add(new AnimationController<>("rotor", 4,
                test -> test.setAndContinue(rotorAnimation(state))));
    }

    /** The rotor turns only while the pump moves fluid. */
    public static RawAnimation rotorAnimation(PumpState state) {
        return state == PumpState.PUMPING ? PUMPING : IDLE;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
