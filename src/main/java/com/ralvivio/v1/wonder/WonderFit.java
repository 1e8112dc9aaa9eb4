package com.ralvivio.v1.wonder;

import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.firearm.GunMods;
import com.ralvivio.v1.firearm.data.GunDefinition;
import com.ralvivio.v1.firearm.part.FittingDefinition;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/**
 * Where a Wonder part mounts: a part fits a gun when the gun has the part's socket, and mounting
 * puts the part's id into the gun's mods under that socket.
 */
public final class WonderFit {
    /** Path prefix of a fitted part's id in a gun's mods. */
    public static final String PART_PREFIX = "wonder_part_";

    public enum Verdict { OK, NO_SOCKET, UNKNOWN_PART }

    private WonderFit() { }

    /** The id a fitted part mounts under. */
    public static Identifier partItemId(final String code) {
        // Adding the prefix here is what lets WonderFold and WonderMelee find the code again by
        // removing it.
        return OukaMod.id(PART_PREFIX + code);
    }

    public static Verdict fit(final GunDefinition gun, @Nullable final FittingDefinition part) {
        if (part == null) {
            return Verdict.UNKNOWN_PART;
        }
        // Only the socket is checked; a part declaring a socket this gun lacks gets NO_SOCKET.
        return gun.sockets().contains(part.socket()) ? Verdict.OK : Verdict.NO_SOCKET;
    }

    public static GunMods mount(final GunMods current, final com.ralvivio.v1.firearm.Socket socket, final Identifier partItemId) {
        final java.util.Map<com.ralvivio.v1.firearm.Socket, Identifier> mounted = new java.util.EnumMap<>(com.ralvivio.v1.firearm.Socket.class);
        mounted.putAll(current.mounted());
        mounted.put(socket, partItemId);
        // Returns a new immutable GunMods, and the current one is not changed; mounting onto a
        // filled socket replaces what was there.
        return new GunMods(java.util.Map.copyOf(mounted));
    }
}
