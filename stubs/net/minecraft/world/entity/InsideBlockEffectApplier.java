/** Stand-in for Minecraft's InsideBlockEffectApplier (not the real class): collects effects of blocks an entity is in. */
package net.minecraft.world.entity;

/** Receives effects to apply to an entity standing inside a block; the stand-in collects none. */
public interface InsideBlockEffectApplier {
    /** An applier that ignores everything. */
    InsideBlockEffectApplier NOOP = new InsideBlockEffectApplier() {
    };
}
