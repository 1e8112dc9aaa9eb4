/** Stand-in for Fabric's client lifecycle events (not the real class): fired once the client runs. */
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.client.Minecraft;

/** Stand-in for Fabric's client lifecycle events (not the real class): fired once the client runs. */
public final class ClientLifecycleEvents {
    /** Fired once the client has started. */
    public static final Event<ClientStarted> CLIENT_STARTED = EventFactory.createArrayBacked(ClientStarted.class,
            listeners -> client -> {
                for (ClientStarted l : listeners) {
                    l.onClientStarted(client);
                }
            });

    private ClientLifecycleEvents() {
    }

    /** Listener for {@link #CLIENT_STARTED}. */
    @FunctionalInterface
    public interface ClientStarted {
        void onClientStarted(Minecraft client);
    }
}
