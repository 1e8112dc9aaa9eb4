/** Stand-in for authlib's GameProfile (not the real class): a player's id and name. */
package com.mojang.authlib;

import java.util.UUID;

/**
 * A player's identity.
 *
 * @param id the player's UUID
 * @param name the player's name
 */
public record GameProfile(UUID id, String name) {
    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
