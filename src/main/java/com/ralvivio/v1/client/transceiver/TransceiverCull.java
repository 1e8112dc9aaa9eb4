package com.ralvivio.v1.client.transceiver;

import com.ralvivio.v1.client.render.TransceiverBeams;
import com.ralvivio.v1.client.wind.WindCull;

import org.joml.Matrix4f;

/**
 * Visibility test for transceiver models.
 */
public final class TransceiverCull {

    private TransceiverCull() {}

    /** Bounding sphere radius around the block centre. */
    public static final double SPHERE_RADIUS = 0.9;

    /**
     * True when the model is shown at this camera distance and its bounding
     * sphere lies in the frustum.
     */
    public static boolean visible(Matrix4f viewProjection, float p00, float p11,
            int x, int y, int z, double viewPosX, double viewPosY, double viewPosZ) {
        // The cheap distance check runs first, so the frustum test runs only for shown models; the
        // sphere centre is the block centre relative to the camera.
        return TransceiverBeams.modelShown(x, y, z, viewPosX, viewPosY, viewPosZ)
                && WindCull.sphereVisible(viewProjection, p00, p11,
                        x + 0.5 - viewPosX, y + 0.5 - viewPosY, z + 0.5 - viewPosZ, SPHERE_RADIUS);
    }
}
