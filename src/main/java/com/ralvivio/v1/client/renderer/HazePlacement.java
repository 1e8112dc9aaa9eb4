package com.ralvivio.v1.client.renderer;

import net.minecraft.core.Direction;

/**
 * Maps a point on a machine's model, given in the model's pixel units, to a
 * horizontal offset from the block's centre in block units, for the
 * machine's facing.
 */
public final class HazePlacement {

    private HazePlacement() {
    }

    /** World X offset, in blocks, of the model point for {@code facing}. */
    public static double offsetX(Direction facing, double x, double z) {
        // 16 model pixels make one block. For example, facing north with x=8 and z=18 gives X =
        // 0.5.
        return -facing.getStepZ() * x / 16.0D - facing.getStepX() * z / 16.0D;
    }

    /** World Z offset, in blocks, of the model point for {@code facing}. */
    public static double offsetZ(Direction facing, double x, double z) {
        // With the same example, facing north gives Z = 1.125; facing east gives X = -1.125 and Z
        // = 0.5.
        return facing.getStepX() * x / 16.0D - facing.getStepZ() * z / 16.0D;
    }
}
