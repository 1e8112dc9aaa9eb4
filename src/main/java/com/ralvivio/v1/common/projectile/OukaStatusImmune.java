package com.ralvivio.v1.common.projectile;

/**
 * Marker interface for entities that Ouka's status effects do not apply to.
 */
public interface OukaStatusImmune {
}
