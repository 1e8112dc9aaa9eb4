package com.ralvivio.v1.industry.heavy.tier3;

import com.ralvivio.v1.common.registry.OukaSounds;
import com.ralvivio.v1.industry.heavy.ProcessSpec;
import com.ralvivio.v1.industry.machine.PartLayout;

/** Tier 3 B4 heavy-machine specs. */
public final class Tier3B4Specs {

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

    /**
     * Holds the B4 specs as shared constants, so no instance is ever made.
     */
    private Tier3B4Specs() {}
}
