/** Stand-in for Minecraft's SpriteSet (not the real class): hands out sprites of a particle type. */
package net.minecraft.client.particle;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.RandomSource;

/** The sprites of one particle type. */
public interface SpriteSet {
    TextureAtlasSprite get(int age, int lifetime);

    TextureAtlasSprite get(RandomSource random);

    TextureAtlasSprite first();
}
