package com.ralvivio.v1.client.transceiver;

import com.ralvivio.v1.client.firearm.GunFrames;

import net.minecraft.core.Direction;

/**
 * A transceiver's model frame: the 3x4 row-major transform ({@link com.ralvivio.v1.oke.rig.RigMath}'s
 * layout) from the rig's model space to camera-relative world space.
 *
 * <p>The model stands on its block's floor centre, as GeckoLib places a block model, with its front
 * toward -z (north). The frame turns that front toward {@code facing}, the side the transceiver is
 * fixed to, about the block's centre, so the emitter side faces away as
 * {@link com.ralvivio.v1.client.render.TransceiverBeams#emitter} has it.
 */
public final class TransceiverFrame {

    private TransceiverFrame() {}

    /** Writes the frame of a transceiver at block ({@code x}, {@code y}, {@code z}) into {@code out} at {@code at}. */
    public static void frame(Direction facing, int x, int y, int z, double camX, double camY, double camZ,
            float[] out, int at) {
        // UP and DOWN turn by pitch alone; their yaw stays 0 by the default branch below.
        float pitch = facing == Direction.UP ? 90.0F : facing == Direction.DOWN ? -90.0F : 0.0F;
        float yaw = switch (facing) {
            case SOUTH -> 180.0F;
            case EAST -> -90.0F;
            case WEST -> 90.0F;
            default -> 0.0F;
        };
        // Only the rotation matters here; the translation slots are overwritten below.
        GunFrames.placement(0.0F, 0.0F, 0.0F, pitch, yaw, 0.0F, out, at);
        // Centre of the block, less the turned half-block drop from the model's floor origin.
        out[at + 3] = (float) (x + 0.5 - camX) - 0.5F * out[at + 1];
        out[at + 7] = (float) (y + 0.5 - camY) - 0.5F * out[at + 5];
        out[at + 11] = (float) (z + 0.5 - camZ) - 0.5F * out[at + 9];
    }
}
