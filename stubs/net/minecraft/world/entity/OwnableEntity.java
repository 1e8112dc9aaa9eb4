/** Stand-in for Minecraft's OwnableEntity (not the real class): an entity with an owner (tamed animals). */
package net.minecraft.world.entity;

import org.jspecify.annotations.Nullable;

/** Has an owner. */
public interface OwnableEntity {
    @Nullable EntityReference<LivingEntity> getOwnerReference();

    /** The owner entity, if loaded. */
    default @Nullable LivingEntity getOwner() {
        EntityReference<LivingEntity> ref = getOwnerReference();
        return ref == null ? null : ref.getEntity();
    }
}
