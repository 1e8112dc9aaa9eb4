/** Stand-in for Minecraft's EntityTypeTags (not the real class): the ENTITY_TYPE tag keys the mod names; contents come from data packs. */
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;

/** Tag keys of the ENTITY_TYPE registry. */
public final class EntityTypeTags {
    public static final TagKey<EntityType<?>> UNDEAD = create("undead");

    private EntityTypeTags() {
    }

    private static TagKey<EntityType<?>> create(String name) {
        return TagKey.create(Registries.ENTITY_TYPE, Identifier.withDefaultNamespace(name));
    }
}
