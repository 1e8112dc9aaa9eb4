package com.ralvivio.v1.industry.heavy.tier3;

/** Tier 3 B3 tunables. */
public final class Tier3NumbersB3 {

    // ---------------------------------------------------------------------- //
    // Smelting Furnace - 4x4x5, 40 kFE/t. dust + oxygen + catalyst -> 2 ingots.

    public static final int SMELTING_FURNACE_WIDTH = 4;
    /**
     * 4 by 4 by 5 is the largest footprint in this file.
     */
    public static final int SMELTING_FURNACE_DEPTH = 4;
    public static final int SMELTING_FURNACE_HEIGHT = 5;

    public static final long SMELTING_FURNACE_DRAW = 40_000L;
    /**
     * Requires 4, the same as the coolant pump provides.
     */
    public static final int SMELTING_FURNACE_REQUIRES = 4;

    public static final int SMELTING_FURNACE_IN_SLOTS = 3;
    public static final int SMELTING_FURNACE_OUT_SLOTS = 2;
    /**
     * The only machine here with a fuel slot, separate from its three input slots.
     */
    public static final int SMELTING_FURNACE_FUEL_SLOTS = 1;

    public static final int SMELT_DUST_IN = 1;
    public static final int SMELT_OXYGEN_IN = 1;
    public static final int SMELT_CATALYST_IN = 1;
    public static final int SMELT_INGOT_OUT = 2;
    /**
     * Each 8-second cycle turns one dust into two ingots.
     */
    public static final int SMELT_TICKS = 20 * 8;

    public static final double SMELTING_FURNACE_VENT_X = 4 * 2.0;
    /**
     * The height is given as a fraction times 50, so 1.54 * 50 = 77.0; the other file uses times
     * 100.
     */
    public static final double SMELTING_FURNACE_VENT_Y = 1.54 * 50;
    public static final double SMELTING_FURNACE_VENT_Z = 1 * 2.0;
    public static final float SMELTING_FURNACE_VENT_RATE = 0.22f;
    public static final float SMELTING_FURNACE_VENT_RISE = 0.07f;

    // ---------------------------------------------------------------------- //
    // Sintering Furnace - 3x3x3, 35 kFE/t. powder + argon -> ingots
    // (or carbide: carbide powder + graphene + argon -> 1 carbide).

    public static final int SINTERING_FURNACE_WIDTH = 3;
    public static final int SINTERING_FURNACE_DEPTH = 3;
    public static final int SINTERING_FURNACE_HEIGHT = 3;

    public static final long SINTERING_FURNACE_DRAW = 35_000L;
    /**
     * Requires 1, the same as the vacuum pump provides.
     */
    public static final int SINTERING_FURNACE_REQUIRES = 1;

    public static final int SINTERING_FURNACE_IN_SLOTS = 3;
    public static final int SINTERING_FURNACE_OUT_SLOTS = 2;

    // Powder + argon -> ingots, 16s.
    public static final int SINTER_POWDER_IN = 8;
    public static final int SINTER_ARGON_IN = 1;
    public static final int SINTER_INGOT_OUT = 8;
    public static final int SINTER_TICKS = 20 * 16;

    // Carbide powder + graphene + argon -> 1 carbide, 12s.
    public static final int SINTER_CARBIDE_POWDER_IN = 4;
    public static final int SINTER_CARBIDE_GRAPHENE_IN = 1;
    public static final int SINTER_CARBIDE_ARGON_IN = 1;
    public static final int SINTER_CARBIDE_OUT = 1;
    public static final int SINTER_CARBIDE_TICKS = 20 * 12;

    // ---------------------------------------------------------------------- //
    // Isostatic Press - 3x3x3, 60 kFE/t. billet + argon -> plate.

    public static final int ISOSTATIC_PRESS_WIDTH = 3;
    public static final int ISOSTATIC_PRESS_DEPTH = 3;
    public static final int ISOSTATIC_PRESS_HEIGHT = 3;

    public static final long ISOSTATIC_PRESS_DRAW = 60_000L;

    public static final int ISOSTATIC_PRESS_IN_SLOTS = 2;
    public static final int ISOSTATIC_PRESS_OUT_SLOTS = 1;

    public static final int ISOSTATIC_BILLET_IN = 1;
    public static final int ISOSTATIC_ARGON_IN = 1;
    public static final int ISOSTATIC_PLATE_OUT = 1;
    /**
     * 20 * 20 = 400 ticks, the longest single cycle in this file.
     */
    public static final int ISOSTATIC_TICKS = 20 * 20;

    public static final double ISOSTATIC_PRESS_VENT_X = -8 * 2.0;
    /**
     * 0.90 * 50 = 45.0.
     */
    public static final double ISOSTATIC_PRESS_VENT_Y = 0.90 * 50;
    public static final double ISOSTATIC_PRESS_VENT_Z = 7 * 2.0;
    public static final float ISOSTATIC_PRESS_VENT_RATE = 0.08f;
    public static final float ISOSTATIC_PRESS_VENT_RISE = 0.05f;

    // ---------------------------------------------------------------------- //
    // Calciner - 5x2x2, 12 kFE/t. clay + bone meal + fuel -> bricks + salt.

    public static final int CALCINER_WIDTH = 5;
    public static final int CALCINER_DEPTH = 2;
    public static final int CALCINER_HEIGHT = 2;

    public static final long CALCINER_DRAW = 12_000L;
    /**
     * Only two input slots, while clay, bone meal and fuel are three inputs.
     */
    public static final int CALCINER_IN_SLOTS = 2;
    public static final int CALCINER_OUT_SLOTS = 2;

    /** Clay -> bricks. */
    public static final int CALCINE_CLAY_IN = 4;
    /** Bone meal -> salt. */
    public static final int CALCINE_BONE_MEAL_IN = 8;
    /**
     * One fuel each cycle of 200 ticks gives 4 bricks and 4 salt.
     */
    public static final int CALCINE_FUEL_IN = 1;
    public static final int CALCINE_BRICK_OUT = 4;
    public static final int CALCINE_SALT_OUT = 4;
    public static final int CALCINE_TICKS = 20 * 10;

    /**
     * -17 * 2.0 = -34.0; the height 29.0 is written as a plain number.
     */
    public static final double CALCINER_VENT_X = -17 * 2.0;
    public static final double CALCINER_VENT_Y = 29.0;
    public static final double CALCINER_VENT_Z = -4 * 2.0;
    public static final float CALCINER_VENT_RATE = 0.18f;
    public static final float CALCINER_VENT_RISE = 0.05f;

    // ---------------------------------------------------------------------- //
    // Advanced Coil Winder - 3x2x2, 6 kFE/t. plate + ingot + powder -> coil.

    public static final int COIL_WINDER_WIDTH = 3;
    public static final int COIL_WINDER_DEPTH = 2;
    public static final int COIL_WINDER_HEIGHT = 2;

    public static final long COIL_WINDER_DRAW = 6_000L;
    public static final int COIL_WINDER_IN_SLOTS = 3;
    public static final int COIL_WINDER_OUT_SLOTS = 1;

    /**
     * Winding a coil takes 4 plates, 1 ingot and 1 powder over 120 ticks.
     */
    public static final int WIND_PLATE_IN = 4;
    public static final int WIND_INGOT_IN = 1;
    public static final int WIND_POWDER_IN = 1;
    public static final int WIND_COIL_OUT = 1;
    public static final int WIND_TICKS = 20 * 6;

    private Tier3NumbersB3() {}
}
