/** Stand-in for Minecraft's ParticleType (not the real class): a registered kind of particle. */
package net.minecraft.core.particles;

/** A particle kind; {@code overrideLimiter} lets it show even when particles are reduced. */
public class ParticleType<T extends ParticleOptions> {
    private final boolean overrideLimiter;

    public ParticleType(boolean overrideLimiter) {
        this.overrideLimiter = overrideLimiter;
    }

    public boolean getOverrideLimiter() {
        return overrideLimiter;
    }
}
