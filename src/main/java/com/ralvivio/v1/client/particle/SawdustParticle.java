package com.ralvivio.v1.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.RandomSource;

/**
 * A wood chip thrown off the timber mill's saw: a small pale-brown quad with no sprite that
 * flies along its launch velocity, falls and settles on the ground.
 */
public class SawdustParticle extends SingleQuadParticle {

    /** Chip size, about 3 % of a block. */
    public static final float SIZE = 0.03F;

    protected SawdustParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        // No sprite is given, so the UV getters below supply the fixed 0 to 1 range themselves.
        super(level, x, y, z, null);
        this.xd = xd;
        this.yd = yd;
        this.zd = zd;
        // Each tick the fall speed grows by 0.04 × 0.8 = 0.032, and friction keeps 92 % of the
        // velocity.
        this.gravity = 0.8F;
        this.friction = 0.92F;
        // Chips collide with blocks, so they come to rest on the ground instead of falling through
        // it.
        this.hasPhysics = true;
        // nextInt(20) gives 0 to 19, so a chip lives 20 to 39 ticks.
        this.lifetime = 20 + level.getRandom().nextInt(20);
        // The size ranges from 0.8 × 0.03 = 0.024 to 1.2 × 0.03 = 0.036 blocks.
        this.quadSize = SIZE * (0.8F + level.getRandom().nextFloat() * 0.4F);
        // Pale pine with a little variation per chip.
        float shade = 0.85F + level.getRandom().nextFloat() * 0.15F;
        // With the shade from 0.85 to 1.0, red runs from about 0.74 to 0.87, and green and blue
        // scale with it.
        this.setColor(0.87F * shade, 0.72F * shade, 0.5F * shade);
        this.alpha = 1.0F;
    }

    @Override
    protected Layer getLayer() {
        // The opaque layer fits because alpha stays at 1.
        return Layer.OPAQUE;
    }

    @Override
    protected float getU0() {
        return 0.0F;
    }

    @Override
    protected float getU1() {
        return 1.0F;
    }

    @Override
    protected float getV0() {
        return 0.0F;
    }

    @Override
    protected float getV1() {
        return 1.0F;
    }

    /** Sawdust has no sprites, so the provider needs none. */
    public record Provider() implements ParticleProvider<SimpleParticleType> {
        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                      double xd, double yd, double zd, RandomSource random) {
            return new SawdustParticle(level, x, y, z, xd, yd, zd);
        }
    }
}
