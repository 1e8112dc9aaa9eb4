/*
 * Runs a solar tower on the server. Each tick it offers itself to the energy grid and rescans
 * nearby heliostats now and then to claim the nearest ones. It then adds up the heat from the
 * claimed mirrors that still point back at it, and passes that heat and a grid request to its
 * SolarTower model to get this tick's output. The `mirrors` list is the state that scanning,
 * ticking, removal and saving share. Clients get only the fill and turbine levels, each rounded to
 * one of 32 steps, and ease a gauge toward the fill.
 */
package com.ralvivio.v1.industry.solar;

import com.geckolib.animatable.GeoBlockEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.util.GeckoLibUtil;
import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.industry.energy.EnergyFormat;
import com.ralvivio.v1.industry.energy.GridParticipant;
import com.ralvivio.v1.industry.energy.GridService;
import com.ralvivio.v1.industry.machine.ModelSpace;
import com.ralvivio.v1.industry.machine.PartMachineEntity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class SolarTowerBlockEntity extends BlockEntity implements GridParticipant, GeoBlockEntity, PartMachineEntity, MirrorReceiver {

    /**
     * Rescan period in ticks, offset by position in `serverTick` so towers rescan on different
     * ticks.
     */
    public static final int SCAN_EVERY = 100;
    /**
     * Number of steps the fill and turbine levels are rounded to for clients; the client clamps
     * what it receives to 0..32.
     */
    static final int STEPS = 32;
    private static final String TAG_STORED = "stored";
    private static final String TAG_TURBINE = "turbine";
    private static final String TAG_MIRRORS = "mirrors";
    /**
     * Written only by `getUpdateTag`, never by `saveAdditional`, so a saved load leaves the shown
     * values as they were.
     */
    private static final String TAG_SENT_FILL = "shown_fill";
    private static final String TAG_SENT_TURBINE = "shown_turbine";

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private final SolarTower tower = new SolarTower();
    /**
     * Positions claimed in the last scan, nearest first; saved to disk and sent to clients.
     */
    private final List<BlockPos> mirrors = new ArrayList<>();

    private long output;
    private double collected;
    private boolean scanned;
    private boolean dropSuppressed;
    /**
     * Starts at -1, which the rounded level of a non-negative store never equals, so the first
     * server tick always sends an update.
     */
    private int sentFill = -1;
    private int sentTurbine = -1;
    /**
     * Client-side copies of the levels read from the update tag; on the server they stay at
     * whatever was last loaded.
     */
    private int shownFill;
    private int shownTurbine;
    /**
     * Gauge angle in degrees; `gaugeBefore` holds the previous tick's value for interpolation
     * between frames.
     */
    private float gauge = -120.0F;
    private float gaugeBefore = -120.0F;

    public SolarTowerBlockEntity(BlockPos pos, BlockState state) {
        super(OukaBlockEntities.SOLAR_TOWER, pos, state);
    }

    public SolarTower tower() {
        return tower;
    }

    public List<BlockPos> mirrors() {
        // An unmodifiable copy, so callers cannot change the claimed list.
        return List.copyOf(mirrors);
    }

    public long output() {
        return output;
    }

    public double collected() {
        return collected;
    }

    @Override
    public double[] receiverCentre() {
        // Turns the receiver point, RECEIVER_Y above the tower's model origin, into world
        // coordinates for the block's facing.
        Direction facing = getBlockState().getValue(SolarTowerBlock.FACING);
        return ModelSpace.toWorld(worldPosition, facing, 0, SolarGeometry.RECEIVER_Y, 0);
    }

    @Override
    public BlockPos gridPos() {
        return worldPosition;
    }

    @Override
    public long produce() {
        return output;
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, SolarTowerBlockEntity be) {
        if (!(level instanceof ServerLevel server)) return;

        GridService.offer(server, be);

        // Desync the rescans by position so towers do not all rescan on the same tick.
        if (!be.scanned || Math.floorMod(server.getGameTime() + pos.asLong(), SCAN_EVERY) == 0) {
            // `scanned` is not saved, so a tower scans on its first tick after loading; after
            // that, a position that packs to 37 rescans at game times 63, 163, 263 and so on.
            be.scan(server);
            be.scanned = true;
        }

        double[] sun = SolarTower.sun(SolarTower.sunAngle(server.getOverworldClockTime()));
        double rain = server.getRainLevel(1.0F);
        double[] receiver = be.receiverCentre();
        double collected = 0;
        for (BlockPos mirror : be.mirrors) {
            // Unloaded mirrors add nothing this tick but stay claimed.
            if (!server.isLoaded(mirror)) continue;
            if (!(server.getBlockEntity(mirror) instanceof HeliostatBlockEntity h)) continue;
            // A mirror taken by another tower since the last scan stays in the list until the next
            // scan, but its heat is left out here.
            if (!h.tower().map(pos::equals).orElse(false)) continue;
            collected += SolarTower.mirrorHeat(sun, h.mirrorCentre(), receiver,
                    server.canSeeSky(mirror.above(2)), rain);
        }
        be.collected = collected;
        be.output = be.tower.step(collected, be.request(server));
        be.setChanged();

        // Only resend to clients when the quantised fill or turbine level changes.
        int fill = (int) Math.round(be.tower.stored() / SolarTower.TANK * STEPS);
        // The turbine level scales output against 20000; for example, an output of 10000 gives
        // round(0.5 × 32) = 16.
        int turbine = (int) Math.round(be.output / 20000.0 * STEPS);
        if (fill != be.sentFill || turbine != be.sentTurbine) {
            be.sentFill = fill;
            be.sentTurbine = turbine;
            // Makes the server send `getUpdatePacket` to clients, which carries `getUpdateTag`.
            server.sendBlockUpdated(pos, state, state, Block.UPDATE_CLIENTS);
        }
    }

    /**
     * How much to ask the grid to spend this tick: current demand plus free storage room,
     * less what other producers already supply, capped at 20000.
     */
    long request(ServerLevel server) {
        GridService.NetworkReport report = GridService.reportAt(server, worldPosition);
        // A tower with no network report asks for nothing.
        if (report == null) return 0;

        // Subtracts this tower's own last output so it is not counted as another producer.
        long others = Math.max(0, report.produced() - output);
        // Free storage room, never negative and never more than RATED.
        long room = Math.max(0, Math.min(report.capacity() - report.stored(), SolarTower.RATED));
        // For example, demand 5000 plus room 3000 minus others 2000 gives 6000.
        long want = report.demanded() + room - others;
        if (report.wasted() > 0) {
            // More is arriving than the network can take right now; back off by the surplus.
            want = Math.min(want, output - report.wasted());
        }
        return Math.clamp(want, 0L, SolarTower.RATED);
    }

    /**
     * Find the mirrors in reach and claim up to 32 of the nearest for this tower.
     */
    void scan(ServerLevel server) {
        int r = SolarTower.MIRROR_RADIUS;
        BlockPos pos = worldPosition;
        List<HeliostatBlockEntity> found = new ArrayList<>();

        // `>> 4` floors negative coordinates too, so this covers every chunk that overlaps the
        // square of radius r.
        for (int cx = (pos.getX() - r) >> 4; cx <= (pos.getX() + r) >> 4; cx++) {
            for (int cz = (pos.getZ() - r) >> 4; cz <= (pos.getZ() + r) >> 4; cz++) {
                // Only chunks that are already loaded are searched.
                if (!server.hasChunk(cx, cz)) continue;
                LevelChunk chunk = server.getChunk(cx, cz);
                for (BlockEntity be : chunk.getBlockEntities().values()) {
                    if (!(be instanceof HeliostatBlockEntity h)) continue;
                    // `reach` applies the exact reach shape; the chunk loops only bound the
                    // search.
                    if (!reach(pos, h.getBlockPos())) continue;
                    if (!mayClaim(server, h)) continue;
                    found.add(h);
                }
            }
        }

        // Nearest first, with the position as a stable tiebreak: scan order is not deterministic
        // across chunks, and two mirrors at the same distance must not trade places run to run.
        found.sort(Comparator.comparingDouble((HeliostatBlockEntity h) -> h.getBlockPos().distSqr(pos))
                .thenComparing(h -> h.getBlockPos()));

        List<BlockPos> claimed = new ArrayList<>();
        for (HeliostatBlockEntity h : found) {
            // Claims go in sorted order, so with more than MAX_MIRRORS candidates the farthest
            // ones are left unclaimed.
            if (claimed.size() >= SolarTower.MAX_MIRRORS) break;
            h.setTower(pos);
            claimed.add(h.getBlockPos().immutable());
        }

        // Release previously held mirrors that were not claimed this time and still point here.
        for (BlockPos old : mirrors) {
            if (claimed.contains(old)) continue;
            if (!server.isLoaded(old)) continue;
            if (!(server.getBlockEntity(old) instanceof HeliostatBlockEntity h)) continue;
            if (h.tower().map(pos::equals).orElse(false)) h.setTower(null);
        }

        // List equality depends on order, so a reordering alone also triggers a save and a client
        // update.
        if (!claimed.equals(mirrors)) {
            mirrors.clear();
            mirrors.addAll(claimed);
            setChanged();
            server.sendBlockUpdated(pos, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    static boolean reach(BlockPos tower, BlockPos mirror) {
        return SolarTower.inReach(mirror.getX() - tower.getX(), mirror.getY() - tower.getY(), mirror.getZ() - tower.getZ());
    }

    /** A mirror may be claimed if it is free, already ours, held by a tower that is gone, or held by a farther tower. */
    private boolean mayClaim(ServerLevel server, HeliostatBlockEntity mirror) {
        var owner = mirror.tower();
        if (owner.isEmpty() || owner.get().equals(worldPosition)) return true;
        // An owner counts as present only if it is loaded and is still a MirrorReceiver, so an
        // owner in an unloaded area loses the mirror.
        boolean ownerThere = server.isLoaded(owner.get())
                && server.getBlockEntity(owner.get()) instanceof MirrorReceiver;
        // Take it from a tower that is gone, or one farther from the mirror than this one.
        return !ownerThere || owner.get().distSqr(mirror.getBlockPos()) > worldPosition.distSqr(mirror.getBlockPos());
    }

    /** Ease the gauge toward the received level; the interpolation happens in the renderer. */
    public static void clientTick(Level level, BlockPos pos, BlockState state, SolarTowerBlockEntity be) {
        be.gaugeBefore = be.gauge;
        // Closes 15% of the gap each tick; for example, from -120 toward a target of 0 the gauge
        // moves to -102.
        be.gauge += ((float) SolarGeometry.gaugeDegrees(be.shownFill / (double) STEPS) - be.gauge)
                * 0.15F;
    }

    /** Whether the rotor should spin. */
    public boolean running() {
        // Clients only have the quantised level, while the server has the exact output.
        return level != null && level.isClientSide() ? shownTurbine > 0 : output > 0;
    }

    /** How hard the rotor is turning, 0 to 1. */
    public float load() {
        return level != null && level.isClientSide() ? shownTurbine / (float) STEPS
                : output / 20000.0F;
    }

    public float gaugeAngle(float partialTick) {
        // Linear blend between the last two ticks; `partialTick` 0 gives the previous value.
        return gaugeBefore + (gauge - gaugeBefore) * partialTick;
    }

    public Component status(ServerLevel server) {
        // The arguments are claimed count, maximum, collected heat, fill as a percentage of TANK,
        // and output.
        return Component.translatable("ouka.solar.status",
                mirrors.size(), SolarTower.MAX_MIRRORS,
                EnergyFormat.watts(Math.round(collected)),
                Math.round(tower.stored() / SolarTower.TANK * 100.0),
                EnergyFormat.watts(output));
    }

    @Override
    public void suppressDrop() {
        // Read only in `preRemoveSideEffects`, where it stops the item drop.
        dropSuppressed = true;
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
        if (!(level instanceof ServerLevel server)) return;

        // Unlinks only the mirrors that still name this tower, so mirrors claimed by another tower
        // keep their link.
        for (BlockPos mirror : mirrors) {
            if (!server.isLoaded(mirror)) continue;
            if (!(server.getBlockEntity(mirror) instanceof HeliostatBlockEntity h)) continue;
            if (h.tower().map(pos::equals).orElse(false)) h.setTower(null);
        }

        if (!dropSuppressed) {
            Block.popResource(server, pos, new ItemStack(getBlockState().getBlock().asItem()));
        }
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        // Only the model's state and the claimed list are saved; `collected`, `output` and the
        // gauge are rebuilt by ticking.
        out.putDouble(TAG_STORED, tower.stored());
        out.putLong(TAG_TURBINE, tower.turbine());
        out.store(TAG_MIRRORS, BlockPos.CODEC.listOf(), mirrors);
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        tower.restore(in.getDoubleOr(TAG_STORED, 0.0), in.getLongOr(TAG_TURBINE, 0L));
        mirrors.clear();
        mirrors.addAll(in.read(TAG_MIRRORS, BlockPos.CODEC.listOf()).orElse(List.of()));
        // When the tag is missing, the current value is kept; otherwise the value is clamped into
        // 0..STEPS.
        shownFill = Math.clamp(in.getIntOr(TAG_SENT_FILL, shownFill), 0, STEPS);
        shownTurbine = Math.clamp(in.getIntOr(TAG_SENT_TURBINE, shownTurbine), 0, STEPS);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Built fresh rather than from the saved data, so clients receive only the mirror list and
        // the two quantised levels.
        TagValueOutput out = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
        out.store(TAG_MIRRORS, BlockPos.CODEC.listOf(), mirrors);
        out.putInt(TAG_SENT_FILL, (int) Math.round(tower.stored() / SolarTower.TANK * STEPS));
        out.putInt(TAG_SENT_TURBINE, (int) Math.round(output / 20000.0 * STEPS));
        return out.buildResult();
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
