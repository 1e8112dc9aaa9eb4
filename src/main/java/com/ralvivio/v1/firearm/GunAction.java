package com.ralvivio.v1.firearm;

import com.mojang.serialization.Codec;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

/**
 * The action a gun is performing. {@link #NONE} is rest.
 */
public enum GunAction implements StringRepresentable {
    NONE,
    DRAW,
    FIRE,
    CYCLE,
    RELOAD_TACTICAL,
    RELOAD_EMPTY,
    RELOAD_SHELL,
    INSPECT,
    MODE,
    AMMO_SWITCH,
    VENT,
    AMP,
    MOUNT;

    public static final Codec<GunAction> CODEC = StringRepresentable.fromEnum(GunAction::values);

    /**
     * Cached once because values() allocates a new array per call.
     */
    private static final GunAction[] VALUES = values();

    private final String serializedName = name().toLowerCase(Locale.ROOT);

    @Override
    public String getSerializedName() {
        return serializedName;
    }

    /** An unknown ordinal is rest, never an exception. */
    public static GunAction byOrdinal(int ordinal) {
        // Ordinals come from stored or sent data, so reordering or inserting constants changes
        // what old values decode to.
        return ordinal >= 0 && ordinal < VALUES.length ? VALUES[ordinal] : NONE;
    }
}
