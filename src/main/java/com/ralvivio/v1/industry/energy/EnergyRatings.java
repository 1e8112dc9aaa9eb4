package com.ralvivio.v1.industry.energy;

/**
 * The energy ecosystem's tunable numbers: storage sizes, transfer rates and
 * machine draws, in joules and joules per tick.
 */
public final class EnergyRatings {

    /**
     * This class holds only constants and is never instantiated.
     */
    private EnergyRatings() {
    }

    /** Ticks per second. */
    public static final int TICKS_PER_SECOND = 20;

    /** One SMES cell's capacity: 400 megajoules. */
    public static final long SMES_CAPACITY = 400_000_000L;

    /** SMES transfer rate per tick: 100 kJ/t. */
    public static final long SMES_RATE = 100_000L;

    /** A crusher's draw: 1500 J/t. */
    public static final long CRUSHER_DRAW = 1500L;

    /** A centrifuge's draw: 2000 J/t. */
    public static final long CENTRIFUGE_DRAW = 2000L;

    /** An assembly line's draw: 2500 J/t. */
    public static final long ASSEMBLY_DRAW = 2500L;

    /** A foundry's draw: 5000 J/t. */
    public static final long FOUNDRY_DRAW = 5000L;

    /** A quarry's draw: 3000 J/t. */
    public static final long QUARRY_DRAW = 3000L;

    /** A bioreactor's draw: 1000 J/t. */
    public static final long BIOREACTOR_DRAW = 1000L;

    /** A timber machine's draw: 1500 J/t. */
    public static final long TIMBER_DRAW = 1500L;

    /** A drone's draw: 1000 J/t. */
    public static final long DRONE_DRAW = 1000L;
}
