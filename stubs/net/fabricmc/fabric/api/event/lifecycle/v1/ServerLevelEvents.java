/** Stand-in for Fabric's server level events (not the real class): fired when a level is added or dropped. */
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

/** Stand-in for Fabric's server level events (not the real class): fired when a level is added or dropped. */
public final class ServerLevelEvents {
    /** Fired when a level is loaded. */
    public static final Event<Load> LOAD = EventFactory.createArrayBacked(Load.class,
            listeners -> (server, level) -> {
                for (Load l : listeners) {
                    l.onLevelLoad(server, level);
                }
            });

    /** Fired when a level is unloaded. */
    public static final Event<Unload> UNLOAD = EventFactory.createArrayBacked(Unload.class,
            listeners -> (server, level) -> {
                for (Unload l : listeners) {
                    l.onLevelUnload(server, level);
                }
            });

    private ServerLevelEvents() {
    }

    /** Listener for {@link #LOAD}. */
    @FunctionalInterface
    public interface Load {
        void onLevelLoad(MinecraftServer server, ServerLevel level);
    }

    /** Listener for {@link #UNLOAD}. */
    @FunctionalInterface
    public interface Unload {
        void onLevelUnload(MinecraftServer server, ServerLevel level);
    }
}
