/** Stand-in for Minecraft's DustParticleOptions (not the real class): a coloured dust particle. */
package net.minecraft.core.particles;

/** Dust with an RGB colour and a size. */
public record DustParticleOptions(int color, float scale) implements ParticleOptions {
    /**
     * The scale is kept unclamped here, while Minecraft clamps it.
     */
    @Override
    public ParticleType<DustParticleOptions> getType() {
        return ParticleTypes.DUST;
    }
}
