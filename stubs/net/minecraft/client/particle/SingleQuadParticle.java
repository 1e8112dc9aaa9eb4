/** Stand-in for Minecraft's SingleQuadParticle (not the real class): a camera-facing quad particle keeping sprite, size, colour, alpha and roll. */
package net.minecraft.client.particle;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.oit.OitPipelineSet;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.Identifier;

/** A particle drawn as one quad (nothing is drawn). */
public abstract class SingleQuadParticle extends Particle {
    protected TextureAtlasSprite sprite;
    protected float quadSize;
    protected float rCol = 1.0F;
    protected float gCol = 1.0F;
    protected float bCol = 1.0F;
    protected float alpha = 1.0F;
    protected float roll;
    protected float oRoll;

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z, TextureAtlasSprite sprite) {
        super(level, x, y, z);
        this.sprite = sprite;
        this.quadSize = 0.1F * (random.nextFloat() * 0.5F + 0.5F) * 2.0F;
    }

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd,
            TextureAtlasSprite sprite) {
        super(level, x, y, z, xd, yd, zd);
        this.sprite = sprite;
        this.quadSize = 0.1F * (random.nextFloat() * 0.5F + 0.5F) * 2.0F;
    }

    public float getQuadSize(float partialTick) {
        return quadSize;
    }

    @Override
    public Particle scale(float scale) {
        quadSize *= scale;
        return super.scale(scale);
    }

    public void setColor(float r, float g, float b) {
        rCol = r;
        gCol = g;
        bCol = b;
    }

    protected void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    protected void setSprite(TextureAtlasSprite sprite) {
        this.sprite = sprite;
    }

    /** Picks the sprite for the current age from the set. */
    public void setSpriteFromAge(SpriteSet sprites) {
        if (!removed) {
            setSprite(sprites.get(age, lifetime));
        }
    }

    /** The texture rectangle: the sprite's, or the whole texture without one. */
    protected float getU0() {
        return sprite == null ? 0.0F : sprite.getU0();
    }

    protected float getU1() {
        return sprite == null ? 1.0F : sprite.getU1();
    }

    protected float getV0() {
        return sprite == null ? 0.0F : sprite.getV0();
    }

    protected float getV1() {
        return sprite == null ? 1.0F : sprite.getV1();
    }

    protected Layer getLayer() {
        return Layer.OPAQUE;
    }

    /** How the quad is drawn: translucency, texture, pipeline and its OIT variant. */
    public record Layer(boolean translucent, Identifier textureAtlasLocation, RenderPipeline pipeline,
                        OitPipelineSet oitPipelines) {
        /**
         * Both layers have null pipelines, unlike the game's, which carry real render pipelines.
         */
        public static final Layer OPAQUE = new Layer(false, TextureAtlas.LOCATION_PARTICLES, null, null);
        public static final Layer TRANSLUCENT = new Layer(true, TextureAtlas.LOCATION_PARTICLES, null, null);
    }
}
