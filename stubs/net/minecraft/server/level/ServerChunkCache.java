/** Stand-in for Minecraft's ServerChunkCache (not the real class): chunk access and loading tickets of a server level. */
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import org.jspecify.annotations.Nullable;

/**
 * Every chunk is available; tickets are recorded per chunk so they can be added and removed.
 */
public class ServerChunkCache {
    private final ServerLevel level;
    private final Map<ChunkPos, Set<Ticket>> tickets = new HashMap<>();

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    public ServerLevel getLevel() {
        return level;
    }

    /**
     * This loads on demand and never gives null. Minecraft's gives null for a chunk that is not
     * yet loaded.
     */
    public @Nullable LevelChunk getChunkNow(int chunkX, int chunkZ) {
        return level.getChunk(chunkX, chunkZ);
    }

    public LevelChunk getChunk(int chunkX, int chunkZ, boolean load) {
        return level.getChunk(chunkX, chunkZ);
    }

    public boolean hasChunk(int chunkX, int chunkZ) {
        return true;
    }

    public void addTicketWithRadius(TicketType type, ChunkPos pos, int radius) {
        tickets.computeIfAbsent(pos, k -> new HashSet<>()).add(new Ticket(type, radius));
    }

    public void removeTicketWithRadius(TicketType type, ChunkPos pos, int radius) {
        Set<Ticket> set = tickets.get(pos);
        if (set != null) {
            set.remove(new Ticket(type, radius));
            if (set.isEmpty()) {
                tickets.remove(pos);
            }
        }
    }

    /** Tickets currently held on a chunk. */
    public Set<Ticket> ticketsAt(ChunkPos pos) {
        return Set.copyOf(tickets.getOrDefault(pos, Set.of()));
    }

    /** Tells the tracker an entity moved; nothing to track without clients. */
    public void move(ServerPlayer player) {
    }

    /** A ticket: its type and radius. */
    public record Ticket(TicketType type, int radius) {
    }
}
