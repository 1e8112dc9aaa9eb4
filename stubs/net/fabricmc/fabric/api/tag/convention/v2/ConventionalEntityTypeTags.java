/** Stand-in for Fabric's shared ("c" namespace) entity type tags (not the real class). */
package net.fabricmc.fabric.api.tag.convention.v2;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;

/** Stand-in for Fabric's shared ("c" namespace) entity type tags (not the real class). */
public final class ConventionalEntityTypeTags {
    public static final TagKey<EntityType<?>> BOSSES =
            TagKey.create(Registries.ENTITY_TYPE, Identifier.fromNamespaceAndPath("c", "bosses"));

    private ConventionalEntityTypeTags() {
    }
}
