package com.ralvivio.v1.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.RandomSource;

/**
 * A faint puff of condensed vapour shed from a turbine blade tip. It keeps the drift it is
 * given, swells slightly, and fades in and out over a short life on the translucent layer.
 */
public class TipVortexParticle extends SingleQuadParticle {

    /** Puff size at birth. */
    public static final float SIZE = 0.25F;

    /** The peak opacity; the trail is meant to be barely visible. */
    public static final float OPACITY = 0.3F;

    protected TipVortexParticle(ClientLevel level, double x, double y, double z,
                                double xd, double yd, double zd, SpriteSet sprites) {
        super(level, x, y, z, sprites.get(level.getRandom()));
        this.xd = xd;
        this.yd = yd;
        this.zd = zd;
        this.gravity = 0.0F;
        this.friction = 0.98F;
        // Without physics the puff does not collide with blocks, so its drift carries it through
        // walls.
        this.hasPhysics = false;
        // Lifetime is 20 to 29 ticks.
        this.lifetime = 20 + level.getRandom().nextInt(10);
        this.quadSize = SIZE;
        this.setColor(1.0F, 1.0F, 1.0F);
        // Starts invisible; tick() raises the opacity, so the puff never pops in at full strength.
        this.alpha = 0.0F;
    }

    @Override
    public void tick() {
        super.tick();
        // Example: age 5 of 25 gives t = 0.2 and the peak alpha 0.3 * 1 * 0.8 = 0.24. At t = 0.5
        // it is 0.15, and at the end it is 0.
        float t = Math.clamp((float) this.age / (float) this.lifetime, 0.0F, 1.0F);
        // Rises over the first fifth of life, then fades linearly to nothing.
        this.alpha = OPACITY * Math.min(t / 0.2F, 1.0F) * (1.0F - t);
    }

    @Override
    public float getQuadSize(float partialTicks) {
        float t = Math.clamp(((float) this.age + partialTicks) / (float) this.lifetime, 0.0F, 1.0F);
        // Grows linearly from SIZE to twice SIZE over its life. partialTicks smooths the size
        // between ticks.
        return SIZE * (1.0F + t);
    }

    @Override
    protected Layer getLayer() {
        return Layer.TRANSLUCENT;
    }

    public record Provider(SpriteSet sprites) implements ParticleProvider<SimpleParticleType> {
        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                      double xd, double yd, double zd, RandomSource random) {
            return new TipVortexParticle(level, x, y, z, xd, yd, zd, this.sprites);
        }
    }
}
