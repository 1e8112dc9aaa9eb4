/** Stand-in for Fabric's server tick events (not the real class): fired by the server and level stand-ins. */
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

/** Stand-in for Fabric's server tick events (not the real class): fired by the server and level stand-ins. */
public final class ServerTickEvents {
    /** Fired at the start of each server tick. */
    public static final Event<StartTick> START_SERVER_TICK = EventFactory.createArrayBacked(StartTick.class,
            listeners -> server -> {
                for (StartTick l : listeners) {
                    l.onStartTick(server);
                }
            });

    /** Fired at the end of each server tick. */
    public static final Event<EndTick> END_SERVER_TICK = EventFactory.createArrayBacked(EndTick.class,
            listeners -> server -> {
                for (EndTick l : listeners) {
                    l.onEndTick(server);
                }
            });

    /** Fired at the start of each level's tick. */
    public static final Event<StartLevelTick> START_LEVEL_TICK = EventFactory.createArrayBacked(
            StartLevelTick.class, listeners -> level -> {
                for (StartLevelTick l : listeners) {
                    l.onStartTick(level);
                }
            });

    /** Fired at the end of each level's tick. */
    public static final Event<EndLevelTick> END_LEVEL_TICK = EventFactory.createArrayBacked(EndLevelTick.class,
            listeners -> level -> {
                for (EndLevelTick l : listeners) {
                    l.onEndTick(level);
                }
            });

    private ServerTickEvents() {
    }

    /** Listener for {@link #START_SERVER_TICK}. */
    @FunctionalInterface
    public interface StartTick {
        void onStartTick(MinecraftServer server);
    }

    /** Listener for {@link #END_SERVER_TICK}. */
    @FunctionalInterface
    public interface EndTick {
        void onEndTick(MinecraftServer server);
    }

    /** Listener for {@link #START_LEVEL_TICK}. */
    @FunctionalInterface
    public interface StartLevelTick {
        void onStartTick(ServerLevel level);
    }

    /** Listener for {@link #END_LEVEL_TICK}. */
    @FunctionalInterface
    public interface EndLevelTick {
        void onEndTick(ServerLevel level);
    }
}
