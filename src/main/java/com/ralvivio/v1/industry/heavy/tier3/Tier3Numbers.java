package com.ralvivio.v1.industry.heavy.tier3;

/**
 * Tunable numbers behind the Tier 3 multiblocks in one place.
 */
public final class Tier3Numbers {

    // ---------------------------------------------------------------------- //
    // Cues.

    /** The hum cadence. Every heavy machine's known-loop hum fires on this period. */
    public static final int HUM_EVERY = 40;

    // ---------------------------------------------------------------------- //
    // Vacuum Pump - 1x1x2, 2 kFE/t.

    public static final int VACUUM_PUMP_WIDTH = 1;
    /**
     * Width, depth and height give the footprint, here 1 by 1 by 2 blocks.
     */
    public static final int VACUUM_PUMP_DEPTH = 1;
    public static final int VACUUM_PUMP_HEIGHT = 2;

    /**
     * Energy pulled each tick while running, in FE, so 2 kFE per tick.
     */
    public static final long VACUUM_PUMP_DRAW = 2_000L;

    /**
     * What this machine offers toward another machine's requirement; the Gas Centrifuge
     * requirement reads this value directly.
     */
    public static final int VACUUM_PUMP_PROVIDES = 1;

    /**
     * Vent offsets are written as factor times unit, so 4 * 1.0 = 4.0 and -3 * 1.0 = -3.0.
     */
    public static final double VACUUM_PUMP_VENT_X = 4 * 1.0;
    /**
     * The height is given as a fraction times 100, so 0.30 * 100 = 30.0.
     */
    public static final double VACUUM_PUMP_VENT_Y = 0.30 * 100;
    public static final double VACUUM_PUMP_VENT_Z = -3 * 1.0;
    /**
     * Rate and rise are floats, unlike the double offsets above them.
     */
    public static final float VACUUM_PUMP_VENT_RATE = 0.03f;
    public static final float VACUUM_PUMP_VENT_RISE = 0.04f;

    // ---------------------------------------------------------------------- //
    // Gas Compressor - 2x2x2, 6 kFE/t.

    public static final int GAS_COMPRESSOR_WIDTH = 2;
    public static final int GAS_COMPRESSOR_DEPTH = 2;
    public static final int GAS_COMPRESSOR_HEIGHT = 2;

    public static final long GAS_COMPRESSOR_DRAW = 6_000L;

    /**
     * Provides 2, compared with 1 for the vacuum pump and 4 for the coolant pump.
     */
    public static final int GAS_COMPRESSOR_PROVIDES = 2;

    /**
     * 9 * 2.0 = 18.0 and -7 * 2.0 = -14.0; changing the factor moves the vent in steps of 2.
     */
    public static final double GAS_COMPRESSOR_VENT_X = 9 * 2.0;
    public static final double GAS_COMPRESSOR_VENT_Y = 0.31 * 100;
    public static final double GAS_COMPRESSOR_VENT_Z = -7 * 2.0;
    public static final float GAS_COMPRESSOR_VENT_RATE = 0.08f;
    public static final float GAS_COMPRESSOR_VENT_RISE = 0.07f;

    // ---------------------------------------------------------------------- //
    // Coolant Pump - 1x2x2, 3 kFE/t.

    public static final int COOLANT_PUMP_WIDTH = 1;
    public static final int COOLANT_PUMP_DEPTH = 2;
    public static final int COOLANT_PUMP_HEIGHT = 2;

    public static final long COOLANT_PUMP_DRAW = 3_000L;

    /**
     * Provides 4, which equals the Gas Centrifuge requirement of 1 only by way of the vacuum pump;
     * the two are independent values.
     */
    public static final int COOLANT_PUMP_PROVIDES = 4;

    /**
     * Water is a long, like the draw values, not an int.
     */
    public static final long COOLANT_PUMP_WATER = 20L;

    // ---------------------------------------------------------------------- //
    // Jet Mill - 2x2x3, 12 kFE/t.

    public static final int JET_MILL_WIDTH = 2;
    public static final int JET_MILL_DEPTH = 2;
    public static final int JET_MILL_HEIGHT = 3;

    public static final long JET_MILL_DRAW = 12_000L;

    /**
     * The Jet Mill requires 2 but provides nothing.
     */
    public static final int JET_MILL_REQUIRES = 2;

    public static final int JET_MILL_IN_SLOTS = 3;
    public static final int JET_MILL_OUT_SLOTS = 3;

    /** Ore -> six dusts over 40 ticks. */
    public static final int JET_MILL_ORE_TICKS = 40;
    /**
     * At 6 dusts over 40 ticks, one ore yields a dust about every 6.7 ticks.
     */
    public static final int JET_MILL_ORE_YIELD = 6;

