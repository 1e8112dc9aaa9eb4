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
     * Holds only static spec constants, so it is never instantiated.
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
}
