/** Stand-in for Fabric's client tick events (not the real class): fired around each client tick. */
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.client.Minecraft;

/** Stand-in for Fabric's client tick events (not the real class): fired around each client tick. */
public final class ClientTickEvents {
    /** Fired at the start of each client tick. */
    public static final Event<StartTick> START_CLIENT_TICK = EventFactory.createArrayBacked(StartTick.class,
            listeners -> client -> {
                for (StartTick l : listeners) {
                    l.onStartTick(client);
                }
            });

    /** Fired at the end of each client tick. */
    public static final Event<EndTick> END_CLIENT_TICK = EventFactory.createArrayBacked(EndTick.class,
            listeners -> client -> {
                for (EndTick l : listeners) {
                    l.onEndTick(client);
                }
            });

    private ClientTickEvents() {
    }

    /** Listener for {@link #START_CLIENT_TICK}. */
    @FunctionalInterface
    public interface StartTick {
        void onStartTick(Minecraft client);
    }

    /** Listener for {@link #END_CLIENT_TICK}. */
    @FunctionalInterface
    public interface EndTick {
        void onEndTick(Minecraft client);
    }
}
