/*
 * Mirrors a server-side DroneRun on the client. follow copies the run's identifying fields into
 * synced data, and on each client tick flight rebuilds a DroneRun from those fields. The rebuilt
 * run uses the pad points DroneLedger.padPoint gives for the two positions, and the entity is
 * moved to that run's position at the level's game time. Because the position comes from game time
 * and LEG_START, it can be computed on the client. Cargo is reduced to one loaded flag.
 */
package com.ralvivio.v1.industry.drone;

import com.geckolib.animatable.GeoEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.util.GeckoLibUtil;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * The logistics drone as an entity, purely for presentation.
 *
 * <p>The run's state is synced to the client, where every tick {@link #flight} rebuilds the
 * {@link DroneRun} and the drone is placed at its position. Damage, collision and saving are
 * switched off.
 */
public class LogisticsDroneEntity extends Entity implements GeoEntity {

    /**
     * Packed with BlockPos.asLong and unpacked with BlockPos.of in flight.
     */
    static final EntityDataAccessor<Long> HOME =
        SynchedEntityData.defineId(LogisticsDroneEntity.class, EntityDataSerializers.LONG);
    static final EntityDataAccessor<Long> DESTINATION =
        SynchedEntityData.defineId(LogisticsDroneEntity.class, EntityDataSerializers.LONG);
    // Phase ordinal; clamped into range in flight().
    static final EntityDataAccessor<Integer> PHASE =
        SynchedEntityData.defineId(LogisticsDroneEntity.class, EntityDataSerializers.INT);
    /**
     * Game tick the current leg began; flight passes it as the run's legStart, so elapsed time is
     * measured from it on the client.
     */
    static final EntityDataAccessor<Long> LEG_START =
        SynchedEntityData.defineId(LogisticsDroneEntity.class, EntityDataSerializers.LONG);
    /**
     * Only whether cargo remains is synced; flight turns true into a one-element list so the
     * rebuilt run's loaded() matches.
     */
    static final EntityDataAccessor<Boolean> LOADED =
        SynchedEntityData.defineId(LogisticsDroneEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Held as a float; follow narrows the run's double yaw.
     */
    static final EntityDataAccessor<Float> HOME_YAW =
        SynchedEntityData.defineId(LogisticsDroneEntity.class, EntityDataSerializers.FLOAT);
    /**
     * Synced so the rebuilt run uses the same delivery slot, and therefore the same delivery
     * point, as the server's run.
     */
    static final EntityDataAccessor<Integer> SLOT =
        SynchedEntityData.defineId(LogisticsDroneEntity.class, EntityDataSerializers.INT);

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public LogisticsDroneEntity(EntityType<? extends LogisticsDroneEntity> type, Level level) {
        super(type, level);
        // Position is set directly each client tick, so physics and gravity would only fight it.
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Until follow runs, flight rebuilds an OUTBOUND run between two pads at position 0 with
        // leg start 0.
        builder.define(HOME, 0L);
        builder.define(DESTINATION, 0L);
        builder.define(PHASE, 0);
        builder.define(LEG_START, 0L);
        builder.define(LOADED, false);
        builder.define(HOME_YAW, 0f);
        builder.define(SLOT, 0);
    }

    /** Copies everything needed to rebuild this drone's flight from the run. */
    void follow(DroneRun<?> run) {
        entityData.set(HOME, run.home());
        entityData.set(DESTINATION, run.destination());
        entityData.set(PHASE, run.phase().ordinal());
        entityData.set(LEG_START, run.legStart());
        entityData.set(LOADED, run.loaded());
        entityData.set(HOME_YAW, (float) run.homeYaw());
        entityData.set(SLOT, run.slot());
    }

    /**
     * Builds a fresh run on every call, using the constructor that takes a phase and leg start but
     * no cruise speed.
     */
    public DroneRun<Boolean> flight() {
        BlockPos home = BlockPos.of(entityData.get(HOME));
        BlockPos destination = BlockPos.of(entityData.get(DESTINATION));
        DroneRun.Phase[] phases = DroneRun.Phase.values();
        // Bad ordinals are clamped rather than throwing: with four phases, 7 becomes 3 (DONE) and
        // -1 becomes 0 (OUTBOUND).
        int phase = Math.clamp(entityData.get(PHASE), 0, phases.length - 1);
        return new DroneRun<>(
            home.asLong(), DroneLedger.padPoint(home), entityData.get(HOME_YAW),
            destination.asLong(), DroneLedger.padPoint(destination),
            entityData.get(SLOT), loaded() ? List.of(true) : List.of(), phases[phase], entityData.get(LEG_START)
        );
    }

    public boolean loaded() {
        return entityData.get(LOADED);
    }

    @Override
    public void tick() {
        super.tick();
        // Only the client moves the entity; the server never updates its position here.
        if (level().isClientSide()) {
            double[] p = flight().position(level().getGameTime());
            setPos(p[0], p[1], p[2]);
        }
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Ignores all damage, so the drone cannot be killed.
        return false;
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean canBeCollidedWith(Entity other) {
        return false;
    }

    /**
     * Not saved with the chunk, so the save hooks below have nothing to read or write.
     */
    @Override
    public boolean shouldBeSaved() {
        return false;
    }

    @Override
    protected void readAdditionalSaveData(ValueInput in) {
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput out) {
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {}

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
