package com.ralvivio.v1.industry.heavy.tier3;

import com.ralvivio.v1.common.registry.OukaSounds;
import com.ralvivio.v1.industry.heavy.ProcessSpec;
import com.ralvivio.v1.industry.heavy.Utility;
import com.ralvivio.v1.industry.machine.PartLayout;

/**
 * Tier-3 precision-fabrication machine specs.
 */
public final class Tier3SpecsB5 {

    /**
     * Holds only static spec constants, so it is never instantiated.
     */
    private Tier3SpecsB5() {}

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
}
