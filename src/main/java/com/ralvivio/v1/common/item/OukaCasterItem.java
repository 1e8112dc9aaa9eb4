/*
 * The basic caster, with a short cooldown of 5 ticks. It admits Straight, Spiral and Homing and
 * takes its default from the component's shared DEFAULT. Each cast spawns one circle just ahead of
 * the eye, moving along the look direction.
 */
package com.ralvivio.v1.common.item;

import com.ralvivio.v1.common.component.CircleProjectileComponent;
import com.ralvivio.v1.common.component.TrajectoryMode;
import com.ralvivio.v1.common.projectile.CircleProjectileEntity;
import com.ralvivio.v1.common.registry.OukaSounds;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.Item;
import net.minecraft.world.phys.Vec3;

/**
 * The basic weapon of the player: rapid fire along the look direction, modes
 * Straight / Spiral / Homing.
 */
public final class OukaCasterItem extends CircleCastingItem {

    /** Cooldown of one shot (ticks). */
    public static final int COOLDOWN = 5;

    private static final Set<TrajectoryMode> MODES = EnumSet.of(
            TrajectoryMode.STRAIGHT, TrajectoryMode.SPIRAL, TrajectoryMode.HOMING);

    public OukaCasterItem(Properties properties) {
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
        return CircleProjectileComponent.DEFAULT;
    }

    @Override
    protected void cast(ServerLevel level, ServerPlayer player, CircleProjectileComponent data) {
        Vec3 look = player.getLookAngle();
        // From the eye a bit forward and slightly down.
        Vec3 start = player.getEyePosition().add(look.scale(0.8)).add(0.0, -0.15, 0.0);
        CircleProjectileEntity circle = CircleProjectileEntity.create(
                level, player, data, start, look.scale(1.6));
        level.addFreshEntity(circle);
    }

    @Override
    protected SoundEvent castSound() {
        return OukaSounds.CIRCLE_FIRE;
    }
}
