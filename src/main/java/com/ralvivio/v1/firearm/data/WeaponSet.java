package com.ralvivio.v1.firearm.data;

import com.ralvivio.v1.firearm.AmmoType;
import com.ralvivio.v1.wonder.WonderRoster;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/**
 * The loaded weapon set, keyed by identifier and additionally indexed by the catalog enums, so a definition can be
 * fetched by enum without resolving an id. Entries whose id has no matching enum constant are reachable by id only.
 */
public final class WeaponSet {
    /** An empty set: every lookup returns null. */
    public static final WeaponSet EMPTY = new WeaponSet(Map.of(), Map.of());

    private final Map<Identifier, GunDefinition> guns;
    private final Map<Identifier, AmmoDefinition> ammo;
    /**
     * Indexed by enum ordinal; each slot stays null when no definition has that constant's id.
     */
    private final GunDefinition[] byRoster = new GunDefinition[WonderRoster.COUNT];
    private final AmmoDefinition[] byType = new AmmoDefinition[AmmoType.COUNT];

    public WeaponSet(final Map<Identifier, GunDefinition> guns,
                     final Map<Identifier, AmmoDefinition> ammo) {
        // Copied into insertion-ordered maps so the lookups and iteration order are fixed at
        // construction and cannot be changed through the returned views.
        this.guns = Collections.unmodifiableMap(new LinkedHashMap<>(guns));
        this.ammo = Collections.unmodifiableMap(new LinkedHashMap<>(ammo));

        for (final Map.Entry<Identifier, GunDefinition> entry : this.guns.entrySet()) {
            final WonderRoster gun = WonderRoster.byId(entry.getKey());
            if (gun != null) {
                // If two ids resolve to the same constant, the later entry in map order takes the
                // slot.
                byRoster[gun.ordinal()] = entry.getValue();
            }
        }
        for (final Map.Entry<Identifier, AmmoDefinition> entry : this.ammo.entrySet()) {
            final AmmoType type = AmmoType.byId(entry.getKey());
            if (type != null) {
                byType[type.ordinal()] = entry.getValue();
            }
        }
    }

    public @Nullable GunDefinition gun(final WonderRoster gun) {
        // Returns null when no loaded definition matches this constant.
        return byRoster[gun.ordinal()];
    }

    public @Nullable GunDefinition gun(final Identifier id) {
        return guns.get(id);
    }

    public @Nullable AmmoDefinition ammo(final AmmoType type) {
        return byType[type.ordinal()];
    }

    public @Nullable AmmoDefinition ammo(final Identifier id) {
        return ammo.get(id);
    }

    /** Every gun definition keyed by id, in the order they were given. */
    public Map<Identifier, GunDefinition> guns() {
        return guns;
    }

    /** Every ammo definition keyed by id, in the order they were given. */
    public Map<Identifier, AmmoDefinition> ammo() {
        return ammo;
    }

    public int gunCount() {
        return guns.size();
    }

    public int ammoCount() {
        return ammo.size();
    }

    /** True when the set holds no guns and no ammo. */
    public boolean isEmpty() {
        return guns.isEmpty() && ammo.isEmpty();
    }
}
