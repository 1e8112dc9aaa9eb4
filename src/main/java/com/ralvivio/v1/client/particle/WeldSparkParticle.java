package com.ralvivio.v1.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.util.RandomSource;

/**
 * A welding or casting spark: a small hot quad thrown along its launch velocity that falls,
 * cools from white-yellow toward orange and shrinks as it ages, at full block light.
 */
public class WeldSparkParticle extends SingleQuadParticle {

    /** Spark size at birth, about 4 % of a block. */
    public static final float SIZE = 0.04F;

    protected WeldSparkParticle(ClientLevel level, double x, double y, double z,
                                double xd, double yd, double zd, SpriteSet sprites) {
        super(level, x, y, z, sprites.get(level.getRandom()));
        this.xd = xd;
        this.yd = yd;
        this.zd = zd;
        this.gravity = 0.6F;
        this.friction = 0.96F;
        // Unlike the vortex puff, a spark collides with blocks and lands on them.
        this.hasPhysics = true;
        // Lifetime is 8 to 15 ticks.
        this.lifetime = 8 + level.getRandom().nextInt(8);
        // Each spark gets 0.7 to 1.3 times SIZE, so about 0.028 to 0.052 blocks.
        this.quadSize = SIZE * (0.7F + level.getRandom().nextFloat() * 0.6F);
        this.setColor(1.0F, 0.95F, 0.7F);
        this.alpha = 1.0F;
    }

    @Override
    public void tick() {
        super.tick();
        // Age runs up to the lifetime: the spark cools from white-yellow to orange.
        float t = Math.clamp((float) this.age / (float) this.lifetime, 0.0F, 1.0F);
        // Red stays full while green and blue drop. At t = 1 the colour is (1, 0.45, 0.1), an
        // orange.
        this.setColor(1.0F, 0.95F - 0.5F * t, 0.7F - 0.6F * t);
    }

    @Override
    public float getQuadSize(float partialTicks) {
        float t = Math.clamp(((float) this.age + partialTicks) / (float) this.lifetime, 0.0F, 1.0F);
        // Shrinks with the square of the age fraction, so it holds size early and vanishes at the
        // end. At half life it is still 75 % of its birth size.
        return this.quadSize * (1.0F - t * t);
    }

    @Override
    public int getLightCoords(float partialTick) {
        // Block light is forced to 15 so the spark glows in the dark, while sky light comes from
        // the usual lookup.
        return LightCoordsUtil.withBlock(super.getLightCoords(partialTick), 15);
    }

    @Override
    protected Layer getLayer() {
        return Layer.TRANSLUCENT;
    }

    public record Provider(SpriteSet sprites) implements ParticleProvider<SimpleParticleType> {
        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                      double xd, double yd, double zd, RandomSource random) {
            return new WeldSparkParticle(level, x, y, z, xd, yd, zd, this.sprites);
        }
    }
}
