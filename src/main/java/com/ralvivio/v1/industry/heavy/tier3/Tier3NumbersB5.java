package com.ralvivio.v1.industry.heavy.tier3;

/** Tier 3 B5 tunables: the precision and clean rooms. */
public final class Tier3NumbersB5 {

    // ---------------------------------------------------------------------- //
    // Crystal Furnace - 2x2x4, 18 kFE/t. quartz + argon -> 4 silicon wafers.

    public static final int CRYSTAL_FURNACE_WIDTH = 2;
    public static final int CRYSTAL_FURNACE_DEPTH = 2;
    public static final int CRYSTAL_FURNACE_HEIGHT = 4;

    public static final long CRYSTAL_FURNACE_DRAW = 18_000L;
    /**
     * Requires 1, the same as the vacuum pump provides.
     */
    public static final int CRYSTAL_FURNACE_REQUIRES = 1;
    public static final int CRYSTAL_FURNACE_IN_SLOTS = 2;
    public static final int CRYSTAL_FURNACE_OUT_SLOTS = 1;

    /** The grow chain: 8 quartz + 1 argon => 4 wafers, 20s. */
    public static final int SILICON_QUARTZ_IN = 8;
    public static final int SILICON_ARGON_IN = 1;
    public static final int SILICON_WAFER_OUT = 4;
    public static final int SILICON_TICKS = 20 * 20;

    public static final double CRYSTAL_FURNACE_VENT_X = 9 * 2.0;
    /**
     * 1.22 * 50 = 61.0.
     */
    public static final double CRYSTAL_FURNACE_VENT_Y = 1.22 * 50;
    public static final double CRYSTAL_FURNACE_VENT_Z = 1 * 2.0;
    public static final float CRYSTAL_FURNACE_VENT_RATE = 0.10f;
    public static final float CRYSTAL_FURNACE_VENT_RISE = 0.05f;

    // ---------------------------------------------------------------------- //
    // Laser Bed - 2x4x2, 8 kFE/t. gold/graphene/wafer -> circuit boards.

    public static final int LASER_BED_WIDTH = 2;
    public static final int LASER_BED_DEPTH = 4;
    public static final int LASER_BED_HEIGHT = 2;

    public static final long LASER_BED_DRAW = 8_000L;
    /**
     * Requires 12, which is more than the Cleanroom's 8.
     */
    public static final int LASER_BED_REQUIRES = 12;
    public static final int LASER_BED_IN_SLOTS = 3;
    public static final int LASER_BED_OUT_SLOTS = 1;

    /**
     * One of each input gives two boards in 100 ticks.
     */
    public static final int ABLATE_WAFER_IN = 1;
    public static final int ABLATE_GRAPHENE_IN = 1;
    public static final int ABLATE_GOLD_IN = 1;
    public static final int ABLATE_BOARD_OUT = 2;
    public static final int ABLATE_TICKS = 20 * 5;

    public static final double LASER_BED_VENT_X = 4 * 2.0;
    public static final double LASER_BED_VENT_Y = 0.60 * 50;
    public static final double LASER_BED_VENT_Z = 10 * 2.0;
    public static final float LASER_BED_VENT_RATE = 0.12f;
    public static final float LASER_BED_VENT_RISE = 0.05f;

    // ---------------------------------------------------------------------- //
    // Ion Implanter - 2x5x2, 15 kFE/t. board + lithium + argon -> chip.

    public static final int ION_IMPLANTER_WIDTH = 2;
    public static final int ION_IMPLANTER_DEPTH = 5;
    public static final int ION_IMPLANTER_HEIGHT = 2;

    public static final long ION_IMPLANTER_DRAW = 15_000L;
    /**
     * Requires 9, which is more than the Cleanroom's 8.
     */
    public static final int ION_IMPLANTER_REQUIRES = 9;
    public static final int ION_IMPLANTER_IN_SLOTS = 3;
    public static final int ION_IMPLANTER_OUT_SLOTS = 1;

    public static final int IMPLANT_BOARD_IN = 1;
    public static final int IMPLANT_LITHIUM_IN = 1;
    public static final int IMPLANT_ARGON_IN = 1;
    public static final int IMPLANT_CHIP_OUT = 1;
    public static final int IMPLANT_TICKS = 20 * 12;

    // ---------------------------------------------------------------------- //
    // Manipulator - 3x3x3, 4 kFE/t. boards + plate + coil -> module.

    public static final int MANIPULATOR_WIDTH = 3;
    public static final int MANIPULATOR_DEPTH = 3;
    public static final int MANIPULATOR_HEIGHT = 3;

    public static final long MANIPULATOR_DRAW = 4_000L;
    /**
     * Refers to CLEANROOM_PROVIDES, which is declared lower down; being a constant it still
     * resolves, but keep it a compile-time constant.
     */
    public static final int MANIPULATOR_REQUIRES = Tier3NumbersB5.CLEANROOM_PROVIDES;
    public static final int MANIPULATOR_IN_SLOTS = 3;
    public static final int MANIPULATOR_OUT_SLOTS = 1;

    /**
     * A module costs 2 boards, 2 plates and 1 coil over 120 ticks.
     */
    public static final int CALIBRATE_BOARD_IN = 2;
    public static final int CALIBRATE_PLATE_IN = 2;
    public static final int CALIBRATE_COIL_IN = 1;
    public static final int CALIBRATE_MODULE_OUT = 1;
    public static final int CALIBRATE_TICKS = 20 * 6;

    // ---------------------------------------------------------------------- //
    // Cleanroom - 2x2x1, 2.5 kFE/t.

    public static final int CLEANROOM_WIDTH = 2;
    public static final int CLEANROOM_DEPTH = 2;
    public static final int CLEANROOM_HEIGHT = 1;

    public static final long CLEANROOM_DRAW = 2_500L;
    /**
     * Provides 8; the Manipulator requirement reads this value directly.
     */
    public static final int CLEANROOM_PROVIDES = 8;

    private Tier3NumbersB5() {}
}
