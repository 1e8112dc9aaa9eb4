package com.ralvivio.v1.sorcery.sight;

/**
 * A body that owns its own weak point. The weak-point trace ({@link WeakPoints#box}) asks such a target
 * directly for an aimable box, rather than deriving one from its hitbox the way it must for an ordinary
 * body.
 */
public interface WeakPointHolder {

    /** Whether the weak point is currently open. */
    boolean weakPointOpen();

    /**
     * The weak point's aimable box, as {@code {minX,minY,minZ,maxX,maxY,maxZ}} written into {@code out6};
     * {@code false} where there is none.
     */
    boolean weakPointBox(double[] out6);

    /** Whether the body applies its own weak-point damage. */
    boolean ownsWeakPointDamage();
}
