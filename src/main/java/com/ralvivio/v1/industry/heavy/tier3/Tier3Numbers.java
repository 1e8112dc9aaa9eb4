/*
 * Holds the sizes, energy draws, slot counts, recipe amounts, cycle lengths and vent settings of
 * the Tier 3 heavy machines as static constants, grouped by machine and by batch. No method runs
 * here; other classes read these values. A few constants are defined from others so linked numbers
 * move together, such as the centrifuge's requirement taken from the vacuum pump's provided count.
 * Every field is a compile-time constant, so Java copies its value into each class that reads it,
 * and a change takes effect only once those classes are rebuilt. Cycle lengths are in ticks,
 * written as 20 times the seconds where the headers give seconds.
 */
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
    public static final int VACUUM_PUMP_DEPTH = 1;
    public static final int VACUUM_PUMP_HEIGHT = 2;

    /**
     * Draws are in FE per tick, matching the headers' kFE/t figures, so 2_000L is the 2 kFE/t
     * named above.
     */
    public static final long VACUUM_PUMP_DRAW = 2_000L;

    /**
     * GAS_CENTRIFUGE_REQUIRES is defined directly from this value, so changing it changes the
     * centrifuge's requirement as well; the other PROVIDES values here are 2, 4 and 8.
     */
    public static final int VACUUM_PUMP_PROVIDES = 1;

    /**
     * The vent offset is written as a count times a scale: X evaluates to 4.0 and Z to -3.0, and Y
     * is a fraction times 100, about 30 after double rounding. Later batches scale Y by 50 or
     * write it as a plain number, so compare offsets by their evaluated values, not their written
     * factors.
     */
    public static final double VACUUM_PUMP_VENT_X = 4 * 1.0;
    public static final double VACUUM_PUMP_VENT_Y = 0.30 * 100;
    public static final double VACUUM_PUMP_VENT_Z = -3 * 1.0;
    /**
     * At 0.03 this is the smallest vent RATE in the class.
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
     * Provides 2, twice the vacuum pump, the same figure as JET_MILL_REQUIRES and
     * CRYO_EXTRACTOR_REQUIRES.
     */
    public static final int GAS_COMPRESSOR_PROVIDES = 2;

    /**
     * Evaluates to X = 18.0, Y about 31 and Z = -14.0.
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
     * The 4 here equals both SMELTING_FURNACE_REQUIRES and GASIFIER_REQUIRES.
     */
    public static final int COOLANT_PUMP_PROVIDES = 4;

    public static final long COOLANT_PUMP_WATER = 20L;

    // ---------------------------------------------------------------------- //
    // Jet Mill - 2x2x3, 12 kFE/t.

    public static final int JET_MILL_WIDTH = 2;
    public static final int JET_MILL_DEPTH = 2;
    public static final int JET_MILL_HEIGHT = 3;

    /**
     * At 12 kFE/t a 40-tick ore cycle adds up to 480,000 FE, or 80,000 FE per dust across six
     * dusts; a 20-tick dust cycle costs 240,000 FE for three, the same 80,000 FE each.
     */
    public static final long JET_MILL_DRAW = 12_000L;

    public static final int JET_MILL_REQUIRES = 2;

    public static final int JET_MILL_IN_SLOTS = 3;
    public static final int JET_MILL_OUT_SLOTS = 3;

    /** Ore -> six dusts over 40 ticks. */
    public static final int JET_MILL_ORE_TICKS = 40;
    public static final int JET_MILL_ORE_YIELD = 6;

    /**
     * The dust cycle has half the ore cycle's ticks and half its yield, so both run at 0.15
     * outputs per tick (6 / 40 and 3 / 20).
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

    /**
     * Over one 100-tick LOX cycle the extractor draws 1,500,000 FE.
     */
    public static final long CRYO_EXTRACTOR_DRAW = 15_000L;

    public static final int CRYO_EXTRACTOR_REQUIRES = 2;

    /**
     * No item inputs are counted; the two outputs named below, LOX and rare gas, match the two
     * output slots in number.
     */
    public static final int CRYO_EXTRACTOR_IN_SLOTS = 0;
    public static final int CRYO_EXTRACTOR_OUT_SLOTS = 2;

    /**
     * One LOX per 100 ticks, five seconds at 20 ticks a second.
     */
    public static final int CRYO_LOX_TICKS = 100;
    public static final int CRYO_LOX_PER_CYCLE = 1;

    /** A rare-gas output every N LOX cycles. */
    public static final int CRYO_RARE_GAS_EVERY = 8;

    /**
     * Evaluates to X = 8.0, Y about 31 and Z = 0.0; its RATE of 0.35 below is the largest vent
     * rate in the class.
     */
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
    /**
     * 3 * 3 * 12 = 108 blocks, the largest volume of any machine here.
     */
    public static final int GAS_CENTRIFUGE_HEIGHT = 12;

    /**
     * At 30 kFE/t a 200-tick rare-gas batch costs 6,000,000 FE and a 240-tick uranium batch
     * 7,200,000 FE.
     */
    public static final long GAS_CENTRIFUGE_DRAW = 30_000L;

    /**
     * Referenced rather than written as 1, so the two stay equal when the pump's figure is tuned.
     */
    public static final int GAS_CENTRIFUGE_REQUIRES = Tier3Numbers.VACUUM_PUMP_PROVIDES;

    public static final int GAS_CENTRIFUGE_IN_SLOTS = 2;
    public static final int GAS_CENTRIFUGE_OUT_SLOTS = 3;

    /**
     * One batch eats 4 rare gases. A single cryo extractor gives one rare gas every 8 * 100 = 800
     * ticks, so gathering a batch's feed takes 3,200 ticks, against a 200-tick batch.
     */
    public static final int CENTRIFUGE_RARE_GAS_IN = 4;
    public static final int CENTRIFUGE_ARGON_OUT = 3;
    /**
     * Each batch yields 3 argon; with helium every 8 batches of 200 ticks, one helium arrives per
     * 1,600 ticks of running.
     */
    public static final int CENTRIFUGE_HELIUM_OUT = 1;
    /** A helium every N argon batches. */
    public static final int CENTRIFUGE_HELIUM_EVERY = 8;
    public static final int CENTRIFUGE_RARE_GAS_TICKS = 200;

    public static final int CENTRIFUGE_URANIUM_IN = 4;
    public static final int CENTRIFUGE_ENRICHED_OUT = 1;
    public static final int CENTRIFUGE_URANIUM_TICKS = 240;

    /** Vents from the top. */
    public static final double GAS_CENTRIFUGE_VENT_X = 0.0;
    /**
     * Y = 1.90 * 100, about 190, the highest vent Y in the class, with X and Z both 0.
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

    /** Held open, it pulls harder than any machine of the first batch (the ones above B3). */
    public static final long ELECTROLYSER_DRAW = 50_000L;

    public static final int ELECTROLYSER_IN_SLOTS = 0;
    public static final int ELECTROLYSER_OUT_SLOTS = 1;

    /**
     * 4,000 water per cycle, eight times the refining cell's 500.
     */
    public static final long ELECTROLYSER_WATER_PER_CYCLE = 4_000L;
    public static final int ELECTROLYSER_CELL_OUT = 1;
    /**
     * 20 * 60 = 1,200 ticks, one minute and the longest cycle in the class; at 50 kFE/t one cycle
     * draws 60,000,000 FE for a single cell.
     */
    public static final int ELECTROLYSER_TICKS = 20 * 60;

    /**
     * Evaluates to X = 8.0, Y about 46 and Z = -8.0.
     */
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

    /**
     * A 160-tick graphene cycle costs 3,200,000 FE, and a 200-tick plate cycle 4,000,000 FE.
     */
    public static final long CARBON_PRESS_DRAW = 20_000L;

    public static final int CARBON_PRESS_IN_SLOTS = 3;
    public static final int CARBON_PRESS_OUT_SLOTS = 2;

    /** Coal -> graphene. */
    public static final int PRESS_COAL_IN = 8;
    /**
     * 8 coal give 1 graphene, so the 4 graphene in one plate stand on 32 coal, plus the plastic.
     */
    public static final int PRESS_GRAPHENE_OUT = 1;
    public static final int PRESS_GRAPHENE_TICKS = 160;

    /** 4 graphene + 1 plastic => 1 plate. */
    public static final int PRESS_PLATE_GRAPHENE_IN = 4;
    public static final int PRESS_PLATE_PLASTIC_IN = 1;
    public static final int PRESS_PLATE_OUT = 1;
    /**
     * Making a plate's 4 graphene first takes 4 * 160 = 640 ticks on this press, more than three
     * times the plate cycle itself.
     */
    public static final int PRESS_PLATE_TICKS = 200;

    /**
     * Both X and Z evaluate to 16.0, with Y about 46.
     */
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

    /**
     * 40 kFE/t over a 240-tick cycle is 9,600,000 FE.
     */
    public static final long REFINING_CELL_DRAW = 40_000L;

    public static final int REFINING_CELL_IN_SLOTS = 1;
    public static final int REFINING_CELL_OUT_SLOTS = 2;

    public static final long REFINING_CELL_WATER_PER_CYCLE = 500L;

    public static final int REFINING_PLATES_IN = 8;
    /**
     * Plates pass through one for one, 8 in and 8 out per cycle.
     */
    public static final int REFINING_PLATES_OUT = 8;
    /** A gold share every N cycles. */
    public static final int REFINING_GOLD_OUT = 1;
    /**
     * Five cycles of 240 ticks give one gold per 1,200 ticks, or one gold per 40 plates run
     * through.
     */
    public static final int REFINING_GOLD_EVERY = 5;
    public static final int REFINING_TICKS = 20 * 12;

    // ---------------------------------------------------------------------- //
    // Pelletiser - 2x2x2, 5 kFE/t.

    public static final int PELLETISER_WIDTH = 2;
    public static final int PELLETISER_DEPTH = 2;
    public static final int PELLETISER_HEIGHT = 2;

    /**
     * At 5 kFE/t a 100-tick batch costs 500,000 FE, 125,000 FE per pellet.
     */
    public static final long PELLETISER_DRAW = 5_000L;

    public static final int PELLETISER_IN_SLOTS = 3;
    public static final int PELLETISER_OUT_SLOTS = 1;

    /**
     * A batch takes five items of three kinds, matching the three input slots in number.
     */
    public static final int PELLETISER_TITANIUM_IN = 2;
    public static final int PELLETISER_IRON_IN = 2;
    public static final int PELLETISER_ARGON_IN = 1;
    /** Four pellets per batch. */
    public static final int PELLETISER_PELLET_OUT = 4;
    /**
     * 100 ticks per 4 pellets; a syngas reactor uses 1 pellet per 200-tick cycle, so one batch
     * covers four reactor cycles, 800 ticks.
     */
    public static final int PELLETISER_TICKS = 20 * 5;

    /**
     * A private constructor on a final class leaves only the static members usable; no instance
     * can be made from outside.
     */
    private Tier3Numbers() {}

    // ====================================================================== //
    // Tier 3 B3 tunables.

    // ---------------------------------------------------------------------- //
    // Smelting Furnace - 4x4x5, 40 kFE/t. dust + oxygen + catalyst -> 2 ingots.

    public static final int SMELTING_FURNACE_WIDTH = 4;
    /**
     * 4 by 4 by 5 is the largest footprint in this batch.
     */
    public static final int SMELTING_FURNACE_DEPTH = 4;
    public static final int SMELTING_FURNACE_HEIGHT = 5;

    /**
     * At 40 kFE/t a 160-tick smelt costs 6,400,000 FE, 3,200,000 FE per ingot.
     */
    public static final long SMELTING_FURNACE_DRAW = 40_000L;
    public static final int SMELTING_FURNACE_REQUIRES = 4;

    public static final int SMELTING_FURNACE_IN_SLOTS = 3;
    public static final int SMELTING_FURNACE_OUT_SLOTS = 2;
    public static final int SMELTING_FURNACE_FUEL_SLOTS = 1;

    public static final int SMELT_DUST_IN = 1;
    public static final int SMELT_OXYGEN_IN = 1;
    public static final int SMELT_CATALYST_IN = 1;
    /**
     * Each smelt turns one dust, one oxygen and one catalyst into 2 ingots, so ingots come out at
     * twice the dust count.
     */
    public static final int SMELT_INGOT_OUT = 2;
    public static final int SMELT_TICKS = 20 * 8;

    /**
     * X evaluates to 8.0; Z below is 2.0.
     */
    public static final double SMELTING_FURNACE_VENT_X = 4 * 2.0;
    /**
     * The height is given as a fraction times 50, so 1.54 * 50 = 77.0; the first batch uses
     * times 100.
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

    /**
     * A 320-tick powder batch costs 11,200,000 FE, 1,400,000 FE per ingot; a 240-tick carbide
     * batch costs 8,400,000 FE.
     */
    public static final long SINTERING_FURNACE_DRAW = 35_000L;
    public static final int SINTERING_FURNACE_REQUIRES = 1;

    public static final int SINTERING_FURNACE_IN_SLOTS = 3;
    public static final int SINTERING_FURNACE_OUT_SLOTS = 2;

    // Powder + argon -> ingots, 16s.
    public static final int SINTER_POWDER_IN = 8;
    /**
     * One argon covers 8 powder for 8 ingots, one ingot per powder.
     */
    public static final int SINTER_ARGON_IN = 1;
    public static final int SINTER_INGOT_OUT = 8;
    public static final int SINTER_TICKS = 20 * 16;

    // Carbide powder + graphene + argon -> 1 carbide, 12s.
    public static final int SINTER_CARBIDE_POWDER_IN = 4;
    /**
     * Sintering takes 4 powder per carbide, against the forge's 3 powder for 2 plates and 2 powder
     * for 2 billets.
     */
    public static final int SINTER_CARBIDE_GRAPHENE_IN = 1;
    public static final int SINTER_CARBIDE_ARGON_IN = 1;
    public static final int SINTER_CARBIDE_OUT = 1;
    public static final int SINTER_CARBIDE_TICKS = 20 * 12;

    // ---------------------------------------------------------------------- //
    // Isostatic Press - 3x3x3, 60 kFE/t. billet + argon -> plate.

    public static final int ISOSTATIC_PRESS_WIDTH = 3;
    public static final int ISOSTATIC_PRESS_DEPTH = 3;
    public static final int ISOSTATIC_PRESS_HEIGHT = 3;

    /**
     * At 60 kFE/t a 400-tick cycle costs 24,000,000 FE for one plate.
     */
    public static final long ISOSTATIC_PRESS_DRAW = 60_000L;

    public static final int ISOSTATIC_PRESS_IN_SLOTS = 2;
    public static final int ISOSTATIC_PRESS_OUT_SLOTS = 1;

    public static final int ISOSTATIC_BILLET_IN = 1;
    public static final int ISOSTATIC_ARGON_IN = 1;
    public static final int ISOSTATIC_PLATE_OUT = 1;
    /**
     * 20 * 20 = 400 ticks, the longest single cycle in this batch.
     */
    public static final int ISOSTATIC_TICKS = 20 * 20;

    /**
     * Evaluates to X = -16.0, Y about 45 and Z = 14.0.
     */
    public static final double ISOSTATIC_PRESS_VENT_X = -8 * 2.0;
    public static final double ISOSTATIC_PRESS_VENT_Y = 0.90 * 50;
    public static final double ISOSTATIC_PRESS_VENT_Z = 7 * 2.0;
    public static final float ISOSTATIC_PRESS_VENT_RATE = 0.08f;
    public static final float ISOSTATIC_PRESS_VENT_RISE = 0.05f;

    // ---------------------------------------------------------------------- //
    // Calciner - 5x2x2, 12 kFE/t. clay + bone meal + fuel -> bricks + salt.

    public static final int CALCINER_WIDTH = 5;
    public static final int CALCINER_DEPTH = 2;
    public static final int CALCINER_HEIGHT = 2;

    /**
     * A 200-tick cycle at 12 kFE/t costs 2,400,000 FE, on top of the one fuel item each cycle
     * lists.
     */
    public static final long CALCINER_DRAW = 12_000L;
    public static final int CALCINER_IN_SLOTS = 2;
    public static final int CALCINER_OUT_SLOTS = 2;

    /** Clay -> bricks. */
    public static final int CALCINE_CLAY_IN = 4;
    /** Bone meal -> salt. */
    public static final int CALCINE_BONE_MEAL_IN = 8;
    public static final int CALCINE_FUEL_IN = 1;
    /**
     * Clay turns into bricks one for one, 4 for 4, while 8 bone meal give 4 salt, two to one.
     */
    public static final int CALCINE_BRICK_OUT = 4;
    public static final int CALCINE_SALT_OUT = 4;
    public static final int CALCINE_TICKS = 20 * 10;

    /**
     * -17 * 2.0 = -34.0, the farthest vent X from zero in the class; Y is written directly as
     * 29.0.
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

    /**
     * A 120-tick cycle costs 720,000 FE per coil.
     */
    public static final long COIL_WINDER_DRAW = 6_000L;
    public static final int COIL_WINDER_IN_SLOTS = 3;
    public static final int COIL_WINDER_OUT_SLOTS = 1;

    /**
     * Plates are the bulk of each coil, 4 of its 6 input items.
     */
    public static final int WIND_PLATE_IN = 4;
    public static final int WIND_INGOT_IN = 1;
    public static final int WIND_POWDER_IN = 1;
    public static final int WIND_COIL_OUT = 1;
    public static final int WIND_TICKS = 20 * 6;

    // ====================================================================== //
    // Tier 3, batch four: sizes, draws, recipes and vents of the oil chain and the drone station.

    // --- Fractionating tower ---

    public static final int FRACTIONATING_TOWER_WIDTH = 3;

    public static final int FRACTIONATING_TOWER_DEPTH = 3;

    public static final int FRACTIONATING_TOWER_HEIGHT = 8;

    /**
     * A 160-tick cycle at 25 kFE/t costs 4,000,000 FE per crude.
     */
    public static final long FRACTIONATING_TOWER_DRAW = 25_000L;

    public static final int FRACTIONATING_TOWER_IN_SLOTS = 1;

    public static final int FRACTIONATING_TOWER_OUT_SLOTS = 3;

    /**
     * One crude yields one each of gasoline, kerosene and lubricant, three outputs for the three
     * output slots.
     */
    public static final int TOWER_CRUDE_IN = 1;

    public static final int TOWER_GASOLINE_OUT = 1;

    public static final int TOWER_KEROSENE_OUT = 1;

    public static final int TOWER_LUBRICANT_OUT = 1;

    /** Eight seconds. */
    public static final int TOWER_TICKS = 160;

    /**
     * Batch four writes vent values as plain numbers; Y = 125 is the highest vent in this batch.
     */
    public static final double FRACTIONATING_TOWER_VENT_X = 0;

    public static final double FRACTIONATING_TOWER_VENT_Y = 125;

    public static final double FRACTIONATING_TOWER_VENT_Z = 0;

    public static final float FRACTIONATING_TOWER_VENT_RATE = 0.20f;

    public static final float FRACTIONATING_TOWER_VENT_RISE = 0.06f;

    // --- Gasifier ---

    public static final int GASIFIER_WIDTH = 3;

    public static final int GASIFIER_DEPTH = 3;

    public static final int GASIFIER_HEIGHT = 4;

    /**
     * 100_000L is the largest DRAW in the class; a 120-tick cycle costs 12,000,000 FE for one
     * syngas.
     */
    public static final long GASIFIER_DRAW = 100_000L;

    public static final int GASIFIER_REQUIRES = 4;

    public static final int GASIFIER_IN_SLOTS = 3;

    public static final int GASIFIER_OUT_SLOTS = 2;

    /**
     * 16 waste give 1 syngas and 2 slag. Feeding one reactor cycle's 4 syngas takes 64 waste and 4
     * * 120 = 480 ticks, so about 2.4 gasifiers keep one 200-tick reactor busy.
     */
    public static final int GASIFIER_WASTE_IN = 16;

    public static final int GASIFIER_SYNGAS_OUT = 1;

    public static final int GASIFIER_SLAG_OUT = 2;

    /** Six seconds. */
    public static final int GASIFIER_TICKS = 120;

    public static final double GASIFIER_VENT_X = 16;

    public static final double GASIFIER_VENT_Y = 61;

    public static final double GASIFIER_VENT_Z = 16;

    public static final float GASIFIER_VENT_RATE = 0.22f;

    public static final float GASIFIER_VENT_RISE = 0.06f;

    // --- Syngas synthesis reactor ---

    public static final int SYNGAS_REACTOR_WIDTH = 3;

    public static final int SYNGAS_REACTOR_DEPTH = 3;

    public static final int SYNGAS_REACTOR_HEIGHT = 3;

    /**
     * 10 kFE/t over a 200-tick cycle is 2,000,000 FE.
     */
    public static final long SYNGAS_REACTOR_DRAW = 10_000L;

    public static final int SYNGAS_REACTOR_IN_SLOTS = 2;

    public static final int SYNGAS_REACTOR_OUT_SLOTS = 1;

    /**
     * By the FUEL values, 4 syngas are worth 4 * 30,000,000 = 120,000,000, and the 2 kerosene they
     * become are worth 2 * 60,000,000, the same total.
     */
    public static final int REACTOR_SYNGAS_IN = 4;

    public static final int REACTOR_PELLET_IN = 1;

    public static final int REACTOR_KEROSENE_OUT = 2;

    /** Ten seconds. */
    public static final int REACTOR_TICKS = 200;

    public static final double SYNGAS_REACTOR_VENT_X = -16;

    public static final double SYNGAS_REACTOR_VENT_Y = 45;

    public static final double SYNGAS_REACTOR_VENT_Z = 16;

    public static final float SYNGAS_REACTOR_VENT_RATE = 0.12f;

    public static final float SYNGAS_REACTOR_VENT_RISE = 0.04f;

    // --- Gas turbine ---

    public static final int GAS_TURBINE_WIDTH = 2;

    public static final int GAS_TURBINE_DEPTH = 4;

    public static final int GAS_TURBINE_HEIGHT = 2;

    /**
     * The FUEL values below are 240, 180 and 120 times this rating for kerosene, gasoline and
     * syngas.
     */
    public static final long GAS_TURBINE_RATED = 250_000L;

    public static final long GAS_TURBINE_NOMINAL_DRAW = 1L;

    public static final int GAS_TURBINE_FUEL_SLOTS = 3;

    /**
     * Fuel values of 60M, 45M and 30M stand in the ratio 4 : 3 : 2.
     */
    public static final long FUEL_KEROSENE = 60_000_000L;

    public static final long FUEL_GASOLINE = 45_000_000L;

    public static final long FUEL_SYNGAS = 30_000_000L;

    /**
     * Plain values: X = 8, Y = 30, Z = 18.
     */
    public static final double GAS_TURBINE_VENT_X = 8;

    public static final double GAS_TURBINE_VENT_Y = 30;

    public static final double GAS_TURBINE_VENT_Z = 18;

    public static final float GAS_TURBINE_VENT_RATE = 0.25f;

    public static final float GAS_TURBINE_VENT_RISE = 0.07f;

    // --- Combined-cycle turbine ---

    public static final int COMBINED_CYCLE_WIDTH = 3;

    /**
     * Height is declared before depth in this block, unlike the others; the footprint is 3 wide, 6
     * high and 3 deep.
     */
    public static final int COMBINED_CYCLE_HEIGHT = 6;

    public static final int COMBINED_CYCLE_DEPTH = 3;

    /**
     * 5,000,000 is twenty times GAS_TURBINE_RATED; kerosene's 60,000,000 is 12 times this rating.
     */
    public static final long COMBINED_CYCLE_RATED = 5_000_000L;

    public static final long COMBINED_CYCLE_NOMINAL_DRAW = 1L;

    /**
     * Six fuel slots, twice the gas turbine's three.
     */
    public static final int COMBINED_CYCLE_FUEL_SLOTS = 6;

    public static final int COMBINED_CYCLE_ELECTRIC_PER_FUEL = 2;

    public static final double COMBINED_CYCLE_VENT_X = 0;

    public static final double COMBINED_CYCLE_VENT_Y = 93;

    public static final double COMBINED_CYCLE_VENT_Z = 15;

    public static final float COMBINED_CYCLE_VENT_RATE = 0.30f;

    public static final float COMBINED_CYCLE_VENT_RISE = 0.08f;

    // --- Drone station ---

    public static final int DRONE_STATION_WIDTH = 2;

    public static final int DRONE_STATION_DEPTH = 2;

    public static final int DRONE_STATION_HEIGHT = 2;

    /**
     * At 2 kFE/t, the same draw as the vacuum pump, one 100-tick scan spends 200,000 FE.
     */
    public static final long DRONE_STATION_DRAW = 2_000L;

    /** Five seconds per scan. */
    public static final int DRONE_STATION_SCAN_TICKS = 100;

    // ====================================================================== //
    // Tier 3 B5 tunables: the precision and clean rooms.

    // ---------------------------------------------------------------------- //
    // Crystal Furnace - 2x2x4, 18 kFE/t. quartz + argon -> 4 silicon wafers.

    public static final int CRYSTAL_FURNACE_WIDTH = 2;
    public static final int CRYSTAL_FURNACE_DEPTH = 2;
    public static final int CRYSTAL_FURNACE_HEIGHT = 4;

    /**
     * A 400-tick batch at 18 kFE/t costs 7,200,000 FE, 1,800,000 FE per wafer.
     */
    public static final long CRYSTAL_FURNACE_DRAW = 18_000L;
    public static final int CRYSTAL_FURNACE_REQUIRES = 1;
    public static final int CRYSTAL_FURNACE_IN_SLOTS = 2;
    public static final int CRYSTAL_FURNACE_OUT_SLOTS = 1;

    /** The grow chain: 8 quartz + 1 argon => 4 wafers, 20s. */
    public static final int SILICON_QUARTZ_IN = 8;
    public static final int SILICON_ARGON_IN = 1;
    public static final int SILICON_WAFER_OUT = 4;
    public static final int SILICON_TICKS = 20 * 20;

    /**
     * Evaluates to X = 18.0, Y about 61 and Z = 2.0.
     */
    public static final double CRYSTAL_FURNACE_VENT_X = 9 * 2.0;
    public static final double CRYSTAL_FURNACE_VENT_Y = 1.22 * 50;
    public static final double CRYSTAL_FURNACE_VENT_Z = 1 * 2.0;
    public static final float CRYSTAL_FURNACE_VENT_RATE = 0.10f;
    public static final float CRYSTAL_FURNACE_VENT_RISE = 0.05f;

    // ---------------------------------------------------------------------- //
    // Laser Bed - 2x4x2, 8 kFE/t. gold/graphene/wafer -> circuit boards.

    public static final int LASER_BED_WIDTH = 2;
    public static final int LASER_BED_DEPTH = 4;
    public static final int LASER_BED_HEIGHT = 2;

    /**
     * A 100-tick cycle costs 800,000 FE, 400,000 FE per board.
     */
    public static final long LASER_BED_DRAW = 8_000L;
    public static final int LASER_BED_REQUIRES = 12;
    public static final int LASER_BED_IN_SLOTS = 3;
    public static final int LASER_BED_OUT_SLOTS = 1;

    /**
     * One wafer, one graphene and one gold give 2 boards, so a crystal furnace batch of 4 wafers
     * feeds four of these cycles.
     */
    public static final int ABLATE_WAFER_IN = 1;
    public static final int ABLATE_GRAPHENE_IN = 1;
    public static final int ABLATE_GOLD_IN = 1;
    public static final int ABLATE_BOARD_OUT = 2;
    public static final int ABLATE_TICKS = 20 * 5;

    /**
     * Evaluates to X = 8.0, Y about 30 and Z = 20.0.
     */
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

    /**
     * A 240-tick cycle at 15 kFE/t costs 3,600,000 FE per chip.
     */
    public static final long ION_IMPLANTER_DRAW = 15_000L;
    public static final int ION_IMPLANTER_REQUIRES = 9;
    public static final int ION_IMPLANTER_IN_SLOTS = 3;
    public static final int ION_IMPLANTER_OUT_SLOTS = 1;

    /**
     * One board per chip, so one laser bed cycle's 2 boards feed two implanter cycles, 480 ticks,
     * against the bed's 100.
     */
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

    /**
     * A 120-tick cycle costs 480,000 FE per module.
     */
    public static final long MANIPULATOR_DRAW = 4_000L;
    /**
     * Qualified as Tier3Numbers.CLEANROOM_PROVIDES because that field is declared further down,
     * where a plain forward name in this initializer would not compile. As a constant it evaluates
     * to 8, not the default 0.
     */
    public static final int MANIPULATOR_REQUIRES = Tier3Numbers.CLEANROOM_PROVIDES;
    public static final int MANIPULATOR_IN_SLOTS = 3;
    public static final int MANIPULATOR_OUT_SLOTS = 1;

    /**
     * 2 boards, 2 plates and 1 coil per module; the 2 boards match one laser bed cycle's output.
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
     * The largest PROVIDES in the class, taken directly by MANIPULATOR_REQUIRES.
     */
    public static final int CLEANROOM_PROVIDES = 8;

    // ====================================================================== //
    // Tier 3 B7 machine tunables.

    // Carbide Forge - 3x3x3, 90 kFE/t.
    public static final int CARBIDE_FORGE_WIDTH = 3;
    public static final int CARBIDE_FORGE_DEPTH = 3;
    public static final int CARBIDE_FORGE_HEIGHT = 3;
    /**
     * At 90 kFE/t the dust plate cycle costs 27,000,000 FE, the ingot plate cycle 32,400,000 FE
     * and the billet cycle 18,000,000 FE.
     */
    public static final long CARBIDE_FORGE_DRAW = 90_000L;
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
}
