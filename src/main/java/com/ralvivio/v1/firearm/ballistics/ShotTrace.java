package com.ralvivio.v1.firearm.ballistics;

import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** Result of one trace: end point, hits in order, remaining budget and how it stopped. */
public record ShotTrace(
    Vec3 end,
    List<Hit> hits,
    int blocksPassed,
    float budgetLeft,
    float damageKeep,
    ShotEnd stop,
    @Nullable Vec3 ricochetFrom,
    @Nullable Vec3 ricochetDirection,
    @Nullable Vec3 stopNormal,
    float stopResistance) {
  /** One entity hit along the trace, with its point, headshot flag, distance and damage keep. */
  public record Hit(LivingEntity entity, Vec3 point, boolean head, double distance, float keep) {}

  public ShotTrace {
    // Copies the hits so the record cannot be changed through the caller's list; a null element
    // throws.
    hits = List.copyOf(hits);
  }
}
