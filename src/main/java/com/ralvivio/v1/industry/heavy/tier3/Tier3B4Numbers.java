package com.ralvivio.v1.industry.heavy.tier3;

/** Tier 3, batch four: sizes, draws, recipes and vents of the oil chain and the drone station. */
public final class Tier3B4Numbers {

    private Tier3B4Numbers() {}

    // --- Fractionating tower ---

    public static final int FRACTIONATING_TOWER_WIDTH = 3;

    public static final int FRACTIONATING_TOWER_DEPTH = 3;

    public static final int FRACTIONATING_TOWER_HEIGHT = 8;

    /**
     * Draw is in joules per tick, the same unit as the generator ratings below.
     */
    public static final long FRACTIONATING_TOWER_DRAW = 25_000L;

    /**
     * There is one input slot and three output slots, one for each cut.
     */
    public static final int FRACTIONATING_TOWER_IN_SLOTS = 1;

    public static final int FRACTIONATING_TOWER_OUT_SLOTS = 3;

    /**
     * One crude gives one gasoline, one kerosene and one lubricant in each cycle.
     */
    public static final int TOWER_CRUDE_IN = 1;

    public static final int TOWER_GASOLINE_OUT = 1;

    public static final int TOWER_KEROSENE_OUT = 1;

    public static final int TOWER_LUBRICANT_OUT = 1;

    /** Eight seconds. */
    public static final int TOWER_TICKS = 160;

    /**
     * The vent offsets are used without any scaling. A Y of 125 sits well above the 8-block tower.
     */
    public static final double FRACTIONATING_TOWER_VENT_X = 0;

    public static final double FRACTIONATING_TOWER_VENT_Y = 125;

    public static final double FRACTIONATING_TOWER_VENT_Z = 0;

    /**
     * RATE and RISE are floats, unlike the offsets, which are doubles.
     */
    public static final float FRACTIONATING_TOWER_VENT_RATE = 0.20f;

    public static final float FRACTIONATING_TOWER_VENT_RISE = 0.06f;

    // --- Gasifier ---

    public static final int GASIFIER_WIDTH = 3;

    public static final int GASIFIER_DEPTH = 3;

    public static final int GASIFIER_HEIGHT = 4;

    /**
     * The gasifier draws 100,000 per tick, four times the tower's draw.
     */
    public static final long GASIFIER_DRAW = 100_000L;

    /**
     * GASIFIER_REQUIRES is kept apart from the slot counts.
     */
    public static final int GASIFIER_REQUIRES = 4;

    public static final int GASIFIER_IN_SLOTS = 3;

    public static final int GASIFIER_OUT_SLOTS = 2;

    /**
     * Sixteen waste give one syngas and two slag in each cycle.
     */
    public static final int GASIFIER_WASTE_IN = 16;

    public static final int GASIFIER_SYNGAS_OUT = 1;

    public static final int GASIFIER_SLAG_OUT = 2;

    /** Six seconds. */
    public static final int GASIFIER_TICKS = 120;

    /**
     * A negative X, as in the reactor vent below, places the vent on the opposite side.
     */
    public static final double GASIFIER_VENT_X = 16;

    public static final double GASIFIER_VENT_Y = 61;

    public static final double GASIFIER_VENT_Z = 16;

    public static final float GASIFIER_VENT_RATE = 0.22f;

    public static final float GASIFIER_VENT_RISE = 0.06f;

    // --- Syngas synthesis reactor ---

    public static final int SYNGAS_REACTOR_WIDTH = 3;

    public static final int SYNGAS_REACTOR_DEPTH = 3;

    public static final int SYNGAS_REACTOR_HEIGHT = 3;

    public static final long SYNGAS_REACTOR_DRAW = 10_000L;

    public static final int SYNGAS_REACTOR_IN_SLOTS = 2;

    public static final int SYNGAS_REACTOR_OUT_SLOTS = 1;

    /**
     * Four syngas and one pellet give two kerosene, so each kerosene costs two syngas.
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
     * The rated output is 250,000 per tick. At that rate a 60,000,000 kerosene fuel lasts 240
     * ticks.
     */
    public static final long GAS_TURBINE_RATED = 250_000L;

    /**
     * The generators keep a nominal draw of 1 rather than 0.
     */
    public static final long GAS_TURBINE_NOMINAL_DRAW = 1L;

    public static final int GAS_TURBINE_FUEL_SLOTS = 3;

    /**
     * Fuel values are total energy. Kerosene is worth 60,000,000, gasoline 45,000,000 and syngas
     * 30,000,000.
     */
    public static final long FUEL_KEROSENE = 60_000_000L;

    public static final long FUEL_GASOLINE = 45_000_000L;

    public static final long FUEL_SYNGAS = 30_000_000L;

    public static final double GAS_TURBINE_VENT_X = 8;

    public static final double GAS_TURBINE_VENT_Y = 30;

    public static final double GAS_TURBINE_VENT_Z = 18;

    public static final float GAS_TURBINE_VENT_RATE = 0.25f;

    public static final float GAS_TURBINE_VENT_RISE = 0.07f;

    // --- Combined-cycle turbine ---

    public static final int COMBINED_CYCLE_WIDTH = 3;

    /**
     * Here height is declared before depth, unlike the other machines, though each is still named.
     */
    public static final int COMBINED_CYCLE_HEIGHT = 6;

    public static final int COMBINED_CYCLE_DEPTH = 3;

    /**
     * 5,000,000 per tick is twenty times the gas turbine's rating.
     */
    public static final long COMBINED_CYCLE_RATED = 5_000_000L;

    public static final long COMBINED_CYCLE_NOMINAL_DRAW = 1L;

    public static final int COMBINED_CYCLE_FUEL_SLOTS = 6;

    /**
     * Two units of electric output are counted for each unit of fuel.
     */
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

    public static final long DRONE_STATION_DRAW = 2_000L;

    /** Five seconds per scan. */
    public static final int DRONE_STATION_SCAN_TICKS = 100;
}
