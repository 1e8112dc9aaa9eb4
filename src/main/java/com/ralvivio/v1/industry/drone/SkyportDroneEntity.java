package com.ralvivio.v1.industry.drone;

import java.util.List;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * The freighter drone.
 *
 * <p>Like the {@link LogisticsDroneEntity} courier it follows a {@link DroneRun};
 * in addition it keeps the run's home point, destination point and cruise speed
 * in synced entity data, so the full run can be rebuilt from the entity alone.
 */
public class SkyportDroneEntity extends LogisticsDroneEntity {

    /** Home point, destination point and cruise speed, stored as raw double bits. */
    static final EntityDataAccessor<Long> HOME_X = SynchedEntityData.defineId(
            SkyportDroneEntity.class, EntityDataSerializers.LONG);
    /**
     * Each double is carried as its raw bit pattern in a LONG slot because the synced data holds
     * longs here; the decoder in bits() reverses the encoding exactly, NaN payloads included.
     */
    static final EntityDataAccessor<Long> HOME_Y = SynchedEntityData.defineId(
            SkyportDroneEntity.class, EntityDataSerializers.LONG);
    static final EntityDataAccessor<Long> HOME_Z = SynchedEntityData.defineId(
            SkyportDroneEntity.class, EntityDataSerializers.LONG);
    static final EntityDataAccessor<Long> DEST_X = SynchedEntityData.defineId(
            SkyportDroneEntity.class, EntityDataSerializers.LONG);
    static final EntityDataAccessor<Long> DEST_Y = SynchedEntityData.defineId(
            SkyportDroneEntity.class, EntityDataSerializers.LONG);
    static final EntityDataAccessor<Long> DEST_Z = SynchedEntityData.defineId(
            SkyportDroneEntity.class, EntityDataSerializers.LONG);
    static final EntityDataAccessor<Long> CRUISE = SynchedEntityData.defineId(
            SkyportDroneEntity.class, EntityDataSerializers.LONG);

    public SkyportDroneEntity(EntityType<? extends SkyportDroneEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(HOME_X, 0L);
        builder.define(HOME_Y, 0L);
        builder.define(HOME_Z, 0L);
        builder.define(DEST_X, 0L);
        builder.define(DEST_Y, 0L);
        builder.define(DEST_Z, 0L);
        // The home and destination slots default to 0L, whose bits decode to 0.0, while the cruise
        // default is encoded so that an entity which never followed a run still reads a cruise
        // speed of 24.0.
        builder.define(CRUISE, Double.doubleToLongBits(24.0));
    }

    /**
     * Rebuilds the run from the synced data. The phase index is clamped into
     * the known phases; the cargo is a single marker when the drone is loaded.
     */
    @Override
    public DroneRun<Boolean> flight() {
        DroneRun.Phase[] phases = DroneRun.Phase.values();
        // A synced phase index outside the enum's range is clamped to the first or last phase, so
        // an out-of-range value cannot throw when indexing phases.
        int phase = Math.clamp(entityData.get(PHASE), 0, phases.length - 1);
        double[] home = {bits(HOME_X), bits(HOME_Y), bits(HOME_Z)};
        double[] dest = {bits(DEST_X), bits(DEST_Y), bits(DEST_Z)};
        // The cargo list carries no real items: a loaded drone rebuilds with exactly one TRUE
        // marker, an empty one with an empty list.
        return new DroneRun<>(entityData.get(HOME), home,
                entityData.get(HOME_YAW), entityData.get(DESTINATION),
                dest, entityData.get(SLOT),
                loaded() ? List.of(Boolean.TRUE) : List.of(),
                phases[phase], entityData.get(LEG_START),
                bits(CRUISE));
    }

    private double bits(EntityDataAccessor<Long> accessor) {
        return Double.longBitsToDouble(entityData.get(accessor));
    }

    /** Mirror the freighter's points and cruise speed into the synced data. */
    @Override
    void follow(DroneRun<?> run) {
        // The parent's synced fields are written first; this method then overwrites only the
        // freighter's own slots. The home and destination arrays must each have at least three
        // entries, or the indexing throws.
        super.follow(run);
        double[] home = run.homePoint();
        double[] dest = run.destinationPoint();
        entityData.set(HOME_X, Double.doubleToLongBits(home[0]));
        entityData.set(HOME_Y, Double.doubleToLongBits(home[1]));
        entityData.set(HOME_Z, Double.doubleToLongBits(home[2]));
        entityData.set(DEST_X, Double.doubleToLongBits(dest[0]));
        entityData.set(DEST_Y, Double.doubleToLongBits(dest[1]));
        entityData.set(DEST_Z, Double.doubleToLongBits(dest[2]));
        entityData.set(CRUISE, Double.doubleToLongBits(run.cruiseSpeed()));
    }

}
