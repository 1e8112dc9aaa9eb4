package com.ralvivio.v1.industry.heavy.tier3;

import com.ralvivio.v1.common.registry.OukaSounds;
import com.ralvivio.v1.industry.heavy.ProcessSpec;
import com.ralvivio.v1.industry.machine.PartLayout;

/**
 * Further Tier-3 processor specs; none of these declares a utility.
 */
public final class Tier3SpecsB3 {

    /**
     * Holds only static spec constants, so it is never instantiated.
     */
    private Tier3SpecsB3() {}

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
}