    /**
     * Dust is processed at half the ore time and half the yield: 20 ticks for 3.
     */
    public static final int JET_MILL_DUST_TICKS = 20;
    public static final int JET_MILL_DUST_YIELD = 3;

    public static final double JET_MILL_VENT_X = 8 * 2.0;
    public static final double JET_MILL_VENT_Y = 0.46 * 100;
    public static final double JET_MILL_VENT_Z = -7 * 2.0;
    public static final float JET_MILL_VENT_RATE = 0.15f;
    public static final float JET_MILL_VENT_RISE = 0.05f;

    // ---------------------------------------------------------------------- //
    // Cryo Extractor - 2x3x2, 15 kFE/t.

    public static final int CRYO_EXTRACTOR_WIDTH = 2;
    public static final int CRYO_EXTRACTOR_DEPTH = 3;
    public static final int CRYO_EXTRACTOR_HEIGHT = 2;

    public static final long CRYO_EXTRACTOR_DRAW = 15_000L;

    public static final int CRYO_EXTRACTOR_REQUIRES = 2;

    /**
     * No input slots: the LOX cycle takes no items, so only the two outputs exist.
     */
    public static final int CRYO_EXTRACTOR_IN_SLOTS = 0;
    public static final int CRYO_EXTRACTOR_OUT_SLOTS = 2;

    /**
     * At 100 ticks per LOX, a rare gas every 8 cycles means one each 800 ticks.
     */
    public static final int CRYO_LOX_TICKS = 100;
    public static final int CRYO_LOX_PER_CYCLE = 1;

    /** A rare-gas output every N LOX cycles. */
    public static final int CRYO_RARE_GAS_EVERY = 8;

    public static final double CRYO_EXTRACTOR_VENT_X = 4 * 2.0;
    public static final double CRYO_EXTRACTOR_VENT_Y = 0.31 * 100;
    public static final double CRYO_EXTRACTOR_VENT_Z = 0.0;
    public static final float CRYO_EXTRACTOR_VENT_RATE = 0.35f;
    public static final float CRYO_EXTRACTOR_VENT_RISE = 0.02f;

    // ---------------------------------------------------------------------- //
    // Gas Centrifuge - 3x3x12, 30 kFE/t. Rare gases -> argon/helium,
    // uranium -> enriched uranium.

    public static final int GAS_CENTRIFUGE_WIDTH = 3;
    public static final int GAS_CENTRIFUGE_DEPTH = 3;
    public static final int GAS_CENTRIFUGE_HEIGHT = 12;

    public static final long GAS_CENTRIFUGE_DRAW = 30_000L;

    /**
     * Tied to the vacuum pump value, so changing VACUUM_PUMP_PROVIDES also changes this
     * requirement.
     */
    public static final int GAS_CENTRIFUGE_REQUIRES = Tier3Numbers.VACUUM_PUMP_PROVIDES;

    public static final int GAS_CENTRIFUGE_IN_SLOTS = 2;
    public static final int GAS_CENTRIFUGE_OUT_SLOTS = 3;

    /**
     * Per batch, 4 rare gas in gives 3 argon out; a helium comes every 8th batch, so every 1,600
     * ticks at 200 ticks a batch.
     */
    public static final int CENTRIFUGE_RARE_GAS_IN = 4;
    public static final int CENTRIFUGE_ARGON_OUT = 3;
    public static final int CENTRIFUGE_HELIUM_OUT = 1;
    /** A helium every N argon batches. */
    public static final int CENTRIFUGE_HELIUM_EVERY = 8;
    public static final int CENTRIFUGE_RARE_GAS_TICKS = 200;

    /**
     * Four uranium give one enriched uranium over 240 ticks.
     */
    public static final int CENTRIFUGE_URANIUM_IN = 4;
    public static final int CENTRIFUGE_ENRICHED_OUT = 1;
    public static final int CENTRIFUGE_URANIUM_TICKS = 240;

    /** Vents from the top. */
    public static final double GAS_CENTRIFUGE_VENT_X = 0.0;
    /**
     * 1.90 * 100 = 190.0, the highest vent in this file, to match the 12-block height.
     */
    public static final double GAS_CENTRIFUGE_VENT_Y = 1.90 * 100;
    public static final double GAS_CENTRIFUGE_VENT_Z = 0.0;
    public static final float GAS_CENTRIFUGE_VENT_RATE = 0.25f;
    public static final float GAS_CENTRIFUGE_VENT_RISE = 0.06f;

    // ---------------------------------------------------------------------- //
    // Electrolyser - 2x2x3, 50 kFE/t.

    public static final int ELECTROLYSER_WIDTH = 2;
    public static final int ELECTROLYSER_DEPTH = 2;
    public static final int ELECTROLYSER_HEIGHT = 3;

