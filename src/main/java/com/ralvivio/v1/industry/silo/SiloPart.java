package com.ralvivio.v1.industry.silo;

/**
 * A block that can be part of the <b>Subspace</b> shell.
 */
public interface SiloPart {

    /** The part kind this block counts as. */
    SiloPattern.Part part();
}
