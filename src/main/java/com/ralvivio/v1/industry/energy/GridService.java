package com.ralvivio.v1.industry.energy;

import com.ralvivio.v1.industry.pylon.TeslaPylonBlock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.jspecify.annotations.Nullable;

/**
 * The grid's settlement clearinghouse. Participants offer themselves during
 * the tick; at the end of each level tick the offers are partitioned by
 * {@link GridTopology.Index} attachment, every network is settled in isolation
 * through {@link GridBalance} and {@link GridWater}, and a
 * {@link NetworkReport} per network plus the per-pylon {@link Feed}s are kept
 * until the next settlement.
 */
public final class GridService {

    /** Per-level offers, consumed by every settlement. */
    private static final Map<ServerLevel, Offers> OFFERS = new IdentityHashMap<>();

    /** Last settlement's reports, one per network. */
    private static final Map<ServerLevel, List<NetworkReport>> REPORTS = new IdentityHashMap<>();

    /** Last settlement's flows, per pylon. */
    private static final Map<ServerLevel, Map<BlockPos, List<Feed>>> FEEDS = new IdentityHashMap<>();

    /** Settlement member order: stable, by position. */
    private static final Comparator<GridParticipant> BY_POSITION =
            Comparator.comparing(GridParticipant::gridPos);

    /** Sweep budget handed to the pylon ledger on every settlement. */
    public static final int SWEEP_PER_TICK = 8;

    /** One member's nonzero flow through its pylon this tick. */
    public record Feed(BlockPos target, long flow) {
    }

    /**
     * The network's vital signs.
     *
     * @param produced  Σ producer output this tick
     * @param demanded  Σ demands
     * @param delivered Σ joules actually granted
     * @param charged   joules banked into storage this tick
     * @param discharged joules drawn out of storage this tick
     * @param wasted    surplus nothing wanted and no storage could take
     * @param stored    total joules across every storage participant afterwards
     * @param capacity  total capacity across every storage participant
     * @param waterOffered millibuckets the pumps offered
     * @param waterDemanded millibuckets the consumers asked for
     * @param waterDelivered millibuckets actually granted
     */
    public record NetworkReport(List<BlockPos> pylons,
                                long produced, long demanded, long delivered,
                                long charged, long discharged, long wasted,
                                long stored, long capacity,
                                long waterOffered, long waterDemanded, long waterDelivered) {
        /** Served fraction in [0,1]; 1.0 when nothing was demanded. */
        public double satisfaction() {
            return demanded == 0 ? 1.0 : (double) delivered / demanded;
        }

        /** Produced plus pulled from storage. */
        public long throughput() {
            return produced + discharged;
        }
    }

    private static final class Offers {
        final List<GridParticipant> list = new ArrayList<>();
        final Set<GridParticipant> seen = Collections.newSetFromMap(new IdentityHashMap<>());
    }

    private GridService() {
    }

    public static void init() {
        ServerTickEvents.END_LEVEL_TICK.register(GridService::settle);
        ServerLifecycleEvents.SERVER_STOPPED.register(s -> {
            OFFERS.clear();
            REPORTS.clear();
            FEEDS.clear();
        });
    }

    /**
     * Offer a participant for this tick's settlement. Repeated offers of the
     * same participant are deduplicated by identity.
     */
    public static void offer(ServerLevel level, GridParticipant participant) {
        Offers offers = OFFERS.computeIfAbsent(level, k -> new Offers());
        // Deduplication is by identity, so two distinct objects at the same position both take
        // part.
        if (offers.seen.add(participant)) {
            offers.list.add(participant);
        }
    }

    /** The last settled reports, in network order. */
    public static List<NetworkReport> reports(ServerLevel level) {
        return REPORTS.getOrDefault(level, List.of());
    }

    /** The report for the network {@code pos} attaches to, or null. */
    public static @Nullable NetworkReport reportAt(ServerLevel level, BlockPos pos) {
        PylonLedger ledger = PylonLedger.get(level);
        GridTopology.Attachment a = ledger.index().attach(pos);
        List<NetworkReport> reports = reports(level);
        if (a == null || a.network() >= reports.size()
                || reports.get(a.network()).pylons() != ledger.networks().get(a.network())) {
            return null; // stale id from a pre-rebind generation
        }
        return reports.get(a.network());
    }

