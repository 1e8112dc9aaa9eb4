/*
 * Builds each Tier-3 heavy machine's ProcessSpec once, as a static constant. Each constant starts
 * from either provider(name, layout, long, Utility) or processor(name, layout, long), is refined
 * by optional calls such as requires, slots, water, waterPerCycle, fuel, cues and vent, and ends
 * with build(). Block and block-entity classes read these shared constants, for example taking the
 * layout to size their part property. Sounds are passed to Cues as suppliers, so each OukaSounds
 * field is read only when a cue supplier is called, not while this class initialises.
 */
package com.ralvivio.v1.industry.heavy.tier3;

import com.ralvivio.v1.common.registry.OukaSounds;
import com.ralvivio.v1.industry.heavy.ProcessSpec;
import com.ralvivio.v1.industry.heavy.Utility;
import com.ralvivio.v1.industry.machine.PartLayout;

/**
 * Tier-3 heavy-industry machine specs. Providers declare the {@link Utility}
 * they supply; processors declare their part requirement and slot counts.
 */
public final class Tier3Specs {

    /**
     * Private and empty so the class is never instantiated; the constants are built in declaration
     * order when the class is first used.
     */
    private Tier3Specs() {}

    /** Vacuum pump; provides {@link Utility#VACUUM}. */
    public static final ProcessSpec VACUUM_PUMP =
            ProcessSpec.provider("vacuum_pump", PartLayout.centred(1, 1, 2), 2_000L, Utility.VACUUM)
                    .cues(new ProcessSpec.Cues(() -> OukaSounds.VACUUM_PUMP_HUM, 40, null, null,
                            () -> OukaSounds.VACUUM_PUMP_RELIEF))
                    .vent(new ProcessSpec.Vent(4.0, 30, -3.0, 0.03f, 0.04f))
                    .build();

    /** Gas compressor; provides {@link Utility#AIR}. */
    public static final ProcessSpec GAS_COMPRESSOR =
            ProcessSpec.provider("gas_compressor", PartLayout.centred(2, 2, 2), 6_000L, Utility.AIR)
                    .cues(new ProcessSpec.Cues(() -> OukaSounds.GAS_COMPRESSOR_WHINE, 40, null, null,
                            () -> OukaSounds.GAS_COMPRESSOR_BLOW_OFF))
                    .vent(new ProcessSpec.Vent(18.0, 31, -14.0, 0.08f, 0.07f))
                    .build();

    /** Coolant circulation pump; provides {@link Utility#COOLANT} and draws water. */
    public static final ProcessSpec COOLANT_PUMP =
            ProcessSpec.provider("coolant_circulation_pump", PartLayout.centred(1, 2, 2), 3_000L,
                            Utility.COOLANT).water(20L)
                    .cues(new ProcessSpec.Cues(() -> OukaSounds.COOLANT_PUMP_HUM, 40,
                            () -> OukaSounds.COOLANT_PUMP_GURGLE, null, null))
                    .build();

    /** Supersonic jet mill. */
    public static final ProcessSpec JET_MILL =
            ProcessSpec.processor("supersonic_jet_mill", PartLayout.centred(2, 2, 3), 12_000L)
                    .requires(2).slots(3, 3)
                    .cues(new ProcessSpec.Cues(() -> OukaSounds.JET_MILL_WHISTLE, 40, null,
                            () -> OukaSounds.JET_MILL_POP, () -> OukaSounds.HEAVY_STALL))
                    .vent(new ProcessSpec.Vent(16.0, 46, -14.0, 0.15f, 0.05f))
                    .build();

    /** Cryogenic oxygen extractor. */
    public static final ProcessSpec CRYO_EXTRACTOR =
            ProcessSpec.processor("cryo_oxygen_extractor", PartLayout.centred(2, 3, 2), 15_000L)
                    .requires(2).slots(0, 2)
                    .cues(new ProcessSpec.Cues(() -> OukaSounds.CRYO_EXTRACTOR_RUMBLE, 40, null,
                            () -> OukaSounds.CRYO_EXTRACTOR_HISS, () -> OukaSounds.HEAVY_STALL))
                    .vent(new ProcessSpec.Vent(8.0, 31, 0.0, 0.35f, 0.02f))
                    .build();

    /** Gas-centrifuge tower. */
    public static final ProcessSpec GAS_CENTRIFUGE =
            ProcessSpec.processor("gas_centrifuge_tower", PartLayout.centred(3, 3, 12), 30_000L)
                    .requires(1).slots(2, 3)
                    .cues(new ProcessSpec.Cues(() -> OukaSounds.GAS_CENTRIFUGE_WHINE, 40, null,
                            () -> OukaSounds.GAS_CENTRIFUGE_VENT, () -> OukaSounds.HEAVY_STALL))
                    .vent(new ProcessSpec.Vent(0.0, 190, 0.0, 0.25f, 0.06f))
                    .build();

