package com.ralvivio.v1.industry.heavy.power;

import com.ralvivio.v1.industry.heavy.HeavyMachineBlockEntity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerBlockEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLevelEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jspecify.annotations.Nullable;

/**
 * The loaded heavy machines of each server level.
 *
 * <p>Every {@link HeavyMachineBlockEntity} is added when it loads and removed when it
 * unloads, so anything that needs the machines near a position asks this instead of
 * scanning blocks. Nothing here is saved; the lists are dropped when a level unloads or
 * the server stops.
 */
public final class MachineRoster {
    /**
     * Keyed by identity, since each loaded level is one object for its lifetime.
     */
    private static final Map<ServerLevel, List<HeavyMachineBlockEntity>> LEVELS = new IdentityHashMap<>();

    public static void init() {
        ServerBlockEntityEvents.BLOCK_ENTITY_LOAD.register(MachineRoster::onLoad);
        ServerBlockEntityEvents.BLOCK_ENTITY_UNLOAD.register(MachineRoster::onUnload);
        // Dropping the level's list keeps unloaded levels and their block entities from being held
        // on to.
        ServerLevelEvents.UNLOAD.register((server, level) -> LEVELS.remove(level));
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> LEVELS.clear());
    }

    private static void onLoad(BlockEntity be, ServerLevel level) {
        if (be instanceof HeavyMachineBlockEntity machine) {
            List<HeavyMachineBlockEntity> machines = LEVELS.computeIfAbsent(level, l -> new ArrayList<>());
            // The contains check is linear in the level's machine count.
            if (!machines.contains(machine)) {
                machines.add(machine); // a repeated load stays one entry
            }
        }
    }

    private static void onUnload(BlockEntity be, ServerLevel level) {
        List<HeavyMachineBlockEntity> machines = LEVELS.get(level);
        if (machines != null) {
            // Removes by equals; if the entity was never listed this does nothing.
            machines.remove(be);
        }
    }

    /**
     * The machines loaded in {@code level} within {@code range} of {@code centre}
     * (euclidean), nearest first.
     *
     * @param except a machine to leave out
     */
    public static List<HeavyMachineBlockEntity> within(ServerLevel level, BlockPos centre, int range,
            @Nullable HeavyMachineBlockEntity except) {
        List<HeavyMachineBlockEntity> found = new ArrayList<>();
        for (HeavyMachineBlockEntity machine : LEVELS.getOrDefault(level, List.of())) {
            // Removed entities may linger until their unload event arrives, so they are skipped
            // here.
            if (machine == except || machine.isRemoved()) {
                continue;
            }
            if (inRange(machine.getBlockPos(), centre, range)) {
                found.add(machine);
            }
        }
        found.sort(Comparator
                .comparingLong((HeavyMachineBlockEntity m) -> distanceSquared(m.getBlockPos(), centre))
                .thenComparingLong(m -> m.getBlockPos().asLong())); // ties: a stable order by position
        return found;
    }

    /** How many machines are tracked in this level. */
    public static int size(ServerLevel level) {
        return LEVELS.getOrDefault(level, List.of()).size();
    }

    /** Euclidean squared distance. */
    private static long distanceSquared(BlockPos a, BlockPos b) {
        // Widened to long before squaring so large coordinate gaps cannot overflow.
        long x = a.getX() - b.getX();
        long y = a.getY() - b.getY();
        long z = a.getZ() - b.getZ();
        return x * x + y * y + z * z;
    }

    /** Whether {@code pos} lies within {@code range} of {@code centre}. */
    static boolean inRange(BlockPos pos, BlockPos centre, int range) {
        // Example: range 48 admits a machine 30 blocks east and 30 north (1800 ≤ 2304) but not 35
        // and 35 (2450).
        return distanceSquared(pos, centre) <= (long) range * range;
    }
}
