package com.ralvivio.v1.common.component;

import com.mojang.serialization.Codec;
import com.ralvivio.v1.OukaMod;

import net.minecraft.resources.Identifier;

/**
 * Which beacon this is, and the numbers that come with it: reach, strength,
 * wear and durability ceiling.
 */
public enum BeaconKind {
    /** The everyday beacon, and the default for one that forgot what it was. */
    OUKA("ouka_beacon", 1000.0, 1.0F, 1.25F, 850_000),
    /** Wider reach, stronger, slower wear and twice the durability. */
    HALO("halo_beacon", 4000.0, 1.25F, 0.625F, 1_700_000);

    /**
     * path is only used to build the registry id.
     */
    private final String path;
    private final double radius;
    private final float strength;
    private final float wearScale;
    private final int maxDurability;

    BeaconKind(String path, double radius, float strength, float wearScale, int maxDurability) {
        this.path = path;
        this.radius = radius;
        this.strength = strength;
        this.wearScale = wearScale;
        this.maxDurability = maxDurability;
    }

    /** Anything other than "halo" reads back as {@link #OUKA}. */
    public static final Codec<BeaconKind> CODEC = Codec.STRING.xmap(
            name -> "halo".equals(name) ? HALO : OUKA, BeaconKind::saveName);

    /** The key it is saved under. */
    public String saveName() {
        // Any kind other than OUKA saves as "halo"; a third kind would need its own case here and
        // in CODEC.
        return this == OUKA ? "ouka" : "halo";
    }

    public Identifier id() {
        return OukaMod.id(this.path);
    }

    public double radius() {
        return this.radius;
    }

    public float strength() {
        return this.strength;
    }

    /** Multiplier on wear; below 1 wears more slowly. */
    public float wearScale() {
        return this.wearScale;
    }

    public int maxDurability() {
        return this.maxDurability;
    }
}
