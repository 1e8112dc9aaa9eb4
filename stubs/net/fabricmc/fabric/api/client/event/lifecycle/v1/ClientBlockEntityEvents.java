/** Stand-in for Fabric's client block entity events (not the real class): fired as the client level adds or drops. */
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.block.entity.BlockEntity;

/** Stand-in for Fabric's client block entity events (not the real class): fired as the client level adds or drops. */
public final class ClientBlockEntityEvents {
    /** Fired when a block entity is added to the client level. */
    public static final Event<Load> BLOCK_ENTITY_LOAD = EventFactory.createArrayBacked(Load.class,
            listeners -> (blockEntity, level) -> {
                for (Load l : listeners) {
                    l.onLoad(blockEntity, level);
                }
            });

    /** Fired when a block entity leaves the client level. */
    public static final Event<Unload> BLOCK_ENTITY_UNLOAD = EventFactory.createArrayBacked(Unload.class,
            listeners -> (blockEntity, level) -> {
                for (Unload l : listeners) {
                    l.onUnload(blockEntity, level);
                }
            });

    private ClientBlockEntityEvents() {
    }

    /** Listener for {@link #BLOCK_ENTITY_LOAD}. */
    @FunctionalInterface
    public interface Load {
        void onLoad(BlockEntity blockEntity, ClientLevel level);
    }

    /** Listener for {@link #BLOCK_ENTITY_UNLOAD}. */
    @FunctionalInterface
    public interface Unload {
        void onUnload(BlockEntity blockEntity, ClientLevel level);
    }
}
