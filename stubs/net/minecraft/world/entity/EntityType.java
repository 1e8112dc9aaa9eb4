/** Stand-in for Minecraft's EntityType (not the real class): an entity kind with its factory, category and size. */
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import org.jspecify.annotations.Nullable;

/** An entity kind: creates its entities and knows their size and category. */
public class EntityType<T extends Entity> {
    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private final boolean fireImmune;
    private final boolean canSerialize;
    private final int clientTrackingRange;
    private final int updateInterval;
    private final @Nullable ResourceKey<EntityType<?>> key;

    public EntityType(EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions, boolean fireImmune,
            boolean canSerialize, int clientTrackingRange, int updateInterval, @Nullable ResourceKey<EntityType<?>> key) {
        this.factory = factory;
        this.category = category;
        this.dimensions = dimensions;
        this.fireImmune = fireImmune;
        this.canSerialize = canSerialize;
        this.clientTrackingRange = clientTrackingRange;
        this.updateInterval = updateInterval;
        this.key = key;
    }

    /** A new entity of this kind in the level (not yet added to it), or null if the kind cannot be made. */
    public @Nullable T create(Level level, EntitySpawnReason reason) {
        return factory.create(this, level);
    }

    /** Creates the entity at the block position, adds it to the level and returns it. */
    public @Nullable T spawn(ServerLevel level, BlockPos pos, EntitySpawnReason reason) {
        T entity = create(level, reason);
        if (entity != null) {
            // Yaw is always 0 in this stub, unlike Minecraft, whose spawn gives a random yaw and,
            // for a mob, also sets its head and body rotation and runs finalizeSpawn before adding
            // it.
            entity.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0.0F, 0.0F);
            level.addFreshEntity(entity);
        }
        return entity;
    }

    public MobCategory getCategory() {
        return category;
    }

    public EntityDimensions getDimensions() {
        return dimensions;
    }

    public float getWidth() {
        return dimensions.width();
    }

    public float getHeight() {
        return dimensions.height();
    }

    public boolean fireImmune() {
        return fireImmune;
    }

    public boolean canSerialize() {
        return canSerialize;
    }

    public int clientTrackingRange() {
        return clientTrackingRange;
    }

    public int updateInterval() {
        return updateInterval;
    }

    public String getDescriptionId() {
        return key == null ? "entity.unregistered"
                : "entity." + key.identifier().getNamespace() + "." + key.identifier().getPath().replace('/', '.');
    }

    public Component getDescription() {
        return Component.translatable(getDescriptionId());
    }

    /** Whether the entity is of this kind. */
    @SuppressWarnings("unchecked")
    public @Nullable T tryCast(Entity entity) {
        return entity.getType() == this ? (T) entity : null;
    }

    @Override
    public String toString() {
        return key == null ? "entity_type" : key.identifier().toString();
    }

    /** Makes an entity of a kind in a level. */
    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        @Nullable T create(EntityType<T> type, Level level);
    }

    /** Collects an entity kind's settings. */
    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = EntityDimensions.scalable(0.6F, 1.8F);
        private boolean fireImmune;
        private boolean serialize = true;
        private int clientTrackingRange = 5;
        private int updateInterval = 3;
        private float eyeHeight = Float.NaN;
        private final java.util.List<java.util.function.Consumer<EntityType<T>>> onBuild = new java.util.ArrayList<>();

        protected Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public Builder<T> sized(float width, float height) {
            this.dimensions = EntityDimensions.scalable(width, height);
            return this;
        }

        public Builder<T> eyeHeight(float eyeHeight) {
            this.eyeHeight = eyeHeight;
            return this;
        }

        public Builder<T> fireImmune() {
            this.fireImmune = true;
            return this;
        }

        public Builder<T> noSave() {
            this.serialize = false;
            return this;
        }

        /**
         * Does nothing in this stub, unlike Minecraft, where the built type then has no loot
         * table.
         */
        public Builder<T> noLootTable() {
            return this;
        }

        /**
         * Does nothing in this stub, unlike Minecraft, where the built type then cannot be
         * summoned by command.
         */
        public Builder<T> noSummon() {
            return this;
        }

        public Builder<T> clientTrackingRange(int range) {
            this.clientTrackingRange = range;
            return this;
        }

        public Builder<T> updateInterval(int interval) {
            this.updateInterval = interval;
            return this;
        }

        /** Runs the action on the type once built (Fabric uses it to register default attributes). */
        public Builder<T> onBuild(java.util.function.Consumer<EntityType<T>> action) {
            onBuild.add(action);
            return this;
        }

        public EntityType<T> build(ResourceKey<EntityType<?>> key) {
            EntityDimensions dims = Float.isNaN(eyeHeight) ? dimensions : dimensions.withEyeHeight(eyeHeight);
            EntityType<T> type = new EntityType<>(factory, category, dims, fireImmune, serialize, clientTrackingRange,
                    updateInterval, key);
            onBuild.forEach(action -> action.accept(type));
            return type;
        }
    }
}
