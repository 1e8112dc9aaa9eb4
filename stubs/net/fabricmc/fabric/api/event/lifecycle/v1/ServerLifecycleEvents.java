/** Stand-in for Fabric's server lifecycle events (not the real class): fired by the server stand-in. */
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.ResourceManager;

/** Stand-in for Fabric's server lifecycle events (not the real class): fired by the server stand-in. */
public final class ServerLifecycleEvents {
    /** Fired when the server begins to stop. */
    public static final Event<ServerStopping> SERVER_STOPPING = EventFactory.createArrayBacked(ServerStopping.class,
            listeners -> server -> {
                for (ServerStopping l : listeners) {
                    l.onServerStopping(server);
                }
            });

    /** Fired once the server has stopped. */
    public static final Event<ServerStopped> SERVER_STOPPED = EventFactory.createArrayBacked(ServerStopped.class,
            listeners -> server -> {
                for (ServerStopped l : listeners) {
                    l.onServerStopped(server);
                }
            });

    /** Fired after the data packs were (re)loaded, whether it succeeded or not. */
    public static final Event<EndDataPackReload> END_DATA_PACK_RELOAD = EventFactory.createArrayBacked(
            EndDataPackReload.class, listeners -> (server, resourceManager, success) -> {
                for (EndDataPackReload l : listeners) {
                    l.endDataPackReload(server, resourceManager, success);
                }
            });

    private ServerLifecycleEvents() {
    }

    /** Listener for {@link #SERVER_STOPPING}. */
    @FunctionalInterface
    public interface ServerStopping {
        void onServerStopping(MinecraftServer server);
    }

    /** Listener for {@link #SERVER_STOPPED}. */
    @FunctionalInterface
    public interface ServerStopped {
        void onServerStopped(MinecraftServer server);
    }

    /** Listener for {@link #END_DATA_PACK_RELOAD}. */
    @FunctionalInterface
    public interface EndDataPackReload {
        void endDataPackReload(MinecraftServer server, ResourceManager resourceManager, boolean success);
    }
}
