/** Stand-in for Minecraft's EntitySelector (not the real class): stock entity predicates. */
package net.minecraft.world.entity;

import java.util.function.Predicate;

/** Entity filters. */
public final class EntitySelector {
    public static final Predicate<Entity> ENTITY_STILL_ALIVE = Entity::isAlive;
    public static final Predicate<Entity> NO_SPECTATORS = e -> !e.isSpectator();

    private EntitySelector() {
    }
}
