/*
 * Holds the connecting-shape specs for a gravel curb and a bamboo fence, each a
 * ConnectingShapes.Spec constant. The fence has three specs, one for closed and two for open, and
 * the open collision spec keeps the closed spec's 24.0 values while the open visual spec uses
 * 20.0.
 */
package com.ralvivio.v1.washitsu.furnishing;

/** 枯山水の連結形状。 */
public final class KaresansuiSpecs {
    public static final String FAMILY_CURB = "gravel_curb";
    public static final String FAMILY_BAMBOO = "bamboo_fence";

    /** 砂利の縁石。 */
    public static final ConnectingShapes.Spec GRAVEL_CURB = new ConnectingShapes.Spec(
        3.0, 5.0, 3.0, new double[][] {{0.0, 5.0}});

    /** 閉じた竹垣。 */
    public static final ConnectingShapes.Spec BAMBOO_CLOSE = new ConnectingShapes.Spec(
        2.0, 24.0, 1.5, new double[][] {{0.0, 24.0}});

    /** 開いているときの見える形。 */
    public static final ConnectingShapes.Spec BAMBOO_OPEN_SHAPE = new ConnectingShapes.Spec(
        2.0, 20.0, 1.0, new double[][] {{0.0, 20.0}});

    /** 開いているときの当たり判定。 */
    public static final ConnectingShapes.Spec BAMBOO_OPEN_COLLISION = new ConnectingShapes.Spec(
        2.0, 24.0, 1.0, new double[][] {{0.0, 24.0}});

    /**
     * Private constructor: the class holds only constants and is never instantiated.
     */
    private KaresansuiSpecs() {
    }
}
