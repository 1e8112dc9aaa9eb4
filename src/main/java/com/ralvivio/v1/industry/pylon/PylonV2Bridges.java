package com.ralvivio.v1.industry.pylon;

import com.ralvivio.v1.industry.cryo.BridgeLedger;
import com.ralvivio.v1.industry.cryo.BridgeMath;
import com.ralvivio.v1.industry.energy.GridService;
import com.ralvivio.v1.industry.energy.GridTopology;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * The long links of the v2 relay pylons. Two v2 pylons further apart than one pylon's wire reach but within
 * {@link #LONG_REACH} are partners; a bridge is a connected set of partners. Every tick the energy stored at the
 * {@link PylonV2Port}s of a bridge's loaded pylons is shared evenly and offered to each pylon's own grid, so energy
 * crosses from one grid to the other.
 *
 * <p>A v2 pylon enrols itself the first time it asks for its partners; {@link #version} moves on every change of the
 * topology so each pylon knows when to ask again.
 */
public final class PylonV2Bridges {

    /** The farthest a long link reaches: four wire reaches. */
    public static final int LONG_REACH = 4 * GridTopology.PYLON_REACH;

    /**
     * The map is keyed by level identity. It is cleared when the server stops, so no state
     * outlives the levels it was built for.
     */
    private static final Map<ServerLevel, State> STATES = new IdentityHashMap<>();

    private PylonV2Bridges() {}

    public static void init() {
        ServerTickEvents.START_LEVEL_TICK.register(PylonV2Bridges::tick);
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> STATES.clear());
    }

    /** The level's bridge version, 0 before any v2 pylon enrolled. */
    public static long version(ServerLevel level) {
        State s = STATES.get(level);
        return s == null ? 0L : s.version;
    }

    /** The partners of the v2 pylon at {@code pos}, enrolling it first if it is new. */
    public static List<BlockPos> partnersOf(ServerLevel level, BlockPos pos) {
        State s = STATES.computeIfAbsent(level, State::new);
        // Enrolling a new pylon triggers a full rebuild, which compares every enrolled pair. Later
        // calls for the same position only read the map.
        if (!s.ports.containsKey(pos)) {
            // The key is stored, so a mutable position passed in must not become the key.
            s.ports.put(pos.immutable(), new PylonV2Port(pos, s.ledger));
            s.rebuild();
        }
        return s.partners.getOrDefault(pos, List.of());
    }

    /**
     * The v2 pylon at {@code pos} is gone: its links drop, and the energy stored at its port goes evenly to its loaded
     * partners (or is lost when there are none).
     */
    public static void removed(ServerLevel level, BlockPos pos) {
        State s = STATES.get(level);
        if (s == null || s.ports.remove(pos) == null) {
            return;
        }
        // The ledger entry is zeroed before the shares go out. If there are no heirs, the energy
        // is lost.
        long orphan = s.ledger.get(pos.asLong());
        s.ledger.put(pos.asLong(), 0L);
        List<PylonV2Port> heirs = new ArrayList<>();
        // This uses the partners from before the rebuild further down, so the removed pylon's old
        // links still name its heirs.
        for (BlockPos partner : s.partners.getOrDefault(pos, List.of())) {
            PylonV2Port port = s.ports.get(partner);
            // Only loaded partners that still hold a v2 pylon entity inherit a share.
            if (port != null && present(level, partner)) {
                heirs.add(port);
            }
        }
        for (int i = 0; i < heirs.size(); i++) {
            PylonV2Port heir = heirs.get(i);
            // Each heir gets an even share, and the remainder goes one each to the first heirs.
            // For example, 10 split across 3 heirs gives 4, 3, 3.
            heir.setStored(heir.stored() + orphan / heirs.size() + (i < orphan % heirs.size() ? 1 : 0));
        }
        s.rebuild();
    }

    private static void tick(ServerLevel level) {
        State s = STATES.get(level);
        if (s == null) {
            return;
        }
        for (List<PylonV2Port> bridge : s.bridges) {
            long[] values = new long[bridge.size()];
            List<PylonV2Port> active = new ArrayList<>(bridge.size());
            for (PylonV2Port port : bridge) {
                // A pylon that is not loaded keeps what it holds.
                port.markPresent(present(level, port.gridPos()));
                if (port.present()) {
                    // Present ports are packed at the front of values. equalise then only touches
                    // the first active.size() entries.
                    values[active.size()] = port.stored();
                    active.add(port);
                }
            }
            BridgeMath.equalise(values, active.size());
            for (int i = 0; i < active.size(); i++) {
                active.get(i).setStored(values[i]);
                // The shared amount is set before each pylon offers it to its own grid.
                GridService.offer(level, active.get(i));
            }
        }
    }

    private static boolean present(ServerLevel level, BlockPos pos) {
        return level.isLoaded(pos) && level.getBlockEntity(pos) instanceof TeslaPylonV2BlockEntity;
    }

    private static final class State {
        final BridgeLedger ledger;
        final Map<BlockPos, PylonV2Port> ports = new LinkedHashMap<>();
        Map<BlockPos, List<BlockPos>> partners = Map.of();
        List<List<PylonV2Port>> bridges = List.of();
        long version;

        State(ServerLevel level) {
            // The ledger comes from the level's saved data, so stored energy is kept with the
            // level.
            this.ledger = level.getDataStorage().computeIfAbsent(BridgeLedger.TYPE);
        }

        /** Recomputes partners and bridges from the enrolled pylons and moves the version on. */
        void rebuild() {
            // This is a squared reach, to compare with distSqr. The long cast keeps the product
            // from overflowing int.
            long reach = (long) LONG_REACH * LONG_REACH;
            Map<BlockPos, List<BlockPos>> links = new HashMap<>();
            for (BlockPos a : ports.keySet()) {
                List<BlockPos> mine = new ArrayList<>();
                for (BlockPos b : ports.keySet()) {
                    // Pylons within ordinary wire reach are never partners. Only pairs beyond that
                    // reach but within LONG_REACH are linked.
                    if (!a.equals(b) && a.distSqr(b) <= reach && !GridTopology.inReach(a, b)) {
                        mine.add(b);
                    }
                }
                links.put(a, List.copyOf(mine));
            }
            List<List<PylonV2Port>> groups = new ArrayList<>();
            Set<BlockPos> seen = new HashSet<>();
            for (BlockPos start : ports.keySet()) {
                // A pylon with no partners forms no bridge. Otherwise seen.add marks the start and
                // skips any pylon already grouped.
                if (links.get(start).isEmpty() || !seen.add(start)) {
                    continue;
                }
                List<PylonV2Port> group = new ArrayList<>();
                List<BlockPos> stack = new ArrayList<>(List.of(start));
                // This is an iterative depth-first walk. seen gates each push, so every pylon
                // joins exactly one group, once.
                while (!stack.isEmpty()) {
                    BlockPos at = stack.removeLast();
                    group.add(ports.get(at));
                    for (BlockPos next : links.get(at)) {
                        if (seen.add(next)) {
                            stack.add(next);
                        }
                    }
                }
                groups.add(group);
            }
            // Both maps are replaced at once, so tick and partnersOf never see a half-built
            // result.
            partners = links;
            bridges = groups;
            // Each rebuild moves the version on, including one caused by a removal. Pylons then
            // ask again for their partners.
            version++;
        }
    }
}
