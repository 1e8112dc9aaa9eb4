package com.ralvivio.v1.client.particle;

import com.ralvivio.v1.client.render.OukaPipelines;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

/**
 * A small, short-lived tachyon spark. Over its life {@link #tick} shifts its colour from
 * white toward {@link #BLUE_R}/{@link #BLUE_G}/{@link #BLUE_B}, fades it out with a
 * per-spark flicker, and animates its sprite by age; its size shrinks as it ages.
 *
 * <p>It renders on {@link #LAYER}, using the particle atlas and
 * {@link OukaPipelines#TACHYON_SPARK} (with {@link OukaPipelines#TACHYON_SPARK_OIT} as the
 * OIT pipeline), at full block light.
 */
public class TachyonSparkParticle extends SingleQuadParticle {

    public static final Layer LAYER =
            new Layer(true, TextureAtlas.LOCATION_PARTICLES, OukaPipelines.TACHYON_SPARK, OukaPipelines.TACHYON_SPARK_OIT);

    /** Base spark size, about 5 % of a block. */
    public static final float SIZE = 0.05F;

    /** The blue the spark colour moves toward from white over its life. */
    static final float BLUE_R = 0.45F;
    static final float BLUE_G = 0.78F;
    static final float BLUE_B = 1.0F;

    private final SpriteSet sprites;
    /** Random per-spark phase so a burst doesn't pulse in lockstep. */
    private final float flicker;

    protected TachyonSparkParticle(ClientLevel level, double x, double y, double z,
                                  double xd, double yd, double zd, SpriteSet sprites) {
        super(level, x, y, z, sprites.get(level.getRandom()));
        this.sprites = sprites;
        this.xd = xd + (level.getRandom().nextDouble() - 0.5) * 0.004;
        this.yd = yd + (level.getRandom().nextDouble() - 0.5) * 0.004;
        this.zd = zd + (level.getRandom().nextDouble() - 0.5) * 0.004;
        this.gravity = 0.0F;
        this.friction = 0.9F;
        this.hasPhysics = false;
        // Lifetime ranges over 10 to 19 ticks.
        this.lifetime = 10 + level.getRandom().nextInt(10);
        // Size is 0.7 to 1.3 times SIZE, about 0.035 to 0.065 blocks.
        this.quadSize = SIZE * (0.7F + level.getRandom().nextFloat() * 0.6F);
        this.flicker = level.getRandom().nextFloat() * Mth.TWO_PI;
        // Starts white and fully opaque; tick() shifts the colour and fades it out.
        this.setColor(1.0F, 1.0F, 1.0F);
        this.alpha = 1.0F;
        // The frame is chosen by age, starting at age 0, and replaces the random sprite passed to
        // the superclass.
        this.setSpriteFromAge(sprites);
    }

    @Override
    public void tick() {
        super.tick();
        // The base tick may have removed the spark at end of life; the colour and alpha below are
        // then skipped.
        if (this.removed) {
            return;
        }
        this.setSpriteFromAge(this.sprites);
        // Clamped because getQuadSize adds the partial tick and age can reach the lifetime.
        float t = Math.clamp((float) this.age / (float) this.lifetime, 0.0F, 1.0F);
        // Lerp from white toward the blue over the life fraction.
        this.setColor(1.0F + (BLUE_R - 1.0F) * t, 1.0F + (BLUE_G - 1.0F) * t, 1.0F + (BLUE_B - 1.0F) * t);
        // Flicker swings the alpha factor between 0.5 and 1.0 and is scaled down by (1 - t), so at
        // t = 0.5 alpha is between 0.25 and 0.5.
        this.alpha = (1.0F - t) * (0.75F + 0.25F * Mth.sin(this.flicker + this.age * 1.7F));
    }

    @Override
    public float getQuadSize(float partialTick) {
        // Shrinks to 40 % of its size over its life.
        float t = Math.clamp(((float) this.age + partialTick) / (float) this.lifetime, 0.0F, 1.0F);
        // Shrinks to 40 % of its starting size by the end of life; at t = 0.5 it is at 70 %.
        return this.quadSize * (1.0F - 0.6F * t);
    }

    @Override
    protected Layer getLayer() {
        return LAYER;
    }

    /** Emissive (block light 15) so the spark stays lit in any light. */
    @Override
    public int getLightCoords(float partialTick) {
        // Keeps the sky light from the base value and sets only block light to 15.
        return LightCoordsUtil.withBlock(super.getLightCoords(partialTick), 15);
    }

    public record Provider(SpriteSet sprites) implements ParticleProvider<SimpleParticleType> {
        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                      double xd, double yd, double zd, RandomSource random) {
            return new TachyonSparkParticle(level, x, y, z, xd, yd, zd, this.sprites);
        }
    }

}
