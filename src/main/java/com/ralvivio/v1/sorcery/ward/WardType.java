/*
 * Names the ward kinds, each with a serialized name and a translation key; WardFields stores a
 * kind as its ordinal in a byte and checks it against BULWARK.ordinal(), so reordering constants
 * changes what stored values mean.
 */
package com.ralvivio.v1.sorcery.ward;

import net.minecraft.util.StringRepresentable;

/**
 * The three kinds of ward an anchor can take; {@link #next()} cycles through them in order.
 */
public enum WardType implements StringRepresentable {

    ALARM("alarm", "ouka.sorcery.ward.alarm_name"),
    SIPHON("siphon", "ouka.sorcery.ward.siphon_name"),
    BULWARK("bulwark", "ouka.sorcery.ward.bulwark_name");

    private static final WardType[] VALUES = values();

    private final String name;
    private final String nameKey;

    WardType(String name, String nameKey) {
        this.name = name;
        this.nameKey = nameKey;
    }

    public static WardType byOrdinal(int ordinal) {
        // An ordinal outside 0 to 2 yields null rather than throwing.
        return ordinal >= 0 && ordinal < VALUES.length ? VALUES[ordinal] : null;
    }

    public WardType next() {
        // The modulo wraps BULWARK back to ALARM.
        return VALUES[(ordinal() + 1) % VALUES.length];
    }

    public String nameKey() {
        return nameKey;
    }

    @Override
    public String getSerializedName() {
        return this.name;
    }
}