    /** Heavy-water electrolyser; draws water each cycle. */
    public static final ProcessSpec ELECTROLYSER =
            ProcessSpec.processor("heavy_water_electrolyser", PartLayout.centred(2, 2, 3), 50_000L)
                    .slots(0, 1).waterPerCycle(4_000L)
                    .cues(new ProcessSpec.Cues(() -> OukaSounds.ELECTROLYSER_BUZZ, 40, null,
                            () -> OukaSounds.ELECTROLYSER_GLUG, () -> OukaSounds.HEAVY_STALL))
                    .vent(new ProcessSpec.Vent(8.0, 46, -8.0, 0.10f, 0.04f))
                    .build();

    /** Pyrolytic carbon press. */
    public static final ProcessSpec CARBON_PRESS =
            ProcessSpec.processor("pyrolytic_carbon_press", PartLayout.centred(3, 3, 3), 20_000L)
                    .slots(3, 2)
                    .cues(new ProcessSpec.Cues(() -> OukaSounds.CARBON_PRESS_PUMP, 40, null,
                            () -> OukaSounds.CARBON_PRESS_RELEASE, () -> OukaSounds.HEAVY_STALL))
                    .vent(new ProcessSpec.Vent(16.0, 46, 16.0, 0.12f, 0.05f))
                    .build();

    /** Electrolytic refining cell; draws water each cycle. */
    public static final ProcessSpec REFINING_CELL =
            ProcessSpec.processor("electrolytic_refining_cell", PartLayout.centred(3, 2, 2), 40_000L)
                    .slots(1, 2).waterPerCycle(500L)
                    .cues(new ProcessSpec.Cues(() -> OukaSounds.REFINING_CELL_SIZZLE, 40, null,
                            () -> OukaSounds.REFINING_CELL_PLATE, () -> OukaSounds.HEAVY_STALL))
                    .build();

    /** Catalyst pelletiser. */
    public static final ProcessSpec PELLETISER =
            ProcessSpec.processor("catalyst_pelletiser", PartLayout.centred(2, 2, 2), 5_000L)
                    .slots(3, 1)
                    .cues(new ProcessSpec.Cues(() -> OukaSounds.PELLETISER_TUMBLE, 40, null,
                            () -> OukaSounds.PELLETISER_CHUTE, () -> OukaSounds.HEAVY_STALL))
                    .build();

    // ====================================================================== //
    // Further Tier-3 processor specs (B3); none of these declares a utility.

    /** Catalytic smelting furnace; burns fuel. */
    public static final ProcessSpec SMELTING_FURNACE =
            ProcessSpec.processor("catalytic_smelting_furnace", PartLayout.centred(4, 4, 5), 40_000L)
                    .requires(4).slots(3, 2).fuel(1)
                    .cues(new ProcessSpec.Cues(() -> OukaSounds.SMELTING_FURNACE_ROAR, 40, null,
                            () -> OukaSounds.SMELTING_FURNACE_POUR, () -> OukaSounds.HEAVY_STALL))
                    .vent(new ProcessSpec.Vent(8.0, 77, 2.0, 0.22f, 0.07f))
                    .build();

    /** Vacuum sintering furnace. */
    public static final ProcessSpec SINTERING_FURNACE =
            ProcessSpec.processor("vacuum_sintering_furnace", PartLayout.centred(3, 3, 3), 35_000L)
                    .requires(1).slots(3, 2)
                    .cues(new ProcessSpec.Cues(() -> OukaSounds.SINTERING_FURNACE_HUM, 40, null,
                            () -> OukaSounds.SINTERING_FURNACE_DOOR, () -> OukaSounds.HEAVY_STALL))
                    .build();

    /** Hot isostatic press. */
    public static final ProcessSpec ISOSTATIC_PRESS =
            ProcessSpec.processor("hot_isostatic_press", PartLayout.centred(3, 3, 3), 60_000L)
                    .slots(2, 1)
                    .cues(new ProcessSpec.Cues(() -> OukaSounds.ISOSTATIC_PRESS_PULSE, 40, null,
                            () -> OukaSounds.ISOSTATIC_PRESS_RELEASE, () -> OukaSounds.HEAVY_STALL))
                    .vent(new ProcessSpec.Vent(-16.0, 45, 14.0, 0.08f, 0.05f))
                    .build();

