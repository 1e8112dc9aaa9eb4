package com.ralvivio.v1.washitsu.display;

import net.minecraft.core.Direction;

/**
 * A set of display slot poses for a furnishing, grouped into variants. Every variant holds
 * the same number of slots; a host block picks the variant that matches its block state.
 *
 * <p>{@link #yawDegrees} maps a horizontal facing to the yaw used to turn an authored pose
 * toward that facing.
 */
public final class DisplayLayout {

    /** The most slots a layout may hold. */
    public static final int MAX_SLOTS = 4;

    /**
     * Indexed [variant][slot]; of() guarantees at least one variant and that all rows share one
     * length, so slots() may read row 0.
     */
    private final SlotPose[][] poses; // [variant][slot]

    private DisplayLayout(SlotPose[][] poses) {
        this.poses = poses;
    }

    /**
     * Builds a layout from one or more variants. Every variant carries the same number of
     * slots ({@code 1..}{@link #MAX_SLOTS}) and no slot may be {@code null}; the arrays are
     * copied.
     */
    public static DisplayLayout of(SlotPose[]... variants) {
        // An empty variant list would leave no row 0 for slots() to read.
        if (variants.length == 0) throw new IllegalArgumentException("a layout needs at least one variant");
        int slots = variants[0].length;
        if (slots < 1 || slots > MAX_SLOTS)
            throw new IllegalArgumentException("a layout holds 1 to " + MAX_SLOTS + " slots, not " + slots);
        SlotPose[][] copy = new SlotPose[variants.length][];
        for (int v = 0; v < variants.length; v++) {
            // The variants are checked against variant 0, so a host can switch variants without a
            // slot index falling out of range.
            if (variants[v].length != slots)
                throw new IllegalArgumentException("every variant needs the same number of slots: variant " + v
                        + " has " + variants[v].length + ", variant 0 has " + slots);
            for (int s = 0; s < slots; s++)
                if (variants[v][s] == null)
                    throw new IllegalArgumentException("variant " + v + " slot " + s + " has no pose");
            // Each row is cloned so that later writes to the caller's arrays cannot change the
            // layout; the poses themselves are records and are shared.
            copy[v] = variants[v].clone();
        }
        return new DisplayLayout(copy);
    }

    public int variants() {
        return poses.length;
    }

    public int slots() {
        // Row 0 stands for every row because of() has already checked that they are all the same
        // length.
        return poses[0].length;
    }

    /**
     * Neither index is checked here; out-of-range values throw ArrayIndexOutOfBoundsException.
     */
    public SlotPose pose(int variant, int slot) {
        return poses[variant][slot];
    }

    /**
     * The yaw for a facing: south 180°, west 90°, east −90°; north and any other
     * direction 0°.
     */
    public static float yawDegrees(Direction facing) {
        // Up and down fall to 0°, the same as north, so a vertical facing leaves the authored pose
        // unturned.
        return switch (facing) {
            case NORTH -> 0.0f;
            case SOUTH -> 180.0f;
            case WEST -> 90.0f;
            case EAST -> -90.0f;
            default -> 0.0f;
        };
    }
}
