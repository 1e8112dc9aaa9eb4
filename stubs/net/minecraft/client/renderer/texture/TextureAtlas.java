/** Stand-in for Minecraft's TextureAtlas (not the real class): the ids of the game's texture atlases. */
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

/** A texture atlas; only the well-known atlas ids are used. */
public class TextureAtlas {
    public static final Identifier LOCATION_BLOCKS = Identifier.withDefaultNamespace("textures/atlas/blocks.png");
    public static final Identifier LOCATION_ITEMS = Identifier.withDefaultNamespace("textures/atlas/items.png");
    public static final Identifier LOCATION_PARTICLES = Identifier.withDefaultNamespace("textures/atlas/particles.png");

    private final Identifier location;

    public TextureAtlas(Identifier location) {
        this.location = location;
    }

    public Identifier location() {
        return location;
    }
}
