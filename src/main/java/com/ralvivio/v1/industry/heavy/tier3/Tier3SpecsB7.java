package com.ralvivio.v1.industry.heavy.tier3;

import com.ralvivio.v1.common.registry.OukaSounds;
import com.ralvivio.v1.industry.heavy.ProcessSpec;
import com.ralvivio.v1.industry.machine.PartLayout;

/**
 * Carbide forge spec.
 */
public final class Tier3SpecsB7 {

    /**
     * Holds only static spec constants, so it is never instantiated.
     */
    private Tier3SpecsB7() {}

    /** Carbide forge. */
    public static final ProcessSpec CARBIDE_FORGE =
            ProcessSpec.processor("carbide_forge", PartLayout.centred(3, 3, 3), 90_000L)
                    .requires(1).slots(2, 1)
                    .cues(new ProcessSpec.Cues(() -> OukaSounds.CARBIDE_FORGE_HUM, 40, null,
                            () -> OukaSounds.CARBIDE_FORGE_DOOR, () -> OukaSounds.HEAVY_STALL))
                    .vent(new ProcessSpec.Vent(17.5, 38, -3.0, 0.22f, 0.07f))
                    .build();
}
