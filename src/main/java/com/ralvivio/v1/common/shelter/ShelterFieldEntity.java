package com.ralvivio.v1.common.shelter;

import com.ralvivio.v1.common.registry.OukaEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A short-lived marker spawned at a shelter block: it lives for
 * {@link #FIELD_TICKS} ticks and then discards itself. It takes no damage, cannot
 * be picked or pushed, and saves no data.
 */
public class ShelterFieldEntity extends Entity {
    /** Lifetime, in ticks. */
    public static final int FIELD_TICKS = 12;

    public ShelterFieldEntity(EntityType<? extends ShelterFieldEntity> type, Level level) {
        super(type, level);
        // With noPhysics set, the marker is not moved by collision while it sits at the block
        // centre.
        this.noPhysics = true;
    }

    /** Spawns a field entity at {@code center}, suppressed if one is already there. */
    public static void flash(ServerLevel level, BlockPos center) {
        Vec3 at = Vec3.atCenterOf(center);
        // The box is the block cell grown by 0.1, so any field centred in this cell suppresses a
        // second spawn; repeated calls within the lifetime add no duplicates.
        boolean alreadyFlashing = !level.getEntitiesOfClass(ShelterFieldEntity.class, new AABB(center).inflate(0.1)).isEmpty();
        if (alreadyFlashing) {
            return;
        }
        ShelterFieldEntity field = new ShelterFieldEntity(OukaEntities.SHELTER_FIELD, level);
        field.setPos(at);
        level.addFreshEntity(field);
    }

    @Override
    public void tick() {
        super.tick();
        // tickCount increases once per tick, so the field lasts FIELD_TICKS (12) ticks and then
        // removes itself.
        if (this.tickCount >= FIELD_TICKS) {
            this.discard();
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Returning false refuses every damage source, so the marker cannot be killed before it
        // expires.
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

    /**
     * Nothing is read or written, so a reloaded field keeps only the base entity data.
     */
    @Override
    protected void readAdditionalSaveData(ValueInput input) {
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
    }
}
