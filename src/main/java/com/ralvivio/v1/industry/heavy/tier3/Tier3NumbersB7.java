package com.ralvivio.v1.industry.heavy.tier3;

/**
 * Tier 3 B7 machine tunables.
 */
public final class Tier3NumbersB7 {

    // Carbide Forge - 3x3x3, 90 kFE/t.
    public static final int CARBIDE_FORGE_WIDTH = 3;
    public static final int CARBIDE_FORGE_DEPTH = 3;
    public static final int CARBIDE_FORGE_HEIGHT = 3;
    public static final long CARBIDE_FORGE_DRAW = 90_000L;
    /**
     * Requires 1, the same as the vacuum pump provides.
     */
    public static final int CARBIDE_FORGE_REQUIRES = 1;
    public static final int CARBIDE_FORGE_IN_SLOTS = 2;
    public static final int CARBIDE_FORGE_OUT_SLOTS = 1;

    // 3 carbide powder + 1 graphene => 2 carbide plate.
    public static final int FORGE_PLATE_DUST_IN = 3;
    public static final int FORGE_PLATE_GRAPHENE_IN = 1;
    public static final int FORGE_PLATE_OUT = 2;
    public static final int FORGE_PLATE_TICKS = 20 * 15;

    // 2 carbide ingot + 1 graphene => 2 plate: the dust-free path.
    public static final int FORGE_PLATE_INGOT_IN = 2;
    public static final int FORGE_PLATE_INGOT_GRAPHENE_IN = 1;
    public static final int FORGE_PLATE_INGOT_OUT = 2;
    public static final int FORGE_PLATE_INGOT_TICKS = 20 * 18;

    // 2 carbide powder + 1 graphene => 2 carbide billet.
    public static final int FORGE_BILLET_DUST_IN = 2;
    public static final int FORGE_BILLET_GRAPHENE_IN = 1;
    public static final int FORGE_BILLET_OUT = 2;
    public static final int FORGE_BILLET_TICKS = 20 * 10;

    private Tier3NumbersB7() {}
}
