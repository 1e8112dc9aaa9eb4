/** Stand-in for Minecraft's TextureAtlasSprite (not the real class): a sprite: its atlas, name and UV rectangle; U/V are interpolated inside it. */
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

/** A sprite in an atlas: its UV rectangle. */
public class TextureAtlasSprite {
    private final Identifier atlasLocation;
    private final Identifier name;
    private final float u0;
    private final float u1;
    private final float v0;
    private final float v1;

    public TextureAtlasSprite(Identifier atlasLocation, Identifier name, float u0, float u1, float v0, float v1) {
        this.atlasLocation = atlasLocation;
        this.name = name;
        this.u0 = u0;
        this.u1 = u1;
        this.v0 = v0;
        this.v1 = v1;
    }

    /** The whole-atlas placeholder sprite. */
    public static TextureAtlasSprite missing() {
        return new TextureAtlasSprite(TextureAtlas.LOCATION_BLOCKS, Identifier.withDefaultNamespace("missingno"), 0, 1, 0, 1);
    }

    public Identifier atlasLocation() {
        return atlasLocation;
    }

    public Identifier name() {
        return name;
    }

    public float getU0() {
        return u0;
    }

    public float getU1() {
        return u1;
    }

    public float getV0() {
        return v0;
    }

    public float getV1() {
        return v1;
    }

    /** The atlas U for a fraction 0..1 across the sprite. */
    public float getU(float fraction) {
        return u0 + (u1 - u0) * fraction;
    }

    /** The atlas V for a fraction 0..1 down the sprite. */
    public float getV(float fraction) {
        return v0 + (v1 - v0) * fraction;
    }
}
