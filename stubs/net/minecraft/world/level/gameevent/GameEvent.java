/** Stand-in for Minecraft's GameEvent (not the real class): a vibration-producing event kind. */
package net.minecraft.world.level.gameevent;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import org.jspecify.annotations.Nullable;

/**
 * Game event kind with its notification radius.
 */
public record GameEvent(int notificationRadius) {
    private static final ResourceKey<Registry<GameEvent>> REGISTRY =
            ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("game_event"));

    public static final Holder.Reference<GameEvent> BLOCK_ACTIVATE = of("block_activate");
    public static final Holder.Reference<GameEvent> BLOCK_CHANGE = of("block_change");
    public static final Holder.Reference<GameEvent> BLOCK_CLOSE = of("block_close");
    public static final Holder.Reference<GameEvent> BLOCK_OPEN = of("block_open");
    public static final Holder.Reference<GameEvent> BLOCK_PLACE = of("block_place");
    public static final Holder.Reference<GameEvent> DRINK = of("drink");

    private static Holder.Reference<GameEvent> of(String name) {
        // Each holder is built directly and never registered. In the game these come from
        // registering in the game-event registry. The radius 16 matches the game's default.
        return new Holder.Reference<>(ResourceKey.create(REGISTRY, Identifier.withDefaultNamespace(name)),
                new GameEvent(16));
    }

    /**
     * Who caused an event and the block state involved.
     */
    public record Context(@Nullable Entity sourceEntity, @Nullable BlockState affectedState) {
        public static Context of(@Nullable Entity entity) {
            return new Context(entity, null);
        }

        public static Context of(@Nullable Entity entity, @Nullable BlockState state) {
            return new Context(entity, state);
        }

        public static Context of(@Nullable BlockState state) {
            return new Context(null, state);
        }
    }
}
