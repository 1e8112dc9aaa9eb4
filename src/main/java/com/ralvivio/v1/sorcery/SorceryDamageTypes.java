package com.ralvivio.v1.sorcery;

import com.ralvivio.v1.OukaMod;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;

/**
 * The damage types of the sorcery subsystem and their death-message keys,
 * with factories for the matching damage sources.
 */
public final class SorceryDamageTypes {
    public static final ResourceKey<DamageType> BLADE =
            ResourceKey.create(Registries.DAMAGE_TYPE, OukaMod.id("blade"));
    public static final ResourceKey<DamageType> BLADE_BLAST =
            ResourceKey.create(Registries.DAMAGE_TYPE, OukaMod.id("blade_blast"));
    public static final ResourceKey<DamageType> BLOOD_OFFERING =
            ResourceKey.create(Registries.DAMAGE_TYPE, OukaMod.id("blood_offering"));
    public static final ResourceKey<DamageType> WARD_DRAIN =
            ResourceKey.create(Registries.DAMAGE_TYPE, OukaMod.id("ward_drain"));

    // The vanilla death-message keys the datapack entries declare.
    public static final String DEATH_BLADE = "death.attack.ouka.blade";
    /**
     * Variant used when the source carries a causing entity.
     */
    public static final String DEATH_BLADE_PLAYER = "death.attack.ouka.blade.player";
    public static final String DEATH_BLADE_ITEM = "death.attack.ouka.blade.item";
    public static final String DEATH_BLADE_BLAST = "death.attack.ouka.blade_blast";
    public static final String DEATH_BLADE_BLAST_PLAYER = "death.attack.ouka.blade_blast.player";
    public static final String DEATH_BLADE_BLAST_ITEM = "death.attack.ouka.blade_blast.item";
    public static final String DEATH_BLOOD_OFFERING = "death.attack.ouka.blood_offering";
    public static final String DEATH_BLOOD_OFFERING_PLAYER = "death.attack.ouka.blood_offering.player";
    public static final String DEATH_WARD_DRAIN = "death.attack.ouka.ward_drain";
    public static final String DEATH_WARD_DRAIN_PLAYER = "death.attack.ouka.ward_drain.player";

    private SorceryDamageTypes() {
    }

    /** Blade damage caused by {@code owner}. */
    public static DamageSource blade(ServerLevel level, Entity owner) {
        // The owner is both the causing and the direct entity, so the death message uses the
        // player or item variant of the key when the owner is a player.
        return new DamageSource(
                level.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(BLADE),
                owner, owner);
    }

    /** Blade blast damage caused by {@code owner}. */
    public static DamageSource bladeBlast(ServerLevel level, Entity owner) {
        // Same shape as the blade source: the owner is recorded as both causing and direct entity.
        return new DamageSource(
                level.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(BLADE_BLAST),
                owner, owner);
    }

    /**
     * Blood offering damage. {@code self} is not used: the source carries no
     * causing or direct entity.
     */
    public static DamageSource bloodOffering(ServerLevel level, Entity self) {
        // With no entity attached, only the plain death-message key applies, never the player
        // variant.
        return new DamageSource(
                level.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(BLOOD_OFFERING),
                (Entity) null, (Entity) null);
    }

    /** Ward drain damage caused by {@code owner}. */
    public static DamageSource wardDrain(ServerLevel level, Entity owner) {
        // The owner fills both entity slots, as with the blade sources.
        return new DamageSource(
                level.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(WARD_DRAIN),
                owner, owner);
    }
}
