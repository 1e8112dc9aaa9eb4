/** Stand-in for Fabric's particle type helpers (not the real class). */
package net.fabricmc.fabric.api.particle.v1;

import net.minecraft.core.particles.SimpleParticleType;

/** Stand-in for Fabric's particle type helpers (not the real class). */
public final class FabricParticleTypes {
    private FabricParticleTypes() {
    }

    /** A particle type with no options; {@code alwaysShow} draws it whatever the particle setting. */
    public static SimpleParticleType simple(boolean alwaysShow) {
        return new SimpleParticleType(alwaysShow);
    }
}
