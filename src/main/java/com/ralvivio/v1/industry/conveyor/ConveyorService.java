package com.ralvivio.v1.industry.conveyor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerBlockEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLevelEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * The server's view of every conveyor network, grouped per level.
 *
 * <p>A {@link ConveyorNode} registers and unregisters itself from its block
 * entity's load/unload hooks, so this class never walks the chunks.
 */
public final class ConveyorService {

    /**
     * Keyed by identity, so each level object gets its own network; the entry is dropped when that
     * level unloads.
     */
    private static final Map<ServerLevel, Network> NETWORKS = new IdentityHashMap<>();

    /**
     * A level's loaded nodes, keyed by position. The tick order is rebuilt whenever version has
     * moved past orderedVersion.
     */
    static final class Network {
        final Map<BlockPos, ConveyorNode> nodes = new HashMap<>();
        long version;
        /**
         * Starts at -1 so it never equals version, and the first tick always builds an order.
         */
        long orderedVersion = -1;
        List<ConveyorNode> order = List.of();
    }

    private ConveyorService() {
    }

    public static void init() {
        ServerBlockEntityEvents.BLOCK_ENTITY_LOAD.register((blockEntity, level) -> {
            if (blockEntity instanceof ConveyorNode node) {
                Network network = NETWORKS.computeIfAbsent(level, l -> new Network());
                // The key is an immutable copy, so a mutable position passed in cannot change the
                // key after insertion.
                network.nodes.put(node.nodePos().immutable(), node);
                // Count the loaded state as already synced so the first tick
                // does not resend it.
                node.setSyncedChanges(node.lane().changes());
                network.version++;
            }
        });

        ServerBlockEntityEvents.BLOCK_ENTITY_UNLOAD.register((blockEntity, level) -> {
            if (blockEntity instanceof ConveyorNode node) {
                Network network = NETWORKS.get(level);
                // Removes only if this exact node is still mapped there, so unloading a stale
                // entity never evicts a newer one at the same position.
                if (network != null && network.nodes.remove(node.nodePos(), node)) {
                    network.version++;
                }
            }
        });

        // Drops the whole network with its level, so no unloaded level stays held in the map.
        ServerLevelEvents.UNLOAD.register((server, level) -> NETWORKS.remove(level));
        ServerTickEvents.END_LEVEL_TICK.register(ConveyorService::tick);
    }

    /** Marks a level's node order as stale so it is rebuilt on the next tick. */
    public static void topologyChanged(ServerLevel level) {
        Network network = NETWORKS.get(level);
        if (network != null) {
            network.version++;
        }
    }

    public static int size(ServerLevel level) {
        Network network = NETWORKS.get(level);
        return network == null ? 0 : network.nodes.size();
    }

    /** The loaded node at this position, or null. */
    public static ConveyorNode at(ServerLevel level, BlockPos pos) {
        Network network = NETWORKS.get(level);
        return network == null ? null : network.nodes.get(pos);
    }

    static void tick(ServerLevel level) {
        if (frozen(level)) {
            return;
        }

        Network network = NETWORKS.get(level);
        if (network == null || network.nodes.isEmpty()) {
            return;
        }
        // The order is rebuilt lazily, at most once per tick, however many load, unload or
        // topology events came in since the last tick.
        if (network.orderedVersion != network.version) {
            reorder(level, network);
        }

        // Downstream first: cargo ahead has moved before the cargo behind it
        // tries to follow.
        for (ConveyorNode node : network.order) {
            // Nodes in unloaded-for-ticking chunks keep their place in the order but do not move
            // cargo.
            if (!node.isRemoved() && level.shouldTickBlocksAt(node.nodePos())) {
                node.beforeTick(level);
                node.lane().tick(cargo -> node.handOff(level, cargo));
            }
        }

        // The sync pass runs after every lane has moved, so each changed lane is sent once with
        // its final state for this tick.
        List<ConveyorNode> changed = new ArrayList<>();
        for (ConveyorNode node : network.order) {
            int changes = node.lane().changes();
            // Lanes compare a change counter rather than their contents; a removed node is skipped
            // and its counter is left as it was.
            if (changes != node.syncedChanges() && !node.isRemoved()) {
                node.setSyncedChanges(changes);
                changed.add(node);
            }
        }
        if (!changed.isEmpty()) {
            ConveyorSync.send(level, changed);
        }
    }

    /** Whether the conveyors on this level must stand still: the tick rate manager is not running normally. */
    static boolean frozen(ServerLevel level) {
        return !level.tickRateManager().runsNormally();
    }

    /** Orders every node so a belt's output is advanced before the belt behind it. */
    private static void reorder(ServerLevel level, Network network) {
        // Flattens the positions to longs for ConveyorOrder and keeps a reverse map so the result
        // can be mapped back to nodes.
        long[] positions = new long[network.nodes.size()];
        // Presized at twice the node count so the map does not resize while it is filled.
        Map<Long, ConveyorNode> byLong = new HashMap<>(positions.length * 2);
        int i = 0;
        for (ConveyorNode node : network.nodes.values()) {
            long here = node.nodePos().asLong();
            positions[i++] = here;
            byLong.put(here, node);
        }

        // Every position passed in comes from byLong, so the downstream lookup here always finds a
        // node.
        long[] ordered = ConveyorOrder.downstreamFirst(positions, position -> byLong.get(position).downstream(level));

        List<ConveyorNode> order = new ArrayList<>(ordered.length);
        for (long position : ordered) {
            order.add(byLong.get(position));
        }
        network.order = order;
        network.orderedVersion = network.version;
    }
}
