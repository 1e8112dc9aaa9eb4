package com.ralvivio.v1.industry.skyport;

public final class SkyportTuning {

    private SkyportTuning() {
    }

    /** Footprint edge, in blocks. */
    public static final int FOOTPRINT = 5;
    public static final int HEIGHT = 1;

    public static final int BAYS = 3;
    /** Stacks one bay loads for a single flight. */
    public static final int BAY_CARGO_STACKS = 9;

    /**
     * Must stay 27 to match the 3x9 storage grid in the menu.
     */
    public static final int STORAGE_SLOTS = 27;
    /**
     * One card slot per bay, and the menu lays out exactly three.
     */
    public static final int CARD_SLOTS = 3;

    /** Cruise speed handed to the drone at launch. */
    public static final double CRUISE_SPEED = 24.0;

    /** Ticks a bay may wait for its crate to fill before flying half-empty, 1 second. */
    public static final int GATHER_TICKS = 20;

    /** Ticks a bay must be home before its crate shows. */
    public static final int LOAD_TICKS = 10;

    /** Energy one bay must store before each flight. */
    public static final long DRAW = 12000L;

    /** The pad top above the base, in pixel. */
    public static final double PAD_TOP = 3.0;
    /**
     * Pixels per block. PAD_TOP / PX gives 3/16 of a block above the base.
     */
    public static final double PX = 16.0;

    /**
     * The bay landings in the port's own frame, walking forward and right of the facing.
     */
    public static final double BAY_FORWARD_0 = 1.5;
    public static final double BAY_RIGHT_0 = 0.0;
    /**
     * The two rear bays sit mirrored left and right of the centre line.
     */
    public static final double BAY_FORWARD_1 = -0.75;
    public static final double BAY_RIGHT_1 = 1.3;
    public static final double BAY_FORWARD_2 = -0.75;
    public static final double BAY_RIGHT_2 = -1.3;
}
