package com.ralvivio.v1.firearm;

import java.util.Locale;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/**
 * The ammunition types. Each type has two registry ids: the plain form
 * ({@code ouka:ammo_<type>}) and the wonder form ({@code ouka:wonder_ammo_<type>}).
 */
public enum AmmoType {
    LIGHT,
    HEAVY,
    ENERGY,
    SHOTGUN,
    SNIPER,
    MYTHIC;

    public static final String ID_PREFIX = "ammo_";
    public static final String WONDER_ID_PREFIX = "wonder_ammo_";

    // values() allocates a copy per call; iterate a cached array instead.
    private static final AmmoType[] VALUES = values();
    public static final int COUNT = VALUES.length;

    /**
     * Locale.ROOT keeps the lower-casing stable under locales such as Turkish, so the ids do not
     * change with the system locale.
     */
    private final String typeName = name().toLowerCase(Locale.ROOT);
    private final Identifier id = Identifier.fromNamespaceAndPath("ouka", ID_PREFIX + typeName);
    private final Identifier wonderId = Identifier.fromNamespaceAndPath("ouka", WONDER_ID_PREFIX + typeName);

    public String typeName() {
        return typeName;
    }

    public Identifier id() {
        return id;
    }

    public Identifier wonderId() {
        return wonderId;
    }

    /**
     * The match is exact and lower case, for example "heavy"; "HEAVY" or an unknown name returns
     * null.
     */
    public static @Nullable AmmoType byName(String typeName) {
        for (AmmoType t : VALUES) {
            if (t.typeName.equals(typeName)) {
                return t;
            }
        }
        return null;
    }

    /** Lookup that treats a type's plain and wonder ids as the one type. */
    public static @Nullable AmmoType byId(Identifier id) {
        for (AmmoType t : VALUES) {
            // Both forms map to one type, for example ouka:ammo_light and ouka:wonder_ammo_light
            // both give LIGHT.
            if (t.id.equals(id) || t.wonderId.equals(id)) {
                return t;
            }
        }
        return null;
    }

    /** Only the wonder form; does not match the plain ids. */
    public static @Nullable AmmoType byWonderId(Identifier id) {
        for (AmmoType t : VALUES) {
            if (t.wonderId.equals(id)) {
                return t;
            }
        }
        return null;
    }
}
