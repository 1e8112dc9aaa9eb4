/** Stand-in for Fabric's client entity events (not the real class): fired when the client level adds or drops one. */
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;

/** Stand-in for Fabric's client entity events (not the real class): fired when the client level adds or drops one. */
public final class ClientEntityEvents {
    /** Fired when an entity is added to the client level. */
    public static final Event<Load> ENTITY_LOAD = EventFactory.createArrayBacked(Load.class,
            listeners -> (entity, level) -> {
                for (Load l : listeners) {
                    l.onLoad(entity, level);
                }
            });

    /** Fired when an entity leaves the client level. */
    public static final Event<Unload> ENTITY_UNLOAD = EventFactory.createArrayBacked(Unload.class,
            listeners -> (entity, level) -> {
                for (Unload l : listeners) {
                    l.onUnload(entity, level);
                }
            });

    private ClientEntityEvents() {
    }

    /** Listener for {@link #ENTITY_LOAD}. */
    @FunctionalInterface
    public interface Load {
        void onLoad(Entity entity, ClientLevel level);
    }

    /** Listener for {@link #ENTITY_UNLOAD}. */
    @FunctionalInterface
    public interface Unload {
        void onUnload(Entity entity, ClientLevel level);
    }
}
