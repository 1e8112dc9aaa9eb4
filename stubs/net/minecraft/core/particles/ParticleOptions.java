/** Stand-in for Minecraft's ParticleOptions (not the real class): a particle type with its parameters. */
package net.minecraft.core.particles;

/** What to spawn: a type and whatever it needs. */
public interface ParticleOptions {
    ParticleType<?> getType();
}
