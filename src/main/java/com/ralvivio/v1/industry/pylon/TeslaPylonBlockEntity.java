package com.ralvivio.v1.industry.pylon;

import com.geckolib.animatable.GeoBlockEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.util.GeckoLibUtil;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.industry.energy.GridService;
import com.ralvivio.v1.industry.energy.PylonLedger;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;

/**
 * Tesla pylon: the wireless energy spoke of the v1 grid.
 *
 * <p>What is maintained per pylon is presentation: the system-neighbour topology (from
 * {@link PylonLedger}), the lightning arcs toward the nodes it feeds ({@link GridService#feedsOf}),
 * and a quantised load. The clientbound data packet fires only when one of them actually changed,
 * at most once every {@value #SYNC_INTERVAL} ticks. Self-loops are excluded.
 */
public class TeslaPylonBlockEntity extends BlockEntity implements GeoBlockEntity {

    public static final int MAX_ARCS = 16;
    public static final int SYNC_INTERVAL = 10;
    /** Period, in ticks, of the ledger self-enrolment check. */
    public static final int HEAL_INTERVAL = 20;
    /** Upper bound of the strength scale shared by arcs and load. */
    public static final int MAX_STRENGTH = 8;

    public static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.tesla_pylon.idle");
    public static final RawAnimation ACTIVE = RawAnimation.begin().thenLoop("animation.tesla_pylon.active");

    private static final String TAG_LINKS = "links";
    private static final String TAG_ARCS = "arcs";
    private static final String TAG_LOAD = "load";

    /**
     * One client-drawn arc: its target and the target's joules/t folded into bands
     * 1..{@value TeslaPylonBlockEntity#MAX_STRENGTH} (see {@link #strengthOf}).
     */
    public record Arc(BlockPos target, int strength) {
        public static final Codec<Arc> CODEC = RecordCodecBuilder.create(i -> i.group(
                BlockPos.CODEC.fieldOf("target").forGetter(Arc::target),
                Codec.INT.fieldOf("strength").forGetter(Arc::strength)
        ).apply(i, Arc::new));
    }

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /** System neighbours, computed server-side and synced to clients for beam rendering. */
    private List<BlockPos> links = List.of();

    private List<Arc> arcs = List.of();
    /** Quantised load — drives the animation on both sides. */
    private int load;

    /** Last ledger version the topology was recomputed at. */
    private long seenRoster = -1L;
    /** Game time of the last sync (server). */
    private long lastSync = Long.MIN_VALUE / 2;
    /** Presentation may be stale — sync at the next window edge. */
    private boolean clientStale = true;

    public TeslaPylonBlockEntity(BlockPos pos, BlockState state) {
        this(OukaBlockEntities.TESLA_PYLON, pos, state);
    }