    /** Held open, it pulls harder than any machine in this file. */
    public static final long ELECTROLYSER_DRAW = 50_000L;

    /**
     * No input slots: the water comes from ELECTROLYSER_WATER_PER_CYCLE, not from items.
     */
    public static final int ELECTROLYSER_IN_SLOTS = 0;
    public static final int ELECTROLYSER_OUT_SLOTS = 1;

    /**
     * 4,000 water per cycle is a long value.
     */
    public static final long ELECTROLYSER_WATER_PER_CYCLE = 4_000L;
    public static final int ELECTROLYSER_CELL_OUT = 1;
    /**
     * 20 * 60 = 1,200 ticks per cell.
     */
    public static final int ELECTROLYSER_TICKS = 20 * 60;

    public static final double ELECTROLYSER_VENT_X = 4 * 2.0;
    public static final double ELECTROLYSER_VENT_Y = 0.46 * 100;
    public static final double ELECTROLYSER_VENT_Z = -4 * 2.0;
    public static final float ELECTROLYSER_VENT_RATE = 0.10f;
    public static final float ELECTROLYSER_VENT_RISE = 0.04f;

    // ---------------------------------------------------------------------- //
    // Carbon Press - 3x3x3, 20 kFE/t.

    public static final int CARBON_PRESS_WIDTH = 3;
    public static final int CARBON_PRESS_DEPTH = 3;
    public static final int CARBON_PRESS_HEIGHT = 3;

    public static final long CARBON_PRESS_DRAW = 20_000L;

    public static final int CARBON_PRESS_IN_SLOTS = 3;
    public static final int CARBON_PRESS_OUT_SLOTS = 2;

    /** Coal -> graphene. */
    public static final int PRESS_COAL_IN = 8;
    public static final int PRESS_GRAPHENE_OUT = 1;
    public static final int PRESS_GRAPHENE_TICKS = 160;

    /** 4 graphene + 1 plastic => 1 plate. */
    public static final int PRESS_PLATE_GRAPHENE_IN = 4;
    public static final int PRESS_PLATE_PLASTIC_IN = 1;
    public static final int PRESS_PLATE_OUT = 1;
    public static final int PRESS_PLATE_TICKS = 200;

    public static final double CARBON_PRESS_VENT_X = 8 * 2.0;
    public static final double CARBON_PRESS_VENT_Y = 0.46 * 100;
    public static final double CARBON_PRESS_VENT_Z = 8 * 2.0;
    public static final float CARBON_PRESS_VENT_RATE = 0.12f;
    public static final float CARBON_PRESS_VENT_RISE = 0.05f;

    // ---------------------------------------------------------------------- //
    // Refining Cell - 3x2x2, 40 kFE/t.

    public static final int REFINING_CELL_WIDTH = 3;
    public static final int REFINING_CELL_DEPTH = 2;
    public static final int REFINING_CELL_HEIGHT = 2;

    public static final long REFINING_CELL_DRAW = 40_000L;

    public static final int REFINING_CELL_IN_SLOTS = 1;
    public static final int REFINING_CELL_OUT_SLOTS = 2;

    /**
     * 500 water per cycle, a long like the draw values.
     */
    public static final long REFINING_CELL_WATER_PER_CYCLE = 500L;

    /**
     * Plates go in and out in equal counts, 8 each.
     */
    public static final int REFINING_PLATES_IN = 8;
    public static final int REFINING_PLATES_OUT = 8;
    /** A gold share every N cycles. */
    public static final int REFINING_GOLD_OUT = 1;
    public static final int REFINING_GOLD_EVERY = 5;
    /**
     * 20 * 12 = 240 ticks per cycle.
     */
    public static final int REFINING_TICKS = 20 * 12;

    // ---------------------------------------------------------------------- //
    // Pelletiser - 2x2x2, 5 kFE/t.

    public static final int PELLETISER_WIDTH = 2;
    public static final int PELLETISER_DEPTH = 2;
    public static final int PELLETISER_HEIGHT = 2;

    public static final long PELLETISER_DRAW = 5_000L;

    public static final int PELLETISER_IN_SLOTS = 3;
    public static final int PELLETISER_OUT_SLOTS = 1;

    /**
     * Inputs are 2 + 2 + 1 = 5 items, and the batch gives 4 pellets in 100 ticks.
     */
    public static final int PELLETISER_TITANIUM_IN = 2;
    public static final int PELLETISER_IRON_IN = 2;
    public static final int PELLETISER_ARGON_IN = 1;
    /** Four pellets per batch. */
    public static final int PELLETISER_PELLET_OUT = 4;
    public static final int PELLETISER_TICKS = 20 * 5;

    private Tier3Numbers() {}
}
