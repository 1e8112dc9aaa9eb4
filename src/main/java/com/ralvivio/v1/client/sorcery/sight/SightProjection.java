package com.ralvivio.v1.client.sorcery.sight;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.minecraft.client.renderer.state.level.CameraRenderState;

import org.joml.Matrix4f;
import org.joml.Vector4f;

/**
 * The one thing the lens draws with: the view-projection matrix and camera position captured
 * during level rendering, used to put world boxes and points on the HUD.
 *
 * <p>The matrix overloads take the projection as an argument, so they can be used with any
 * {@code Matrix4f}.
 *
 * <p>Depth is not used: nothing the projection finds is hidden by it.
 */
public final class SightProjection {

    private SightProjection() {
    }

    /** Points whose clip-space w is not above this are treated as behind the camera. */
    public static final float NEAR_W = 0.05f;

    private static final Matrix4f VIEW_PROJECTION = new Matrix4f();
    private static final Vector4f POINT = new Vector4f();
    private static boolean ready;
    private static double camX;
    private static double camY;
    private static double camZ;

    static void capture(LevelRenderContext context) {
        // The renderer's own camera state, so frames line up with what was drawn.
        CameraRenderState camera = context.levelState().cameraRenderState;
        // Any missing piece leaves ready false, so project and bounds return false and distances
        // read as infinity.
        if (camera == null || camera.projectionMatrix == null
            || camera.viewRotationMatrix == null || camera.pos == null) {
            ready = false;
            return;
        }
        // Projection times view rotation only, no translation; points are made camera-relative
        // before transforming, which keeps floats small far from the origin.
        VIEW_PROJECTION.set(camera.projectionMatrix).mul(camera.viewRotationMatrix);
        camX = camera.pos.x;
        camY = camera.pos.y;
        camZ = camera.pos.z;
        ready = true;
    }

    static void forget() {
        ready = false;
    }

    /** Squared distance to the captured camera, or infinity when nothing is captured. */
    static double distanceSquared(double x, double y, double z) {
        if (!ready) {
            return Double.POSITIVE_INFINITY;
        }
        double dx = x - camX;
        double dy = y - camY;
        double dz = z - camZ;
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * One world point onto an {@code width x height} screen, relative to the captured camera.
     *
     * @return {@code true} when the point is ahead of the near plane and {@code out} holds it
     */
    static boolean project(double wx, double wy, double wz, int width, int height, double[] out) {
        // Subtracted in doubles before the cast to float, so precision is lost only on the small
        // offset.
        return ready && project(VIEW_PROJECTION, POINT, wx - camX, wy - camY, wz - camZ, width, height, out);
    }

    /**
     * The screen-space rect of an absolute-coordinate box. {@code false} while any corner is behind
     * the near plane.
     *
     * @param out left, top, right, bottom
     */
    static boolean bounds(double[] box, int width, int height, double[] out) {
        return ready && bounds(VIEW_PROJECTION, POINT, box, camX, camY, camZ, width, height, out);
    }

    /** The projector itself, with the matrix as an argument. */
    public static boolean project(Matrix4f viewProjection, Vector4f scratch,
                                  double relX, double relY, double relZ, int width, int height,
                                  double[] out) {
        scratch.set((float) relX, (float) relY, (float) relZ, 1.0f);
        viewProjection.transform(scratch);
        // Checked in clip space: a point behind us has a negative w, and dividing by it would mirror
        // it onto the wrong side of the screen.
        if (!(scratch.w > NEAR_W)) {
            return false;
        }
        out[0] = (scratch.x / scratch.w * 0.5 + 0.5) * width;
        // Screen y grows downward while clip-space y grows upward, hence the flip.
        out[1] = (0.5 - scratch.y / scratch.w * 0.5) * height;
        return true;
    }

    /**
     * The screen-space rect around the eight projected corners of a box.
     *
     * <p>Rejects the whole box when any corner is behind the near plane rather than clipping it.
     */
    public static boolean bounds(Matrix4f viewProjection, Vector4f scratch, double[] box,
                                 double camX, double camY, double camZ,
                                 int width, int height, double[] out) {
        double minX = Double.POSITIVE_INFINITY;
        double minY = Double.POSITIVE_INFINITY;
        double maxX = Double.NEGATIVE_INFINITY;
        double maxY = Double.NEGATIVE_INFINITY;
        for (int corner = 0; corner < 8; corner++) {
            // The corner's bits pick min or max per axis: bit 1 picks x, bit 2 y, bit 4 z.
            double px = box[(corner & 1) == 0 ? 0 : 3] - camX;
            double py = box[(corner & 2) == 0 ? 1 : 4] - camY;
            double pz = box[(corner & 4) == 0 ? 2 : 5] - camZ;
            scratch.set((float) px, (float) py, (float) pz, 1.0f);
            viewProjection.transform(scratch);
            if (!(scratch.w > NEAR_W)) {
                // One corner too close rejects the whole box, so a body the camera stands beside
                // is never framed.
                return false;
            }
            double sx = (scratch.x / scratch.w * 0.5 + 0.5) * width;
            double sy = (0.5 - scratch.y / scratch.w * 0.5) * height;
            minX = Math.min(minX, sx);
            minY = Math.min(minY, sy);
            maxX = Math.max(maxX, sx);
            maxY = Math.max(maxY, sy);
        }
        out[0] = minX;
        out[1] = minY;
        out[2] = maxX;
        out[3] = maxY;
        return true;
    }
}
