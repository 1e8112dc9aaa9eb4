/** Stand-in for Fabric's server block entity events (not the real class): fired when a level adds or drops one. */
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;

/** Stand-in for Fabric's server block entity events (not the real class): fired when a level adds or drops one. */
public final class ServerBlockEntityEvents {
    /** Fired when a block entity is added to a server level. */
    public static final Event<Load> BLOCK_ENTITY_LOAD = EventFactory.createArrayBacked(Load.class,
            listeners -> (blockEntity, level) -> {
                for (Load l : listeners) {
                    l.onLoad(blockEntity, level);
                }
            });

    /** Fired when a block entity leaves a server level. */
    public static final Event<Unload> BLOCK_ENTITY_UNLOAD = EventFactory.createArrayBacked(Unload.class,
            listeners -> (blockEntity, level) -> {
                for (Unload l : listeners) {
                    l.onUnload(blockEntity, level);
                }
            });

    private ServerBlockEntityEvents() {
    }

    /** Listener for {@link #BLOCK_ENTITY_LOAD}. */
    @FunctionalInterface
    public interface Load {
        void onLoad(BlockEntity blockEntity, ServerLevel level);
    }

    /** Listener for {@link #BLOCK_ENTITY_UNLOAD}. */
    @FunctionalInterface
    public interface Unload {
        void onUnload(BlockEntity blockEntity, ServerLevel level);
    }
}