    /** The pylon's feeds from the last settlement — possibly empty. */
    public static List<Feed> feedsOf(ServerLevel level, BlockPos pylon) {
        Map<BlockPos, List<Feed>> feeds = FEEDS.get(level);
        return feeds == null ? List.of() : feeds.getOrDefault(pylon, List.of());
    }

    /** The settlement: attachment-partition, per-network balance, delivery. */
    static void settle(ServerLevel level) {
        // Removing the offers means every settlement consumes them; a tick with no offers still
        // settles every network with no members.
        Offers offers = OFFERS.remove(level);
        PylonLedger ledger = PylonLedger.get(level);
        // The sweep runs before networks() and index() are read, so the partition uses the
        // post-sweep topology.
        ledger.sweep(level, SWEEP_PER_TICK, TeslaPylonBlock::isBase);
        List<List<BlockPos>> networks = ledger.networks();
        GridTopology.Index index = ledger.index();

        // Partition offers by attachment network.
        List<List<GridParticipant>> byNetwork = new ArrayList<>(networks.size());
        for (int k = 0; k < networks.size(); k++) {
            byNetwork.add(new ArrayList<>());
        }
        Map<GridParticipant, BlockPos> pylonOf = new IdentityHashMap<>();
        if (offers != null) {
            for (GridParticipant p : offers.list) {
                GridTopology.Attachment a = index.attach(p.gridPos());
                // Participants that attach to no network are dropped for this tick: nothing is
                // settled for them and nothing is reported.
                if (a != null) {
                    byNetwork.get(a.network()).add(p);
                    pylonOf.put(p, a.pylon());
                }
            }
        }

        List<NetworkReport> reports = new ArrayList<>(networks.size());
        Map<BlockPos, List<Feed>> feeds = new HashMap<>();
        for (int k = 0; k < networks.size(); k++) {
            List<GridParticipant> members = byNetwork.get(k);
            // Sorting by position makes the proportional tie-breaks independent of the order in
            // which offers arrived.
            members.sort(BY_POSITION); // allocation independent of offer order
            long[] flows = new long[members.size()];
            reports.add(settleOne(networks.get(k), members, flows));
            for (int i = 0; i < members.size(); i++) {
                if (flows[i] > 0) {
                    GridParticipant m = members.get(i);
                    // Only members with a nonzero flow produce a Feed, keyed by the pylon they
                    // attached through.
                    feeds.computeIfAbsent(pylonOf.get(m), pos -> new ArrayList<>())
                            .add(new Feed(m.gridPos(), flows[i]));
                }
            }
        }
        REPORTS.put(level, reports);
        FEEDS.put(level, feeds);
    }

    /** One network, settled in isolation. */
    static NetworkReport settleOne(List<BlockPos> pylons, List<GridParticipant> members) {
        return settleOne(pylons, members, new long[members.size()]);
    }

    /** As above, writing each member's energy flow this tick into {@code flows}. */
    static NetworkReport settleOne(List<BlockPos> pylons, List<GridParticipant> members, long[] flows) {
        int n = members.size();
        long produced = 0;
        long[] produce = new long[n];
        List<Integer> consumerIndex = new ArrayList<>();
        List<Long> demandList = new ArrayList<>();
        List<Integer> cellIndex = new ArrayList<>();
        List<GridParticipant.Cell> cells = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            GridParticipant p = members.get(i);
            // Participant values are clamped to 0..MAX_FLOW before reaching GridBalance, so its
            // range checks only fail if there are very many members.
            produce[i] = clampFlow(p.produce());
            produced += produce[i];
            long demand = clampFlow(p.demand());
            if (demand > 0) { // skip-zero: idle consumers are left out
                consumerIndex.add(i);
                demandList.add(demand);
            }
            GridParticipant.Cell cell = p.storage(); // one probe per participant
            if (cell != null) {
                cellIndex.add(i);
                cells.add(cell);
            }
        }
        long[] demands = new long[demandList.size()];
        long demanded = 0;
        for (int i = 0; i < demands.length; i++) {
            demands[i] = demandList.get(i);
            demanded += demands[i];
        }