    /** Shared with {@link TeslaPylonV2BlockEntity}, which registers a different BE type. */
    protected TeslaPylonBlockEntity(BlockEntityType<? extends TeslaPylonBlockEntity> type,
            BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /**
     * Force the next presentation tick to publish a sync regardless of whether any field changed.
     */
    protected void markClientStale() {
        clientStale = true;
    }

    /** System-neighbour links — the client draws one beam to each. */
    public List<BlockPos> links() {
        return links;
    }

    public List<Arc> arcs() {
        return arcs;
    }

    public int load() {
        return load;
    }

    /** Map a per-tick flow to the discrete strength band: 1 + floor(log2(J/t)) / 2, capped, 0 for none. */
    public static int strengthOf(long joulesPerTick) {
        if (joulesPerTick <= 0L) return 0;
        // Index of the highest set bit, e.g. 1000 J/t gives log2 = 9, so strength 1 + 9/2 = 5.
        int log2 = 63 - Long.numberOfLeadingZeros(joulesPerTick);
        // Bands advance every factor of four; strength 8 is reached at 2^14 J/t and stays there
        // for all larger flows.
        return Math.min(MAX_STRENGTH, 1 + log2 / 2);
    }

    /**
     * Server-side presentation upkeep: topology when the ledger version changed, arcs and load every
     * tick; the sync packet is sent only when something changed and at most every
     * {@value #SYNC_INTERVAL} ticks.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, TeslaPylonBlockEntity p) {
        if (!(level instanceof ServerLevel server)) return;
        PylonLedger ledger = PylonLedger.get(server);
        // Idempotent self-enrolment, staggered by position so pylons don't all check on the same tick.
        if (Math.floorMod(server.getGameTime() + pos.hashCode(), HEAL_INTERVAL) == 0 && !ledger.contains(pos)) {
            ledger.add(pos);
        }
        // Topology is recomputed only when the ledger version moves, while arcs and load are
        // rebuilt every tick.
        if (ledger.version() != p.seenRoster) {
            p.seenRoster = ledger.version();
            // Copied so later changes in the ledger cannot alter the list that was compared and
            // published.
            List<BlockPos> links = List.copyOf(ledger.neighbours(pos));
            if (!links.equals(p.links)) {
                p.links = links;
                p.clientStale = true;
            }
        }
        List<Arc> arcs = arcsFrom(GridService.feedsOf(server, pos), pos);
        if (!arcs.equals(p.arcs)) {
            p.arcs = arcs;
            p.clientStale = true;
        }
        // Quantised load from the network's throughput.
        GridService.NetworkReport net = GridService.reportAt(server, pos);
        // A missing network report counts as no load.
        int load = net == null ? 0 : strengthOf(net.throughput());
        if (load != p.load) {
            p.load = load;
            p.clientStale = true;
        }
        // A change during the cooldown keeps clientStale set, so it is published once the window
        // opens rather than lost.
        if (p.clientStale && server.getGameTime() - p.lastSync >= SYNC_INTERVAL) {
            p.lastSync = server.getGameTime();
            p.clientStale = false;
            // Old and new state are the same because only block entity data changed; this triggers
            // the update packet to clients.
            server.sendBlockUpdated(pos, state, state, Block.UPDATE_CLIENTS);
        }
    }

    /**
     * Derive the client arc set from this pylon's feed list: one arc per target, its strength the
     * target's summed flow. Targets are ordered by distance to the pylon, tie-broken by position,
     * and capped at {@value #MAX_ARCS}.
     */
    static List<Arc> arcsFrom(List<GridService.Feed> feeds, BlockPos pylon) {
        // Returns early on empty input so the common no-feed case skips the map and the sort.
        if (feeds.isEmpty()) return List.of();
        Map<BlockPos, Long> sinkEnergy = new HashMap<>();
        for (GridService.Feed feed : feeds) {
            // Feeds that target the pylon itself are dropped so no arc is drawn to its own
            // position.
            if (!feed.target().equals(pylon)) sinkEnergy.merge(feed.target(), feed.flow(), Long::sum);
        }
        List<Map.Entry<BlockPos, Long>> ordered = new ArrayList<>(sinkEnergy.entrySet());
        // The position tie-break makes the order total, so equal distances give a stable list and
        // the equals check does not fire on HashMap order alone.
        ordered.sort(Comparator.<Map.Entry<BlockPos, Long>>comparingDouble(
                entry -> entry.getKey().distSqr(pylon)).thenComparing(Map.Entry::getKey));
        List<Arc> out = new ArrayList<>(Math.min(MAX_ARCS, ordered.size()));
        for (Map.Entry<BlockPos, Long> entry : ordered) {
            if (out.size() >= MAX_ARCS) break;
            out.add(new Arc(entry.getKey(), strengthOf(entry.getValue())));
        }
        // The result is immutable so it can be compared and shared safely with the getter.
        return List.copyOf(out);
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
        if (level instanceof ServerLevel server) {
            // The pylon leaves the ledger when the block goes, which also changes the version that
            // other pylons watch.
            PylonLedger.get(server).remove(pos);
        }
    }

    // --- persistence & sync -----------------------------------------------------------------

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        links = input.read(TAG_LINKS, BlockPos.CODEC.listOf()).orElse(List.of());
        arcs = input.read(TAG_ARCS, Arc.CODEC.listOf()).orElse(List.of());
        load = input.getIntOr(TAG_LOAD, 0);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        TagValueOutput out = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
        // The base data goes first, then the presentation fields are written after it.
        saveAdditional(out);
        out.store(TAG_LINKS, BlockPos.CODEC.listOf(), links);
        out.store(TAG_ARCS, Arc.CODEC.listOf(), arcs);
        out.putInt(TAG_LOAD, load);
        return out.buildResult();
    }

    // --- geckolib ---------------------------------------------------------------------------

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Active while there is any load, idle otherwise.
        controllers.add(new AnimationController<>("coil", 10,
                test -> test.setAndContinue(load > 0 ? ACTIVE : IDLE)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