    /** Rotary calciner. */
    public static final ProcessSpec CALCINER =
            ProcessSpec.processor("rotary_calciner", PartLayout.centred(5, 2, 2), 12_000L)
                    .slots(2, 2)
                    .cues(new ProcessSpec.Cues(() -> OukaSounds.CALCINER_ROLL, 40, null,
                            () -> OukaSounds.CALCINER_DISCHARGE, () -> OukaSounds.HEAVY_STALL))
                    .vent(new ProcessSpec.Vent(-34.0, 29, -8.0, 0.18f, 0.05f))
                    .build();

    /** Superconducting coil winder. */
    public static final ProcessSpec COIL_WINDER =
            ProcessSpec.processor("superconducting_coil_winder", PartLayout.centred(3, 2, 2), 6_000L)
                    .slots(3, 1)
                    .cues(new ProcessSpec.Cues(() -> OukaSounds.COIL_WINDER_WHIRR, 40, null,
                            () -> OukaSounds.COIL_WINDER_DING, () -> OukaSounds.HEAVY_STALL))
                    .build();

    // ====================================================================== //
    // Tier 3 B4 heavy-machine specs.

    /** Fractionating Tower - 3x3x8, 25 kFE/t. */
    public static final ProcessSpec FRACTIONATING_TOWER = ProcessSpec.processor(
                    "superconducting_fractionating_tower", PartLayout.centred(3, 3, 8),
                    25_000L)
            .slots(1, 3)
            .cues(new ProcessSpec.Cues(() -> OukaSounds.FRACTIONATING_TOWER_HUM, Tier3Numbers.HUM_EVERY,
                    null, () -> OukaSounds.FRACTIONATING_TOWER_DRAW,
                    () -> OukaSounds.HEAVY_STALL))
            .vent(new ProcessSpec.Vent(0.0, 1.25 * 100, 0.0, 0.2f, 0.06f))
            .build();

    /** Plasma Arc Gasifier - 3x3x4, 100 kFE/t. */
    public static final ProcessSpec GASIFIER = ProcessSpec.processor(
                    "plasma_arc_gasifier", PartLayout.centred(3, 3, 4),
                    100_000L)
            .requires(4)
            .slots(3, 2)
            .cues(new ProcessSpec.Cues(() -> OukaSounds.GASIFIER_CRACKLE, Tier3Numbers.HUM_EVERY,
                    null, () -> OukaSounds.GASIFIER_FLARE,
                    () -> OukaSounds.HEAVY_STALL))
            .vent(new ProcessSpec.Vent(8.0 * 2, 0.61 * 100, 8.0 * 2, 0.22f, 0.06f))
            .build();

    /** Syngas Synthesis Reactor - 3x3x3, 10 kFE/t. */
    public static final ProcessSpec SYNGAS_REACTOR = ProcessSpec.processor(
                    "syngas_synthesis_reactor", PartLayout.centred(3, 3, 3),
                    10_000L)
            .slots(2, 1)
            .cues(new ProcessSpec.Cues(() -> OukaSounds.SYNGAS_REACTOR_HUM, Tier3Numbers.HUM_EVERY,
                    null, () -> OukaSounds.SYNGAS_REACTOR_VALVE,
                    () -> OukaSounds.HEAVY_STALL))
            .vent(new ProcessSpec.Vent(-8.0 * 2, 0.45 * 100, 8.0 * 2, 0.12f, 0.04f))
            .build();

    /** Gas Turbine Generator - 2x4x2. */
    public static final ProcessSpec GAS_TURBINE = ProcessSpec.processor(
                    "gas_turbine_generator", PartLayout.centred(2, 4, 2),
                    1L)
            .slots(3, 0)
            .cues(new ProcessSpec.Cues(() -> OukaSounds.GAS_TURBINE_WHINE, Tier3Numbers.HUM_EVERY,
                    () -> OukaSounds.GAS_TURBINE_IGNITE, null,
                    () -> OukaSounds.GAS_TURBINE_SPOOL_DOWN))
            .vent(new ProcessSpec.Vent(4.0 * 2, 0.30 * 100, 9.0 * 2, 0.25f, 0.07f))
            .build();

    /** Combined Cycle Turbine - 3x3x6. */
    public static final ProcessSpec COMBINED_CYCLE_TURBINE = ProcessSpec.processor(
                    "combined_cycle_turbine", PartLayout.centred(3, 3, 6),
                    1L)
            .slots(6, 0)
            .cues(new ProcessSpec.Cues(() -> OukaSounds.GAS_TURBINE_WHINE, Tier3Numbers.HUM_EVERY,
                    () -> OukaSounds.GAS_TURBINE_IGNITE, null,
                    () -> OukaSounds.GAS_TURBINE_SPOOL_DOWN))
            .vent(new ProcessSpec.Vent(0.0, 0.93 * 100, 7.5 * 2, 0.3f, 0.08f))
            .build();