        // Every cell's values, clamped into bounds.
        int c = cells.size();
        long[] storedNow = new long[c];
        long[] roomCaps = new long[c];
        long[] drawCaps = new long[c];
        long stored = 0;
        long capacity = 0;
        long maxCharge = 0;
        long maxDischarge = 0;
        for (int i = 0; i < c; i++) {
            GridParticipant.Cell cell = cells.get(i);
            long cap = clampFlow(cell.capacity());
            // A cell's reported level is clamped into 0..capacity; room is limited by both free
            // space and charge rate, draw by both level and discharge rate.
            storedNow[i] = Math.max(0, Math.min(cap, cell.stored()));
            roomCaps[i] = Math.min(cap - storedNow[i], clampFlow(cell.maxCharge()));
            drawCaps[i] = Math.min(storedNow[i], clampFlow(cell.maxDischarge()));
            stored += storedNow[i];
            capacity += cap;
            maxCharge += roomCaps[i];
            maxDischarge += drawCaps[i];
        }

        // The pure balance, then delivery in demand order.
        GridBalance.Settlement s = GridBalance.settle(produced, demands, stored, capacity,
                maxCharge, maxDischarge);
        for (int i = 0; i < n; i++) {
            flows[i] = produce[i];
        }
        for (int j = 0; j < demands.length; j++) {
            int i = consumerIndex.get(j);
            members.get(i).receive(s.delivered()[j]);
            flows[i] += s.delivered()[j];
        }

        // Charge is split by each cell's room, discharge by each cell's draw cap.
        long[] move = new long[c];
        if (s.charged() > 0) {
            // The network's charge never exceeds the sum of roomCaps, so the proportional split
            // gives each cell at most its own room, keeping the new levels within 0..capacity.
            move = GridBalance.proportional(roomCaps, maxCharge, s.charged());
        } else if (s.discharged() > 0) {
            long[] take = GridBalance.proportional(drawCaps, maxDischarge, s.discharged());
            for (int i = 0; i < c; i++) {
                move[i] = -take[i];
            }
        }
        for (int i = 0; i < c; i++) {
            cells.get(i).setStored(storedNow[i] + move[i]); // within bounds, by construction
            // A member's flow counts what it produced, what it received and the magnitude of its
            // cell's movement.
            flows[cellIndex.get(i)] += Math.abs(move[i]);
        }

        // Water: pumps offer, consumers demand, GridWater settles.
        List<Integer> pumpIndex = new ArrayList<>();
        List<Long> offerList = new ArrayList<>();
        List<Integer> drinkerIndex = new ArrayList<>();
        List<Long> thirstList = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            GridParticipant p = members.get(i);
            long offer = clampFlow(p.offerWater());
            if (offer > 0) {
                pumpIndex.add(i);
                offerList.add(offer);
            }
            long thirst = clampFlow(p.demandWater());
            if (thirst > 0) {
                drinkerIndex.add(i);
                thirstList.add(thirst);
            }
        }
        long[] offers = new long[offerList.size()];
        long waterOffered = 0;
        for (int i = 0; i < offers.length; i++) {
            offers[i] = offerList.get(i);
            waterOffered += offers[i];
        }
        long[] thirsts = new long[thirstList.size()];
        long waterDemanded = 0;
        for (int j = 0; j < thirsts.length; j++) {
            thirsts[j] = thirstList.get(j);
            waterDemanded += thirsts[j];
        }
        // Unlike energy, water has no storage; GridWater's results are handed back in the same
        // order as the pump and drinker lists.
        GridWater.Settlement w = GridWater.settle(offers, thirsts);
        for (int i = 0; i < offers.length; i++) {
            members.get(pumpIndex.get(i)).waterTaken(w.taken()[i]);
        }
        for (int j = 0; j < thirsts.length; j++) {
            members.get(drinkerIndex.get(j)).receiveWater(w.delivered()[j]);
        }

        return new NetworkReport(pylons,
                produced, demanded, s.totalDelivered(), s.charged(), s.discharged(),
                s.wasted(), s.storedAfter(), capacity,
                waterOffered, waterDemanded, w.total());
    }

    /** Clamp a participant-reported flow into 0..{@link GridBalance#MAX_FLOW}. */
    static long clampFlow(long joules) {
        // Negative reports become 0 and oversized ones become 2⁴⁰.
        return Math.max(0, Math.min(GridBalance.MAX_FLOW, joules));
    }
}
