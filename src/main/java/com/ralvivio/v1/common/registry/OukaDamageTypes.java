package com.ralvivio.v1.common.registry;

import com.ralvivio.v1.OukaMod;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;

import org.jspecify.annotations.Nullable;

/**
 * Custom damage type keys and the damage sources built from them.
 */
public final class OukaDamageTypes {

	/** Circle projectile damage. */
	public static final ResourceKey<DamageType> CIRCLE = ResourceKey.create(
			Registries.DAMAGE_TYPE, OukaMod.id("circle")
	);

	/** Shockwave damage. */
	public static final ResourceKey<DamageType> SHOCKWAVE = ResourceKey.create(
			Registries.DAMAGE_TYPE, OukaMod.id("shockwave")
	);

	/** Stasis damage. */
	public static final ResourceKey<DamageType> STASIS = ResourceKey.create(
			Registries.DAMAGE_TYPE, OukaMod.id("stasis")
	);

	/**
	 * Static holder, never instantiated.
	 */
	private OukaDamageTypes() {}

	/**
	 * Looks up the registry entry on each call, and getOrThrow throws if the CIRCLE key is missing
	 * from the level's damage type registry. So the data-driven damage type must exist for this
	 * key.
	 */
	public static DamageSource circle(ServerLevel level, Entity projectile, @Nullable Entity owner) {
		return new DamageSource(
				level.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(CIRCLE),
				projectile,
				owner
		);
	}

	/**
	 * The impact entity is the direct cause, and owner, which may be null, is the credited
	 * attacker. getOrThrow fails if SHOCKWAVE has not been registered through data.
	 */
	public static DamageSource shockwave(ServerLevel level, Entity impact, @Nullable Entity owner) {
		return new DamageSource(
				level.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(SHOCKWAVE),
				impact,
				owner
		);
	}

	/** Stasis damage with no causing or direct entity. */
	public static DamageSource stasisUnattributed(ServerLevel level) {
		// With no entities attached, this source has no attacker to credit and no position to
		// knock back from.
		return new DamageSource(
				level.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(STASIS)
		);
	}

	/** Stasis damage credited to the machine as both direct and causing entity. */
	public static DamageSource stasis(ServerLevel level, Entity machine) {
		// Passing the machine twice makes it both the direct and the causing entity, so kill
		// credit goes to the machine itself.
		return new DamageSource(
				level.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(STASIS),
				machine,
				machine
		);
	}
}
