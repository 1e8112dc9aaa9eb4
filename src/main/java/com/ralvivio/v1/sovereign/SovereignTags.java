/*
 * Declares the damage-type tag keys that the Sovereign encounter uses, one for each kind of hit:
 * gunfire, anti-materiel fire, shockwaves, circles, stasis and slams. Each key is built in the
 * damage-type registry under the mod's own namespace.
 */
package com.ralvivio.v1.sovereign;

import com.ralvivio.v1.OukaMod;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;

/**
 * Damage-type tags used by the Sovereign encounter.
 */
public final class SovereignTags {
    private SovereignTags() {}

    /**
     * A key only names a tag. Which damage types belong to it comes from loaded data, and a tag
     * with no entries matches no source.
     */
    public static final TagKey<DamageType> GUN = TagKey.create(
            Registries.DAMAGE_TYPE, OukaMod.id("sovereign_gun"));

    public static final TagKey<DamageType> ANTI_MATERIEL = TagKey.create(
            Registries.DAMAGE_TYPE, OukaMod.id("sovereign_anti_materiel"));

    public static final TagKey<DamageType> SHOCKWAVE = TagKey.create(
            Registries.DAMAGE_TYPE, OukaMod.id("sovereign_shockwave"));

    public static final TagKey<DamageType> CIRCLE = TagKey.create(
            Registries.DAMAGE_TYPE, OukaMod.id("sovereign_circle"));

    public static final TagKey<DamageType> STASIS = TagKey.create(
            Registries.DAMAGE_TYPE, OukaMod.id("sovereign_stasis"));

    public static final TagKey<DamageType> SLAM = TagKey.create(
            Registries.DAMAGE_TYPE, OukaMod.id("sovereign_slam"));
}
