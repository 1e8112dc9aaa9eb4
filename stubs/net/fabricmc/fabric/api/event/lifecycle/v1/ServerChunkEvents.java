/** Stand-in for Fabric's server chunk events (not the real class): fired when a level loads a chunk. */
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.LevelChunk;

/** Stand-in for Fabric's server chunk events (not the real class): fired when a level loads a chunk. */
public final class ServerChunkEvents {
    /** Fired when a chunk is loaded; {@code generated} is true for a chunk made fresh. */
    public static final Event<Load> CHUNK_LOAD = EventFactory.createArrayBacked(Load.class,
            listeners -> (level, chunk, generated) -> {
                for (Load l : listeners) {
                    l.onChunkLoad(level, chunk, generated);
                }
            });

    private ServerChunkEvents() {
    }

    /** Listener for {@link #CHUNK_LOAD}. */
    @FunctionalInterface
    public interface Load {
        void onChunkLoad(ServerLevel level, LevelChunk chunk, boolean generated);
    }
}
