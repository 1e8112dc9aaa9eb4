package com.ralvivio.v1.firearm;

import com.mojang.serialization.Codec;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

/**
 * How the trigger fires: fully automatic, semi-automatic or in bursts.
 */
public enum FireMode implements StringRepresentable {
    AUTO,
    SEMI,
    BURST;

    public static final Codec<FireMode> CODEC = StringRepresentable.fromEnum(FireMode::values);

    /**
     * values() returns a fresh copy on every call, so one copy is cached for byOrdinal lookups.
     */
    private static final FireMode[] VALUES = values();

    /**
     * Lower-case names are the codec's wire form, so renaming a constant changes saved data.
     */
    private final String serializedName = name().toLowerCase(Locale.ROOT);

    @Override
    public String getSerializedName() {
        return serializedName;
    }

    /** Resolves an ordinal to a mode; anything out of range falls back to {@link #AUTO}. */
    public static FireMode byOrdinal(int ordinal) {
        return ordinal >= 0 && ordinal < VALUES.length ? VALUES[ordinal] : AUTO;
    }
}
