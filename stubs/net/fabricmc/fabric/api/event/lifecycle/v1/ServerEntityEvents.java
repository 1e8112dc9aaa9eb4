/** Stand-in for Fabric's server entity events (not the real class): fired when a level adds or removes an entity. */
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

/** Stand-in for Fabric's server entity events (not the real class): fired when a level adds or removes an entity. */
public final class ServerEntityEvents {
    /** Fired when an entity is added to a server level. */
    public static final Event<Load> ENTITY_LOAD = EventFactory.createArrayBacked(Load.class,
            listeners -> (entity, level) -> {
                for (Load l : listeners) {
                    l.onLoad(entity, level);
                }
            });

    /** Fired when an entity leaves a server level. */
    public static final Event<Unload> ENTITY_UNLOAD = EventFactory.createArrayBacked(Unload.class,
            listeners -> (entity, level) -> {
                for (Unload l : listeners) {
                    l.onUnload(entity, level);
                }
            });

    private ServerEntityEvents() {
    }

    /** Listener for {@link #ENTITY_LOAD}. */
    @FunctionalInterface
    public interface Load {
        void onLoad(Entity entity, ServerLevel level);
    }

    /** Listener for {@link #ENTITY_UNLOAD}. */
    @FunctionalInterface
    public interface Unload {
        void onUnload(Entity entity, ServerLevel level);
    }
}
