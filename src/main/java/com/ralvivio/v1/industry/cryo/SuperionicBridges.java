package com.ralvivio.v1.industry.cryo;

import com.ralvivio.v1.industry.energy.GridParticipant;
import com.ralvivio.v1.industry.energy.GridService;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * Groups the superionic ice of a level into bridges and equalises the energy stored at the ports of
 * each bridge every tick.
 *
 * <h2>A bridge</h2>
 *
 * The connected volumes of superionic ice are found by flood fill over the cells recorded in
 * {@link CryoIceIndex}. Two separate bodies that touch the same non-ice cell holding a
 * {@link GridParticipant} are joined into one bridge. Every non-ice cell adjacent to a body is a
 * port of that body's bridge.
 */
public final class SuperionicBridges {
    private static final Map<ServerLevel, State> STATES = new IdentityHashMap<>();
    /**
     * Global across all levels and never persisted; it only grows, and it is not cleared when the
     * server stops.
     */
    private static long lost;

    private SuperionicBridges() {
    }

    public static void init() {
        ServerTickEvents.START_LEVEL_TICK.register(SuperionicBridges::tick);
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> STATES.clear());
    }

    /**
     * Marks the level's bridges for rebuilding. If {@code removed} is set, the position is
     * remembered so that energy stored beside it can be redistributed on the next rebuild.
     */
    static void changed(ServerLevel level, BlockPos pos, boolean removed) {
        // Creating the state here is the only way it comes into existence; tick ignores levels
        // that were never reported as changed.
        State s = STATES.computeIfAbsent(level, key -> new State(level));
        s.dirty = true;
        if (removed && pos != null) s.pendingRemoved.add(pos.asLong());
    }

    /**
     * Total energy lost because an orphaned port had no machine left to receive it.
     */
    public static long lost() {
        return lost;
    }

    static void tick(ServerLevel level) {
        State s = STATES.get(level);
        if (s == null) return;
        // Even when no change has been reported, a port whose machine was placed, broken, loaded
        // or unloaded forces a rebuild.
        if (!s.dirty) {
            for (Bridge b : s.bridges) {
                if (b.presenceChanged(level)) {
                    s.dirty = true;
                    break;
                }
            }
        }

        if (s.dirty) s.rebuild(level);

        // Bridges are equalised every tick, including the tick on which they were rebuilt.
        for (Bridge b : s.bridges) b.equaliseAndOffer(level, s.ledger);
    }

    private static final class State {
        final ServerLevel level;
        final BridgeLedger ledger;
        final LongArrayList pendingRemoved = new LongArrayList();
        List<Bridge> bridges = new ArrayList<>();
        Long2IntOpenHashMap cellBridge = new Long2IntOpenHashMap();
        Long2IntOpenHashMap portBridge = new Long2IntOpenHashMap();
        boolean dirty = true;

        State(ServerLevel level) {
            this.level = level;
            this.ledger = level.getDataStorage().computeIfAbsent(BridgeLedger.TYPE);
        }

        /**
         * Recomputes all bridges. Energy stored at a cell beside a removed position that is no
         * longer a port is handed to the neighbouring bridges' ports that still have a machine; if
         * there are none, the energy is lost and counted.
         */
        void rebuild(ServerLevel level) {
            LongArrayList cells = new LongArrayList();
            CryoIceIndex.snapshot(level, CryoIceIndex.Kind.SUPERIONIC, cells);
            LongOpenHashSet set = new LongOpenHashSet(cells);

            // Connected bodies.
            Long2IntOpenHashMap body = new Long2IntOpenHashMap();
            body.defaultReturnValue(-1);
            int bodies = 0;
            LongArrayList stack = new LongArrayList();
            for (int i = 0; i < cells.size(); i++) {
                long start = cells.getLong(i);
                // Each cell not yet labelled starts a new body, filled depth-first over its six
                // face neighbours.
                if (body.containsKey(start)) continue;
                body.put(start, bodies);
                stack.add(start);
                while (!stack.isEmpty()) {
                    long c = stack.removeLong(stack.size() - 1);
                    for (int d = 0; d < 6; d++) {
                        long n = neighbour(c, d);
                        if (set.contains(n) && !body.containsKey(n)) {
                            body.put(n, bodies);
                            stack.add(n);
                        }
                    }
                }
                bodies++;
            }

            // Bodies sharing a machine cell are one bridge.
            int[] parent = new int[bodies];
            for (int i = 0; i < bodies; i++) parent[i] = i;
            Long2IntOpenHashMap touching = new Long2IntOpenHashMap();
            touching.defaultReturnValue(-1);
            for (int i = 0; i < cells.size(); i++) {
                long c = cells.getLong(i);
                for (int d = 0; d < 6; d++) {
                    long n = neighbour(c, d);
                    if (set.contains(n)) continue;
                    int b = body.get(c);
                    // The first body to reach a non-ice cell claims it. A later, different body
                    // merges with it only when that cell holds a machine, so two bodies that touch
                    // only at bare ground stay separate bridges.
                    int prev = touching.putIfAbsent(n, b);
                    if (prev != -1 && prev != b && hasMachine(level, BlockPos.of(n))) {
                        union(parent, prev, b);
                    }
                }
            }

            // DSU root -> bridge id.
            int[] bridgeOf = new int[bodies];
            Arrays.fill(bridgeOf, -1);
            int bridgeCount = 0;
            for (int b = 0; b < bodies; b++) {
                int r = find(parent, b);
                if (bridgeOf[r] < 0) bridgeOf[r] = bridgeCount++;
            }

            // Ports: non-ice cells adjacent to a body.
            int[] portCount = new int[bridgeCount];
            for (long p : touching.keySet()) {
                portCount[bridgeOf[find(parent, touching.get(p))]]++;
            }
            List<Bridge> next = new ArrayList<>(bridgeCount);
            for (int k = 0; k < bridgeCount; k++) next.add(new Bridge(portCount[k]));

            cellBridge = new Long2IntOpenHashMap();
            for (int i = 0; i < cells.size(); i++) {
                long c = cells.getLong(i);
                cellBridge.put(c, bridgeOf[find(parent, body.get(c))]);
            }
            portBridge = new Long2IntOpenHashMap();
            portBridge.defaultReturnValue(-1);
            for (long p : touching.keySet()) {
                int k = bridgeOf[find(parent, touching.get(p))];
                portBridge.put(p, k);
                BridgePort port = new BridgePort(BlockPos.of(p), ledger);
                // Presence is set from the live level here; presenceChanged later compares against
                // this value to detect machines appearing or vanishing.
                port.markPresent(hasMachine(level, port.gridPos()));
                next.get(k).add(port);
            }

            // Redistribute energy left at cells beside removed positions that are no longer ports.
            for (int i = 0; i < pendingRemoved.size(); i++) {
                long gone = pendingRemoved.getLong(i);
                for (int d = 0; d < 6; d++) {
                    long n = neighbour(gone, d);
                    // Skips cells that are still ports, because their energy stays with the bridge
                    // and is equalised as usual. Cells with nothing stored are skipped as well.
                    if (portBridge.containsKey(n) || ledger.get(n) == 0) continue;
                    long orphan = ledger.get(n);
                    // The stored amount is zeroed before spreading so it cannot be handed out
                    // again on a later rebuild.
                    ledger.put(n, 0);
                    spread(next, gone, orphan);
                }
            }
            pendingRemoved.clear();

            bridges = next;
            dirty = false;
        }

        /**
         * Shares an orphaned amount among the ports, with a machine, of the bridges adjacent to
         * {@code gone}, the remainder one each to the first recipients.
         */
        private void spread(List<Bridge> bridges, long gone, long amount) {
            List<BridgePort> recipients = new ArrayList<>();
            for (int d = 0; d < 6; d++) {
                long n = neighbour(gone, d);
                // Uses the cellBridge map just rebuilt, so only ice still present after the
                // removal counts as a neighbouring bridge.
                if (!cellBridge.containsKey(n)) continue;
                Bridge bridge = bridges.get(cellBridge.get(n));
                for (BridgePort port : bridge.ports) {
                    if (port != null && hasMachine(level, port.gridPos())) recipients.add(port);
                }
            }
            if (recipients.isEmpty()) {
                lost += amount;
                return;
            }
            // Integer split with the remainder handed out one unit each. For example, 10 shared
            // among 3 recipients gives 4, 3, 3, so no energy is created or dropped.
            long share = amount / recipients.size();
            int rest = (int) (amount % recipients.size());
            for (int i = 0; i < recipients.size(); i++) {
                final BridgePort port = recipients.get(i);
                port.setStored(port.stored() + share + (i < rest ? 1 : 0));
            }
        }
    }

    private static final class Bridge {
        final BridgePort[] ports;
        final long[] values;
        final BridgePort[] active;
        int count;

        Bridge(int size) {
            this.ports = new BridgePort[size];
            this.values = new long[size];
            this.active = new BridgePort[size];
        }

        void add(BridgePort port) {
            ports[count++] = port;
        }

        /**
         * Re-derive each {@link BridgePort#present()} from the loaded level and report whether any
         * changed.
         */
        boolean presenceChanged(ServerLevel level) {
            boolean changed = false;
            for (int i = 0; i < count; i++) {
                final BridgePort p = ports[i];
                final boolean now = hasMachine(level, p.gridPos());
                if (now != p.present()) {
                    p.markPresent(now);
                    changed = true;
                }
            }
            return changed;
        }

        void equaliseAndOffer(ServerLevel level, BridgeLedger ledger) {
            int n = 0;
            for (int i = 0; i < count; i++) {
                final BridgePort p = ports[i];
                // A port without a machine keeps what it has.
                if (!p.present()) continue;
                active[n] = p;
                values[n] = p.stored();
                n++;
            }
            // A bridge with no present machine is left untouched.
            if (n == 0) return;

            BridgeMath.equalise(values, n);
            for (int i = 0; i < n; i++) {
                active[i].setStored(values[i]);
                GridService.offer(level, active[i]);
            }
        }
    }

    /**
     * Whether the position is loaded and holds a grid machine.
     */
    static boolean hasMachine(ServerLevel level, BlockPos pos) {
        // The isLoaded check comes first so the lookup never touches an unloaded chunk; unloaded
        // positions count as having no machine.
        return level.isLoaded(pos) && level.getBlockEntity(pos) instanceof GridParticipant;
    }

    private static long neighbour(long packed, int dir) {
        int x = BlockPos.getX(packed), y = BlockPos.getY(packed), z = BlockPos.getZ(packed);
        return switch (dir) {
            case 0 -> BlockPos.asLong(x + 1, y, z);
            case 1 -> BlockPos.asLong(x - 1, y, z);
            case 2 -> BlockPos.asLong(x, y + 1, z);
            case 3 -> BlockPos.asLong(x, y - 1, z);
            case 4 -> BlockPos.asLong(x, y, z + 1);
            default -> BlockPos.asLong(x, y, z - 1);
        };
    }

    private static int find(int[] parent, int i) {
        while (parent[i] != i) {
            // Path halving: every visited node is pointed to its grandparent, which keeps later
            // lookups short.
            parent[i] = parent[parent[i]];
            i = parent[i];
        }
        return i;
    }

    private static void union(int[] parent, int a, int b) {
        int ra = find(parent, a);
        int rb = find(parent, b);
        // The root of b is attached under the root of a; the merge is not done by rank or size.
        if (ra != rb) parent[rb] = ra;
    }
}
