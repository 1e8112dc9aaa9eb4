/** Stand-in for Fabric's entity type helpers (not the real class). */
package net.fabricmc.fabric.api.object.builder.v1.entity;

import java.util.function.Supplier;
import java.util.function.UnaryOperator;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;

/** Stand-in for Fabric's entity type helpers (not the real class). */
public final class FabricEntityType {
    private FabricEntityType() {
    }

    /** Builders of entity types with Fabric's extra settings. */
    public static final class Builder {
        private Builder() {
        }

        /**
         * A builder of a mob type; the mob settings made by {@code mobBuilder} (default attributes) are applied to
         * the type once it is built.
         */
        public static <T extends net.minecraft.world.entity.Mob> EntityType.Builder<T> createMob(
                EntityType.EntityFactory<T> factory, MobCategory category, UnaryOperator<Mob<T>> mobBuilder) {
            Mob<T> mob = mobBuilder.apply(new Mob<>());
            EntityType.Builder<T> builder = EntityType.Builder.of(factory, category);
            if (mob.defaultAttributes != null) {
                Supplier<AttributeSupplier.Builder> attributes = mob.defaultAttributes;
                builder.onBuild(type -> DefaultAttributes.register(type, attributes.get().build()));
            }
            return builder;
        }

        /** Mob settings. */
        public static final class Mob<T extends net.minecraft.world.entity.Mob> {
            private Supplier<AttributeSupplier.Builder> defaultAttributes;

            Mob() {
            }

            /** The default attributes of the mob type. */
            public Mob<T> defaultAttributes(Supplier<AttributeSupplier.Builder> attributes) {
                this.defaultAttributes = attributes;
                return this;
            }
        }
    }
}
