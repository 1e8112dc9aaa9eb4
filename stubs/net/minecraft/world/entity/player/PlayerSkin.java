/** Stand-in for Minecraft's PlayerSkin (not the real class): the textures of a player's skin and its model type. */
package net.minecraft.world.entity.player;

import net.minecraft.resources.Identifier;

/** A player's skin texture and whether the model is slim. */
public record PlayerSkin(Texture body, boolean slim) {
    /** The default skin. */
    public static final PlayerSkin DEFAULT = new PlayerSkin(
            new Texture(Identifier.withDefaultNamespace("entity/player/wide/steve")), false);

    /** A texture asset: its id and the path of its image. */
    public record Texture(Identifier id) {
        public Identifier texturePath() {
            return id.withPrefix("textures/").withSuffix(".png");
        }
    }
}
