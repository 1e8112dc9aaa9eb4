/** Stand-in for Minecraft's FontDescription (not the real class): which font a piece of text uses. */
package net.minecraft.network.chat;

import net.minecraft.resources.Identifier;

/** A font choice. */
public interface FontDescription {
    /** The game's default font. */
    FontDescription DEFAULT = new Resource(Identifier.withDefaultNamespace("default"));

    /** A font loaded from resources by id. */
    record Resource(Identifier id) implements FontDescription {
    }
}
