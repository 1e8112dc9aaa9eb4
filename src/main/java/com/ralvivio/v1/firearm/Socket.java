package com.ralvivio.v1.firearm;

import com.mojang.serialization.Codec;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

import org.jspecify.annotations.Nullable;

/**
 * OUKA-1's six attachment sockets. Ordinals are used as indices and wire values, so the order must not change.
 */
public enum Socket implements StringRepresentable {
    OPTIC,
    MUZZLE,
    UNDERBARREL,
    MAGAZINE,
    STOCK,
    RAIL;

    /**
     * Names are the lower-case constant names, so renaming a constant breaks saved data.
     */
    public static final Codec<Socket> CODEC = StringRepresentable.fromEnum(Socket::values);

    private static final Socket[] VALUES = values();
    public static final int COUNT = VALUES.length;

    private final String serializedName = name().toLowerCase(Locale.ROOT);

    @Override
    public String getSerializedName() {
        return serializedName;
    }

    /** The socket at {@code ordinal}, or {@code null} for an out-of-range wire value. */
    public static @Nullable Socket byOrdinalOrNull(int ordinal) {
        // Wire values are untrusted ordinals; callers must handle null.
        return ordinal >= 0 && ordinal < VALUES.length ? VALUES[ordinal] : null;
    }
}
