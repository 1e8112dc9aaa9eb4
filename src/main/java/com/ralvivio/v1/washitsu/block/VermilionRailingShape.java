/*
 * Holds the two shape specs that VermilionRailingBlock passes to ConnectingBlock, one for its
 * outline and one for its collision.
 */
package com.ralvivio.v1.washitsu.block;

import com.ralvivio.v1.washitsu.furnishing.ConnectingShapes;

/** Connecting-lattice collision + outline boxes for {@link VermilionRailingBlock}. */
public final class VermilionRailingShape {

    public static final ConnectingShapes.Spec SHAPE = new ConnectingShapes.Spec(
            3, 18 - 4, 1,
            new double[][] {{9, 12}, {3, 5}});

    /**
     * Differs from SHAPE only in the third argument (1.5 rather than 1) and in having a single {0,
     * 14} pair.
     */
    public static final ConnectingShapes.Spec COLLISION = new ConnectingShapes.Spec(
            3, 18 - 4, 1.5,
            new double[][] {{0, 14}});

    private VermilionRailingShape() {}
}
