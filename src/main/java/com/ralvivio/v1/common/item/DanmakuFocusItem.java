/*
 * Casts the danmaku focus, which admits only Converging and Orbital guard and falls back to
 * Converging. Orbital guard spawns a ring of motionless circles around the player, each tagged
 * with its angle. Converging ray-casts from the eye to find a target, then fires a fixed number of
 * circles from spread start points, each aimed at that one point.
 */
package com.ralvivio.v1.common.item;

import com.ralvivio.v1.common.component.CircleProjectileComponent;
import com.ralvivio.v1.common.component.TrajectoryMode;
import com.ralvivio.v1.common.projectile.CircleProjectileEntity;
import com.ralvivio.v1.common.projectile.Trajectories;
import com.ralvivio.v1.common.registry.OukaSounds;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Danmaku focus: two modes — Converging fires a salvo that converges on the aimed point,
 * Orbital guard places eight circles orbiting the player.
 */
public final class DanmakuFocusItem extends CircleCastingItem {

    /** Cooldown of one shot (ticks). */
    public static final int COOLDOWN = 40;

    /**
     * Salvo size, start-point spread, aim ray length and guard ring size used by cast().
     */
    public static final int CONVERGE_COUNT = 12;
    public static final double CONVERGE_RADIUS = 2.0;
    public static final double AIM_RANGE = 32.0;
    public static final int GUARD_COUNT = 8;

    private static final Set<TrajectoryMode> MODES = EnumSet.of(
            TrajectoryMode.CONVERGING, TrajectoryMode.ORBITAL_GUARD);

    /** Default data: color 0, mode Converging. */
    public static final CircleProjectileComponent DEFAULT_DATA =
            new CircleProjectileComponent(0, 0.75f, 2.0f, TrajectoryMode.CONVERGING);

    public DanmakuFocusItem(Properties properties) {
        super(properties);
    }

    @Override
    public Set<TrajectoryMode> modes() {
        return MODES;
    }

    @Override
    public int cooldown() {
        return COOLDOWN;
    }

    @Override
    public CircleProjectileComponent defaultData() {
        return DEFAULT_DATA;
    }

    @Override
    protected void cast(ServerLevel level, ServerPlayer player, CircleProjectileComponent data) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();

        if (data.mode() == TrajectoryMode.ORBITAL_GUARD) {
            // The angles step by 2π / 8, that is 45 degrees, so index 2 sits at π/2; every circle
            // starts with zero velocity and keeps its angle through setGuardAngle.
            for (int index = 0; index < GUARD_COUNT; index++) {
                double angle = 2.0 * Math.PI * index / GUARD_COUNT;
                Vec3 start = Trajectories.orbit(player.position(), 2.5, angle, 1.2);
                CircleProjectileEntity circle = CircleProjectileEntity.create(
                        level, player, data, start, Vec3.ZERO);
                circle.setGuardAngle(angle);
                level.addFreshEntity(circle);
            }
            // This return keeps the guard mode from also firing the converging salvo below.
            return;
        }

        // Converging: aim at the block in sight, or at full range on a miss.
        Vec3 far = eye.add(look.scale(AIM_RANGE));
        // Only block outlines stop the ray and fluids are ignored, so aiming through water targets
        // the block beyond it.
        HitResult aim = level.clip(new ClipContext(
                eye, far, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        // With nothing hit inside 32 blocks, the salvo converges on the point 32 blocks straight
        // along the look direction.
        Vec3 target = aim.getType() == HitResult.Type.MISS ? far : aim.getLocation();

        for (int index = 0; index < CONVERGE_COUNT; index++) {
            Vec3 start = Trajectories.convergeStart(eye, look, index, CONVERGE_COUNT, CONVERGE_RADIUS);
            // Every circle gets the direction from its own start to the shared target at speed
            // 1.6, which is what makes the spread salvo meet at one point.
            Vec3 velocity = target.subtract(start).normalize().scale(1.6);
            level.addFreshEntity(CircleProjectileEntity.create(level, player, data, start, velocity));
        }
    }

    @Override
    protected SoundEvent castSound() {
        return OukaSounds.CIRCLE_BARRAGE;
    }
}
