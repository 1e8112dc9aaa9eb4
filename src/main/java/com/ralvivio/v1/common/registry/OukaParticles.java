/*
 * Registers six simple particle types, which carry no extra parameters, in the particle type
 * registry when the class initializes; init() only forces that initialization. The boolean passed
 * to FabricParticleTypes.simple is the always-spawn flag: it is true for the first three and false
 * for the last three.
 */
package com.ralvivio.v1.common.registry;

import com.ralvivio.v1.OukaMod;

import net.fabricmc.fabric.api.particle.v1.FabricParticleTypes;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;

/**
 * 注册模组级粒子类型。所有字段在类加载时完成注册。
 */
public final class OukaParticles {

    /** 焊接电火花；force-show（alwaysShow）。 */
    public static final SimpleParticleType WELD_SPARK = Registry.register(
            BuiltInRegistries.PARTICLE_TYPE,
            OukaMod.id("weld_spark"),
            FabricParticleTypes.simple(true));

    /** 蒸汽；force-show。 */
    public static final SimpleParticleType STEAM = Registry.register(
            BuiltInRegistries.PARTICLE_TYPE,
            OukaMod.id("steam"),
            FabricParticleTypes.simple(true));

    /** 叶尖涡流；force-show。 */
    public static final SimpleParticleType TIP_VORTEX = Registry.register(
            BuiltInRegistries.PARTICLE_TYPE,
            OukaMod.id("tip_vortex"),
            FabricParticleTypes.simple(true));

    /**
     * Created with false, so whether it spawns is subject to the client's particle settings and
     * limits.
     */
    public static final SimpleParticleType TACHYON_SPARK = Registry.register(
            BuiltInRegistries.PARTICLE_TYPE,
            OukaMod.id("tachyon_spark"),
            FabricParticleTypes.simple(false));

    /**
     * Also created with false, like the tachyon spark and the incense smoke.
     */
    public static final SimpleParticleType SAWDUST = Registry.register(
            BuiltInRegistries.PARTICLE_TYPE,
            OukaMod.id("sawdust"),
            FabricParticleTypes.simple(false));

    /** 线香青烟。 */
    public static final SimpleParticleType INCENSE_SMOKE = Registry.register(
            BuiltInRegistries.PARTICLE_TYPE,
            OukaMod.id("incense_smoke"),
            FabricParticleTypes.simple(false));

    /**
     * Not instantiable; the particle types are static constants.
     */
    private OukaParticles() { }

    /**
     * Empty, and calling it twice is harmless, since class initialization runs only once.
     */
    public static void init() { }
}
