package com.ralvivio.v1.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

/**
 * A single billboard quad that reads as one slow puff of white steam, rendered on the
 * translucent particle layer.
 *
 * <p>{@link #tick} lets it rise (negative gravity, {@link #BUOYANCY}), drifts it sideways
 * with a small wind, and spins it slowly, while the size swells and the alpha fades in and
 * out. The size and opacity curves are pure helpers ({@link #size}, {@link #opacity}) so
 * they can be tested without rendering.
 *
 * @implNote {@code gravity} is negative ({@value #BUOYANCY} upward) so the puff rises; the
 *     base {@code friction} bleeds the launch velocity. A per-particle random {@code roll}
 *     supplies the slow spin.
 */
public class SteamParticle extends SingleQuadParticle {

    /** Billboard size at birth (world units); steam swells toward {@link #END_SIZE}. */
    public static final float START_SIZE = 0.15F;
    /** Billboard size at end of life. */
    public static final float END_SIZE = 0.6F;

    /** The peak opacity of the fade. */
    public static final float OPACITY = 0.55F;

    /** The upward lift, applied as negative gravity. */
    public static final float BUOYANCY = 0.1F;

    /** Per-tick velocity damping. */
    public static final float FRICTION = 0.94F;

    /** A faint sideways drift (world units / tick) added each tick. */
    public static final double WIND_X = 0.0015;
    /** A tiny depth-wise drift alongside {@link #WIND_X}. */
    public static final double WIND_Z = 0.0008;

    /** The fraction of life spent fading in. */
    private static final float FADE_IN_FRACTION = 0.15F;

    /** Radians of spin per tick around the face normal, fixed at birth. */
    private final float spin;

    protected SteamParticle(ClientLevel level, double x, double y, double z,
                            double xd, double yd, double zd, SpriteSet sprites) {
        super(level, x, y, z, sprites.get(level.getRandom()));
        // Keep the launch motion, plus a touch of horizontal jitter.
        this.xd = xd + (level.getRandom().nextDouble() - 0.5) * 0.01;
        this.yd = yd;
        this.zd = zd + (level.getRandom().nextDouble() - 0.5) * 0.01;
        // Negative gravity makes the puff rise.
        this.gravity = -BUOYANCY;
        // Drag bleeds the launch so it lifts and drifts rather than flying far.
        this.friction = FRICTION;
        this.hasPhysics = false;
        // Lifetime ranges over 40 to 59 ticks.
        this.lifetime = 40 + level.getRandom().nextInt(20);
        this.quadSize = START_SIZE;
        // Near white with a touch of variation; alpha carries the look.
        float tint = 0.9F + level.getRandom().nextFloat() * 0.1F;
        this.setColor(tint, tint, tint);
        this.alpha = 0.0F;
        // Random start orientation and a slow spin rate, decided once.
        this.roll = level.getRandom().nextFloat() * Mth.TWO_PI;
        this.oRoll = this.roll;
        // Spin lies in [-0.02, 0.02) radians per tick, in either direction.
        this.spin = (level.getRandom().nextFloat() - 0.5F) * 0.04F;
    }

    @Override
    public void tick() {
        // The base tick applies gravity, friction and age, and may remove the particle; the wind
        // is added afterwards, so it is damped from the next tick on.
        super.tick();
        // A steady sideways drift on top of the negative-gravity lift.
        this.xd += WIND_X;
        this.zd += WIND_Z;
        // Spin the billboard roll.
        this.oRoll = this.roll;
        this.roll += this.spin;
        // Age counts up to the lifetime, so t stays in [0, 1] here without clamping.
        float t = (float) this.age / (float) this.lifetime;
        this.alpha = opacity(t);
    }

    /**
     * The puff's opacity at life fraction {@code t} in {@code [0,1]}: a quick fade-in to the
     * {@link #OPACITY} peak, then a fade back to zero over the second half of life.
     */
    static float opacity(float t) {
        // Fade-in reaches full strength at t = 0.15; with a 50-tick life that is after 7.5 ticks.
        float in = Math.clamp(t / FADE_IN_FRACTION, 0.0F, 1.0F);
        // Fade-out spans the last half of life: at t = 0.75 this gives 0.5, and at t = 1 it gives
        // zero.
        float out = Math.clamp((1.0F - t) / 0.5F, 0.0F, 1.0F);
        // The two ramps multiply, so the peak of 0.55 holds only between t = 0.15 and t = 0.5.
        return OPACITY * in * out;
    }

    /**
     * The swell size at life fraction {@code t}: quadratic ease-out from {@link #START_SIZE}
     * to {@link #END_SIZE}.
     */
    static float size(float t) {
        float u = Math.clamp(t, 0.0F, 1.0F);
        // Quadratic ease-out grows fast then slows: at u = 0.5 eased is 0.75, giving 0.15 + 0.45 *
        // 0.75 = 0.4875.
        float eased = 1.0F - (1.0F - u) * (1.0F - u);
        return START_SIZE + (END_SIZE - START_SIZE) * eased;
    }

    @Override
    public float getQuadSize(float partialTicks) {
        float t = ((float) this.age + partialTicks) / (float) this.lifetime;
        return size(t);
    }

    @Override
    protected Layer getLayer() {
        return Layer.TRANSLUCENT;
    }

    public record Provider(SpriteSet sprites) implements ParticleProvider<SimpleParticleType> {
        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                      double xd, double yd, double zd, RandomSource random) {
            return new SteamParticle(level, x, y, z, xd, yd, zd, this.sprites);
        }
    }

}
