package com.ralvivio.v1.firearm;

import com.ralvivio.v1.OukaMod;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;

/**
 * Firearm damage-type keys and death-message keys. The damage types themselves
 * are registry data; this class names the keys and builds the
 * {@link DamageSource}s.
 */
public final class ArsenalDamageTypes {
    /** A bullet's damage type. */
    public static final ResourceKey<DamageType> GUN = ResourceKey.create(Registries.DAMAGE_TYPE,
        OukaMod.id("gun"));

    /** Death message for {@link #GUN}. */
    public static final String DEATH_MESSAGE = "death.attack.ouka.gun";

    /** Death message variant naming the gun. */
    public static final String DEATH_MESSAGE_NAMED_GUN = "death.attack.ouka.gun.item";

    /** A bullet's damage type when it pierces armour. */
    public static final ResourceKey<DamageType> GUN_ARMOR_PIERCING = ResourceKey.create(Registries.DAMAGE_TYPE,
        OukaMod.id("gun_armor_piercing"));

    /** The anti-materiel shot's damage type. */
    public static final ResourceKey<DamageType> GUN_ANTI_MATERIEL = ResourceKey.create(Registries.DAMAGE_TYPE,
        OukaMod.id("gun_anti_materiel"));

    /** Death message for {@link #GUN_ANTI_MATERIEL}. */
    public static final String DEATH_MESSAGE_ANTI_MATERIEL = "death.attack.ouka.gun_anti_materiel";

    /** Anti-materiel death message variant for a player killer. */
    public static final String DEATH_MESSAGE_ANTI_MATERIEL_PLAYER = "death.attack.ouka.gun_anti_materiel.player";

    /** Anti-materiel death message variant naming the gun. */
    public static final String DEATH_MESSAGE_ANTI_MATERIEL_NAMED_GUN = "death.attack.ouka.gun_anti_materiel.item";

    private ArsenalDamageTypes() {}

    /** The source for one bullet, with the shooter as both direct and causing entity. */
    public static DamageSource gun(ServerLevel level, Entity shooter) {
        // The shooter is passed as both the direct and the causing entity, so no projectile entity
        // appears in the source.
        return new DamageSource(level.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE)
            .getOrThrow(GUN), shooter, shooter);
    }

    /** As {@link #gun}, but under the armor-piercing type. */
    public static DamageSource armorPiercing(ServerLevel level, Entity shooter) {
        return new DamageSource(level.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE)
            .getOrThrow(GUN_ARMOR_PIERCING), shooter, shooter);
    }

    /** As {@link #gun}, but under the anti-materiel type. */
    public static DamageSource antiMateriel(ServerLevel level, Entity shooter) {
        // The keys above must match the registry data files; a renamed key fails here at hit time
        // rather than at load.
        return new DamageSource(level.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE)
            .getOrThrow(GUN_ANTI_MATERIEL), shooter, shooter);
    }
}