    /** Pipe Inspection Drone Station - 2x2x2, 2 kFE/t. */
    public static final ProcessSpec DRONE_STATION = ProcessSpec.processor(
                    "pipe_inspection_drone_station", PartLayout.centred(2, 2, 2),
                    2_000L)
            .cues(new ProcessSpec.Cues(() -> OukaSounds.DRONE_STATION_ROTOR, Tier3Numbers.HUM_EVERY,
                    null, () -> OukaSounds.DRONE_STATION_CHIME,
                    () -> OukaSounds.HEAVY_STALL))
            .build();

    // ====================================================================== //
    // Tier-3 precision-fabrication machine specs (B5).

    /** Crystal pulling furnace. */
    public static final ProcessSpec CRYSTAL_FURNACE =
            ProcessSpec.processor("crystal_pulling_furnace", PartLayout.centred(2, 2, 4), 18_000L)
                    .requires(1).slots(2, 1)
                    .cues(new ProcessSpec.Cues(() -> OukaSounds.CRYSTAL_FURNACE_DRONE, 40, null,
                            () -> OukaSounds.CRYSTAL_FURNACE_LIFT, () -> OukaSounds.HEAVY_STALL))
                    .vent(new ProcessSpec.Vent(18.0, 61, 2.0, 0.10f, 0.05f))
                    .build();

    /** Laser ablation bed. */
    public static final ProcessSpec LASER_BED =
            ProcessSpec.processor("laser_ablation_bed", PartLayout.centred(2, 4, 2), 8_000L)
                    .requires(12).slots(3, 1)
                    .cues(new ProcessSpec.Cues(() -> OukaSounds.LASER_BED_BUZZ, 40, null,
                            () -> OukaSounds.LASER_BED_PING, () -> OukaSounds.HEAVY_STALL))
                    .vent(new ProcessSpec.Vent(8.0, 30, 20.0, 0.12f, 0.05f))
                    .build();

    /** High-pressure ion implanter. */
    public static final ProcessSpec ION_IMPLANTER =
            ProcessSpec.processor("high_pressure_ion_implanter", PartLayout.centred(2, 5, 2), 15_000L)
                    .requires(9).slots(3, 1)
                    .cues(new ProcessSpec.Cues(() -> OukaSounds.ION_IMPLANTER_HUM, 40, null,
                            () -> OukaSounds.ION_IMPLANTER_ARC, () -> OukaSounds.HEAVY_STALL))
                    .build();

    /** Auto-calibration manipulator. */
    public static final ProcessSpec MANIPULATOR =
            ProcessSpec.processor("auto_calibration_manipulator", PartLayout.centred(3, 3, 3), 4_000L)
                    .requires(8).slots(3, 1)
                    .cues(new ProcessSpec.Cues(() -> OukaSounds.MANIPULATOR_SERVO, 40, null,
                            () -> OukaSounds.MANIPULATOR_TOUCH, () -> OukaSounds.HEAVY_STALL))
                    .build();

    /** Cleanroom filter unit; provides {@link Utility#CLEAN}. */
    public static final ProcessSpec CLEANROOM =
            ProcessSpec.provider("cleanroom_filter_unit", PartLayout.centred(2, 2, 1), 2_500L, Utility.CLEAN)
                    .cues(new ProcessSpec.Cues(() -> OukaSounds.CLEANROOM_FAN, 40,
                            () -> OukaSounds.CLEANROOM_SPOOL_UP, null, () -> OukaSounds.CLEANROOM_SPOOL_DOWN))
                    .build();

    // ====================================================================== //
    // Carbide forge spec (B7).

    /** Carbide forge. */
    public static final ProcessSpec CARBIDE_FORGE =
            ProcessSpec.processor("carbide_forge", PartLayout.centred(3, 3, 3), 90_000L)
                    .requires(1).slots(2, 1)
                    .cues(new ProcessSpec.Cues(() -> OukaSounds.CARBIDE_FORGE_HUM, 40, null,
                            () -> OukaSounds.CARBIDE_FORGE_DOOR, () -> OukaSounds.HEAVY_STALL))
                    .vent(new ProcessSpec.Vent(17.5, 38, -3.0, 0.22f, 0.07f))
                    .build();
}
