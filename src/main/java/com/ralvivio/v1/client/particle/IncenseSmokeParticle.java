package com.ralvivio.v1.client.particle;

import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.client.render.OukaPipelines;
import com.ralvivio.v1.client.washitsu.IncenseHelix;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.RandomSource;

/**
 * A single quad of incense smoke that follows the {@link IncenseHelix} path from a fixed
 * origin. It has no physics and no velocity of its own: every tick it is placed at the
 * helix position for its age, and its alpha and size come from the helix as well.
 *
 * <p>It renders on its own {@link #LAYER}, using the incense smoke texture and
 * {@link OukaPipelines#INCENSE_SMOKE} (with {@link OukaPipelines#INCENSE_SMOKE_OIT} as the
 * OIT pipeline).
 */
public class IncenseSmokeParticle extends SingleQuadParticle {

    public static final Layer LAYER =
            new Layer(true, OukaMod.id("textures/particle/incense_smoke.png"), OukaPipelines.INCENSE_SMOKE, OukaPipelines.INCENSE_SMOKE_OIT);

    /** The spawn position every helix offset is relative to. */
    private final double originX;
    private final double originY;
    private final double originZ;

    /** The helix start parameter, fixed at birth. */
    private final double start;
    /** The clamped helix limit, which sets the lifetime, alpha and size curves. */
    private final double limit;

    protected IncenseSmokeParticle(ClientLevel level, double x, double y, double z, double start, double limit) {
        super(level, x, y, z, null);
        this.originX = x;
        this.originY = y;
        this.originZ = z;
        this.start = start;
        // Clamped once here so the lifetime, alpha and size all read the same limit; the raw
        // argument is never stored.
        this.limit = IncenseHelix.clampLimit(limit);
        this.lifetime = IncenseHelix.lifetime(this.limit);
        this.hasPhysics = false;
        this.gravity = 0.0F;
        this.xd = 0.0;
        this.yd = 0.0;
        this.zd = 0.0;
        // Draw near white with a small per-quad variation; alpha carries the opacity.
        float tint = 0.92F + level.getRandom().nextFloat() * 0.08F;
        this.setColor(tint, tint, tint);
        // Alpha starts at zero and is first set in tick(), so nothing shows until the helix alpha
        // curve has been sampled.
        this.alpha = 0.0F;
        // Park at the first sample so the quad is placed coherently before its first tick.
        this.place(0);
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;
    }

    /** Places the quad at the origin offset by the helix position at {@code age}. */
    private void place(int age) {
        this.setPos(
                this.originX + IncenseHelix.offsetX(this.start, age),
                this.originY + IncenseHelix.rise(age),
                this.originZ + IncenseHelix.offsetZ(this.start, age));
    }

    @Override
    public void tick() {
        // Previous position is saved before moving so rendering interpolates from the last helix
        // sample to the new one.
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;
        // Post-increment compares the old age, so the last placed sample is age == lifetime and
        // removal happens on the tick after.
        if (this.age++ >= this.lifetime) {
            this.remove();
            return;
        }
        this.place(this.age);
        this.alpha = (float) IncenseHelix.alpha(this.age, this.limit);
    }

    @Override
    public float getQuadSize(float partialTick) {
        // Size is sampled with the partial tick for smooth growth, while position and alpha only
        // change once per tick.
        return (float) IncenseHelix.size(this.age + partialTick, this.limit);
    }

    @Override
    protected Layer getLayer() {
        return LAYER;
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

    /**
     * The first two velocity arguments carry the helix start and limit rather than a
     * velocity; the third is ignored.
     */
    public record Provider() implements ParticleProvider<SimpleParticleType> {
        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                double xAux, double yAux, double zAux, RandomSource random) {
            // xAux and yAux become start and limit; zAux is dropped.
            return new IncenseSmokeParticle(level, x, y, z, xAux, yAux);
        }
    }

}
