/*
 * Defines three damage type keys in the mod namespace and builds a DamageSource for each. The
 * factories resolve the key in the level's damage type registry on each call with getOrThrow. If
 * the type is not registered, the call throws instead of returning a source.
 */
package com.ralvivio.v1.sovereign;

import com.ralvivio.v1.OukaMod;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;

import org.jspecify.annotations.Nullable;

/**
 * Ключи типов урона, наносимого оружием владельца, и фабрики соответствующих {@link DamageSource}.
 */
public final class SovereignDamageTypes {

	/**
	 * Each key is only a registry name; the actual damage type is resolved when a factory is
	 * called.
	 */
	public static final ResourceKey<DamageType> CLEAVE = ResourceKey.create(Registries.DAMAGE_TYPE, OukaMod.id("cleave"));

	public static final ResourceKey<DamageType> SWEEP = ResourceKey.create(Registries.DAMAGE_TYPE, OukaMod.id("sweep"));

	public static final ResourceKey<DamageType> BASH = ResourceKey.create(Registries.DAMAGE_TYPE, OukaMod.id("bash"));

	/** Ключ сообщения о смерти от {@code cleave} с именованным предметом. */
	public static final String DEATH_CLEAVE_NAMED_ITEM = "death.attack.ouka.cleave.item";

	private SovereignDamageTypes() {
	}

	/**
	 * direct is the entity that lands the hit and causing is the one credited with it; causing may
	 * be null. The three factories differ only in the key they look up.
	 */
	public static DamageSource cleave(ServerLevel level, Entity direct, @Nullable Entity causing) {
		return new DamageSource(
				level.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(CLEAVE),
				direct, causing);
	}

	public static DamageSource sweep(ServerLevel level, Entity direct, @Nullable Entity causing) {
		return new DamageSource(
				level.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(SWEEP),
				direct, causing);
	}

	public static DamageSource bash(ServerLevel level, Entity direct, @Nullable Entity causing) {
		return new DamageSource(
				level.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(BASH),
				direct, causing);
	}
}
