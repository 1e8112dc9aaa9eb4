package com.ralvivio.v1.industry.heavy.stellar;

/**
 * A shell block that remembers its node type.
 */
public interface StellarPart {

    /**
     * The node type of this block.
     */
    StellarGeometry.Part part();
}
