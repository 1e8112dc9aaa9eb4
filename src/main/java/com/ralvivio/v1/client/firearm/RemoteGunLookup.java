/*
 * Maps a numeric gun index to its roster identifier and lets the caller's lookup turn that
 * identifier into whatever definition type it needs.
 */
package com.ralvivio.v1.client.firearm;

import com.ralvivio.v1.wonder.WonderRoster;

import java.util.function.Function;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/** Resolves a roster gun index to a client-side definition. */
public final class RemoteGunLookup {

    /**
     * Cached once because values() returns a new array per call; index i is the constant with
     * ordinal i.
     */
    private static final WonderRoster[] ROSTER = WonderRoster.values();

    private RemoteGunLookup() {
    }

    public static <T> @Nullable T remoteGun(int gunIndex, Function<Identifier, @Nullable T> byId) {
        // An out-of-range index, negative or past the end, yields null rather than throwing.
        if (gunIndex < 0 || gunIndex >= ROSTER.length) {
            return null;
        }
        return byId.apply(ROSTER[gunIndex].id());
    }
}
