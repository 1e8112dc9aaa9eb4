package com.ralvivio.v1.industry.cryo;

import com.ralvivio.v1.common.registry.OukaBlocks;

import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.EnumMap;
import java.util.IdentityHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLevelEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * Where the special cryo ices of each level stand, by kind, as packed positions.
 *
 * <p>A chunk is scanned when it loads from the save; a player's placement is checked at the end of the tick it happened in and a
 * player's break at once; every {@link #VERIFY_PERIOD} ticks the loaded cells are read again, which catches any
 * other removal. Superionic changes are reported to {@link SuperionicBridges}.
 */
public final class CryoIceIndex {

    /** The indexed ices. */
    public enum Kind {
        /** Shields its surroundings from explosions ({@link CryoIceExplosion}). */
        DEUTERIUM,
        /** Bridges energy between the machines it touches ({@link SuperionicBridges}). */
        SUPERIONIC;

        /** The kind of a block state, or null for any other block. */
        public static Kind of(BlockState state) {
            if (state.is(OukaBlocks.DEUTERIUM_CRYO_ICE)) {
                return DEUTERIUM;
            }
            return state.is(OukaBlocks.SUPERIONIC_ICE) ? SUPERIONIC : null;
        }
    }

    /** Ticks between re-reads of the indexed cells. */
    public static final int VERIFY_PERIOD = 20;

    /**
     * Keyed by level identity; entries are dropped when the level unloads and when the server
     * stops.
     */
    private static final Map<ServerLevel, Map<Kind, LongOpenHashSet>> CELLS = new IdentityHashMap<>();
    /** Positions a player may just have placed ice at, checked at the end of the level tick. */
    private static final Map<ServerLevel, LongOpenHashSet> PENDING = new IdentityHashMap<>();

    private CryoIceIndex() {}

    public static void init() {
        // A freshly generated chunk holds no placed ice.
        ServerChunkEvents.CHUNK_LOAD.register((level, chunk, generated) -> {
            if (!generated) {
                scan(level, chunk);
            }
        });
        UseBlockCallback.EVENT.register((player, level, hand, hit) -> {
            // Any use with an indexed ice item queues both the clicked cell and the cell against
            // the clicked face, since the block may land in either.
            if (level instanceof ServerLevel server && player.getItemInHand(hand).getItem() instanceof BlockItem item
                    && Kind.of(item.getBlock().defaultBlockState()) != null) {
                LongOpenHashSet pending = PENDING.computeIfAbsent(server, key -> new LongOpenHashSet());
                pending.add(hit.getBlockPos().asLong());
                pending.add(hit.getBlockPos().relative(hit.getDirection()).asLong());
            }
            // PASS lets the normal placement go ahead.
            return InteractionResult.PASS;
        });
        PlayerBlockBreakEvents.AFTER.register((level, player, pos, state, blockEntity) -> {
            if (level instanceof ServerLevel server) {
                // The event fires after the block is gone, so the check drops its entry at once.
                check(server, pos.asLong());
            }
        });
        ServerTickEvents.END_LEVEL_TICK.register(CryoIceIndex::tick);
        ServerLevelEvents.UNLOAD.register((server, level) -> {
            CELLS.remove(level);
            PENDING.remove(level);
        });
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            CELLS.clear();
            PENDING.clear();
        });
    }

    /** Adds every indexed cell of {@code kind} in the level to {@code out}. */
    public static void snapshot(ServerLevel level, Kind kind, LongArrayList out) {
        // Appends to out without clearing it.
        out.addAll(cells(level, kind));
    }

    /** Adds the indexed cells of {@code kind} inside the box (bounds inclusive) to {@code out}. */
    public static void collect(ServerLevel level, Kind kind, int minX, int minY, int minZ, int maxX, int maxY,
            int maxZ, LongArrayList out) {
        for (long cell : cells(level, kind)) {
            int x = BlockPos.getX(cell), y = BlockPos.getY(cell), z = BlockPos.getZ(cell);
            if (x >= minX && x <= maxX && y >= minY && y <= maxY && z >= minZ && z <= maxZ) {
                out.add(cell);
            }
        }
    }

    private static LongOpenHashSet cells(ServerLevel level, Kind kind) {
        return CELLS.computeIfAbsent(level, key -> new EnumMap<>(Kind.class))
                .computeIfAbsent(kind, key -> new LongOpenHashSet());
    }

    private static void scan(ServerLevel level, LevelChunk chunk) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        int baseX = chunk.getPos().getMinBlockX(), baseZ = chunk.getPos().getMinBlockZ();
        // Every y from min to max inclusive is read in each of the 256 columns, so a scan costs
        // the full height of the chunk.
        for (int y = level.getMinY(); y <= level.getMaxY(); y++) {
            for (int z = 0; z < 16; z++) {
                for (int x = 0; x < 16; x++) {
                    Kind kind = Kind.of(chunk.getBlockState(cursor.set(baseX + x, y, baseZ + z)));
                    if (kind != null) {
                        set(level, cursor.asLong(), kind);
                    }
                }
            }
        }
    }

    private static void tick(ServerLevel level) {
        // The whole set is taken out first, so cells queued during the checks go into a new set
        // for the next tick.
        LongOpenHashSet pending = PENDING.remove(level);
        if (pending != null) {
            pending.forEach(cell -> check(level, cell));
        }
        // containsKey keeps a level that never held ice from gaining empty sets, which cells()
        // would create.
        if (level.getGameTime() % VERIFY_PERIOD == 0 && CELLS.containsKey(level)) {
            for (Kind kind : Kind.values()) {
                // A copy is walked because check may remove entries from the set itself.
                new LongArrayList(cells(level, kind)).forEach(cell -> check(level, cell));
            }
        }
    }

    /** Brings one loaded cell's entry in line with the block standing there. */
    private static void check(ServerLevel level, long cell) {
        BlockPos pos = BlockPos.of(cell);
        // Unloaded cells keep their entry as recorded until they are loaded and read again.
        if (!level.isLoaded(pos)) {
            return;
        }
        set(level, cell, Kind.of(level.getBlockState(pos)));
    }

    /** Records {@code now} (null: none) as the kind at the cell, reporting superionic changes. */
    private static void set(ServerLevel level, long cell, Kind now) {
        for (Kind kind : Kind.values()) {
            // add and remove report whether the set changed, so a repeat of the same kind reports
            // nothing; every other kind drops the cell, so it sits in at most one set.
            boolean changed = kind == now ? cells(level, kind).add(cell) : cells(level, kind).remove(cell);
            if (changed && kind == Kind.SUPERIONIC) {
                // The flag is true when superionic ice left the cell and false when it arrived.
                SuperionicBridges.changed(level, BlockPos.of(cell), kind != now);
            }
        }
    }
}
