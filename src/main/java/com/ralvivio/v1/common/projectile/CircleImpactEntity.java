package com.ralvivio.v1.common.projectile;

import com.ralvivio.v1.common.component.CircleColor;
import com.ralvivio.v1.common.component.CircleProjectileComponent;
import com.ralvivio.v1.common.registry.OukaDamageTypes;
import com.ralvivio.v1.common.registry.OukaEntities;
import com.ralvivio.v1.common.registry.OukaSounds;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * What a Magic Circle leaves behind where it lands.
 *
 * <p>An expanding shockwave ring annihilates every enemy it reaches. On top of that some colours
 * add their own effect:</p>
 *
 * <ul>
 *   <li>{@linkplain CircleColor#CRIMSON_BLOOM Crimson Bloom} — a pillar of fire.</li>
 *   <li>{@linkplain CircleColor#SOLAR_AMBER Solar Amber} — a blast pushing enemies away.</li>
 *   <li>{@linkplain CircleColor#VOID_VIOLET Void Violet} — a pull towards the centre.</li>
 *   <li>{@linkplain CircleColor#PRISMATIC_CHROMA Prismatic Chroma} — all three.</li>
 * </ul>
 */
public final class CircleImpactEntity extends Entity {

    /** How long expanding rings keep growing and annihilating from their point of impact. */
    public static final int RING_TICKS = 10;

    /** Shockwave radius per unit of the projectile's ring radius. */
    public static final float RADIUS_PER_RING = 4.0F;

    /** How far above and below its centre the ring reaches. */
    public static final double RING_HALF_HEIGHT = 2.0;

    /** Share of a boss's maximum health the ring takes. */
    public static final float BOSS_FRACTION = 0.2F;

    /** How long Crimson Bloom keeps a pillar of fire burning where the circle lands. */
    public static final int PILLAR_TICKS = 20;
    public static final double PILLAR_RADIUS = 1.5;
    public static final double PILLAR_HEIGHT = 4.0;

    /** Radius and horizontal push of Solar Amber's blast. */
    public static final double BLAST_RADIUS = 3.0;
    public static final double BLAST_PUSH = 1.2;

    /** How long Void Violet keeps pulling, and how far it reaches. */
    public static final int PULL_TICKS = 40;
    public static final double PULL_RADIUS = 6.0;
    /** Speed added towards the centre each tick. */
    public static final double PULL_STRENGTH = 0.25;

    private static final EntityDataAccessor<Integer> COLOR =
            SynchedEntityData.defineId(CircleImpactEntity.class, EntityDataSerializers.INT);

    /** How far the outermost ring will reach. */
    private static final EntityDataAccessor<Float> MAX_RADIUS =
            SynchedEntityData.defineId(CircleImpactEntity.class, EntityDataSerializers.FLOAT);

    private int age;
    private @Nullable UUID owner;
    /** Everything already taken by this blast — one ring cannot hit the same creature twice. */
    private final IntSet annihilated = new IntOpenHashSet();

    public CircleImpactEntity(EntityType<? extends CircleImpactEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    /**
     * Spawns the impact of {@code projectile} at {@code at}, with the projectile's colour and a
     * reach scaled from its ring radius.
     */
    public static CircleImpactEntity spawn(ServerLevel level, CircleProjectileEntity projectile, Vec3 at) {
        CircleImpactEntity finale = new CircleImpactEntity(OukaEntities.CIRCLE_IMPACT, level);
        CircleProjectileComponent data = projectile.data();
        finale.setPos(at);
        finale.entityData.set(COLOR, data.colorIndex());
        // For example, a ring radius of 1.5 gives a reach of 6 blocks.
        finale.entityData.set(MAX_RADIUS, data.ringRadius() * RADIUS_PER_RING);
        Entity thrower = projectile.getOwner();
        // Only the UUID is kept, so the owner is looked up again each tick and may resolve to null
        // once unloaded.
        finale.owner = thrower == null ? null : thrower.getUUID();
        level.addFreshEntity(finale);
        float pitch = OukaSounds.colorPitch(data.colorIndex());
        level.playSound(null, at.x, at.y, at.z, OukaSounds.CIRCLE_IMPACT, SoundSource.PLAYERS,
                0.9F, pitch);
        level.playSound(null, at.x, at.y, at.z, OukaSounds.CIRCLE_SHOCKWAVE, SoundSource.PLAYERS,
                0.85F, pitch);
        // The blast colours push enemies away right on impact.
        if (finale.color() == CircleColor.SOLAR_AMBER || finale.color() == CircleColor.PRISMATIC_CHROMA) {
            // Done once at spawn rather than in tick, so the blast pushes only enemies present on
            // impact.
            finale.blast(level);
        }
        return finale;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(COLOR, 0);
        // Default used until the server value arrives; spawn overwrites both values.
        builder.define(MAX_RADIUS, 3.0F);
    }

    public CircleColor color() {
        return CircleColor.byIndex(entityData.get(COLOR));
    }

    public float maxRadius() {
        return entityData.get(MAX_RADIUS);
    }

    public int age() {
        return age;
    }

    /**
     * How far out the shockwave has reached after {@code age} ticks — out fast, settling as it goes.
     * A quadratic ease-out over {@link #RING_TICKS}.
     */
    public static double ringRadius(float maxRadius, double age) {
        // Clamped so ages past RING_TICKS keep the full radius. With max 6: age 5 gives t 0.5 and
        // radius 6 × 0.75 = 4.5.
        double t = Math.clamp(age / (double) RING_TICKS, 0.0, 1.0);
        return maxRadius * (1.0 - (1.0 - t) * (1.0 - t));
    }

    /**
     * How long this impact lives. Every colour lasts for {@link #RING_TICKS}; colours with their own
     * effect last as long as that effect.
     */
    public int lifetime() {
        CircleColor colour = color();
        int ticks = RING_TICKS;
        if (colour == CircleColor.CRIMSON_BLOOM || colour == CircleColor.PRISMATIC_CHROMA) {
            // Lifetime is the longest effect of the colour: Prismatic lives 40 ticks because of
            // the pull.
            ticks = Math.max(ticks, PILLAR_TICKS);
        }
        if (colour == CircleColor.VOID_VIOLET || colour == CircleColor.PRISMATIC_CHROMA) {
            ticks = Math.max(ticks, PULL_TICKS);
        }
        return ticks;
    }

    private @Nullable Entity owner(ServerLevel level) {
        return owner == null ? null : level.getEntity(owner);
    }

    @Override
    public void tick() {
        super.tick();
        age++;
        // The client only counts age for rendering; all effects run on the server.
        if (!(level() instanceof ServerLevel level)) {
            return;
        }
        // Age is incremented first, so effects run for ages 1 through lifetime inclusive.
        if (age > lifetime()) {
            discard();
            return;
        }
        Entity thrower = owner(level);
        CircleColor colour = color();
        Vec3 here = position();
        // The search box covers both the ring and the pull, plus a block of margin, whichever
        // reaches farther.
        double horizon = Math.max(maxRadius(), PULL_RADIUS) + 1.0;
        List<LivingEntity> inReach = level.getEntitiesOfClass(LivingEntity.class,
                new AABB(here, here).inflate(horizon, horizon, horizon), e -> Targets.isEnemy(thrower, e));
        for (LivingEntity living : inReach) {
            Vec3 there = living.position();
            double along = Math.hypot(there.x - here.x, there.z - here.z);
            double rise = there.y - here.y;
            // The ring itself takes every enemy it finds, once each.
            if (age <= RING_TICKS && along <= ringRadius(maxRadius(), age)
                    && Math.abs(rise) <= RING_HALF_HEIGHT && annihilated.add(living.getId())) {
                annihilate(level, living, thrower);
                // An annihilated entity skips fire and pull for that tick.
                continue;
            }
            if ((colour == CircleColor.CRIMSON_BLOOM || colour == CircleColor.PRISMATIC_CHROMA)
                    && age <= PILLAR_TICKS && along <= PILLAR_RADIUS && rise >= -1.0
                    && rise <= PILLAR_HEIGHT) {
                living.igniteForTicks(CircleEffects.BURN_TICKS);
            }
            if ((colour == CircleColor.VOID_VIOLET || colour == CircleColor.PRISMATIC_CHROMA)
                    && age <= PULL_TICKS) {
                // A pull of fixed speed towards the centre, left off close to it.
                Vec3 toward = here.subtract(there);
                double distance = toward.length();
                // Distance is measured in 3D here. Within half a block the pull stops so entities
                // do not overshoot and jitter on the centre.
                if (distance <= PULL_RADIUS && distance > 0.5 && !(living instanceof OukaStatusImmune)) {
                    // Scaling by strength over distance adds a fixed 0.25 blocks per tick toward
                    // the centre, whatever the distance.
                    living.setDeltaMovement(living.getDeltaMovement().add(toward.scale(PULL_STRENGTH / distance)));
                    // Without this the client would not see the server-applied velocity.
                    living.needsSync = true;
                }
            }
        }
    }

    /**
     * Annihilates a creature inside a ring: more than its health and absorption together, or
     * {@link #BOSS_FRACTION} of its maximum health for a boss.
     */
    private void annihilate(ServerLevel level, LivingEntity living, @Nullable Entity thrower) {
        DamageSource source = OukaDamageTypes.shockwave(level, this, thrower);
        float amount;
        if (Targets.isBoss(living)) {
            // Bosses lose a share of their maximum health instead of dying outright.
            amount = living.getMaxHealth() * BOSS_FRACTION;
        } else {
            float pool = living.getMaxHealth() + living.getAbsorptionAmount();
            // Exceeding health plus absorption by 100 leaves margin for armour and other
            // reductions before the damage is applied.
            amount = pool + 100.0F;
        }
        living.hurtServer(level, source, amount);
    }

    /**
     * Solar Amber's blast: shove every enemy caught in it away from its centre and up.
     */
    private void blast(ServerLevel level) {
        Entity thrower = owner(level);
        Vec3 here = position();
        for (LivingEntity living : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(here, here).inflate(BLAST_RADIUS), e -> Targets.isEnemy(thrower, e))) {
            Vec3 away = living.position().subtract(here);
            double reach = away.length();
            // The query box is a cube, so this trims its corners to a sphere of BLAST_RADIUS.
            if (reach > BLAST_RADIUS || living instanceof OukaStatusImmune) {
                continue;
            }
            // An entity at the exact centre has no direction; it gets straight up, so its
            // horizontal push is zero and only the 0.4 lift applies.
            Vec3 outward = reach < 0.001 ? new Vec3(0, 1, 0) : away.scale(1.0 / reach);
            living.setDeltaMovement(living.getDeltaMovement().add(outward.x * BLAST_PUSH, 0.4, outward.z * BLAST_PUSH));
            // A server-moved living does not carry its own velocity to the client on its own; say so.
            living.needsSync = true;
        }
    }

    /** The impact cannot be hurt. */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // Renders within 160 blocks; the argument is a squared distance.
        return distance < 160.0 * 160.0;
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
    }
}
