package com.ralvivio.v1.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.function.Function;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.core.BlockPos;

import org.jspecify.annotations.Nullable;

/**
 * The transceiver beams of every collected array, gathered into one batch and submitted as a single
 * custom-geometry draw per frame.
 */
public final class TransceiverBeamBatch {

    /** Capacity of the batch; beams beyond it are counted as dropped. */
    public static final int MAX_BEAMS = 4096;

    // Each ribbon takes 12 floats.
    private static final float[] RIBBONS = new float[MAX_BEAMS * 12];
    private static final float[] LENGTHS = new float[MAX_BEAMS];
    private static final int[] COLOURS = new int[MAX_BEAMS];

    private static int count;
    private static int dropped;

    /*
     * Offset of the array being collected, held in fields so one shared sink serves every collect
     * without allocating a lambda.
     */
    private static double originX;
    private static double originY;
    private static double originZ;
    /**
     * Created once, so collect passes the same sink every call, and the origin fields must be set
     * before the collectInto call.
     */
    private static final TransceiverBeams.BeamSink SINK = TransceiverBeamBatch::accept;

    private static final SubmitNodeCollector.CustomGeometryRenderer EMITTER = TransceiverBeamBatch::emit;

    private TransceiverBeamBatch() {
    }

    /** Resets the batch before any array collects. */
    public static void begin() {
        count = 0;
        dropped = 0;
    }

    /**
     * Collects one array's beams. {@code (ox, oy, oz)} is added to both endpoints of every beam.
     */
    public static void collect(TransceiverBeams.End end, Function<BlockPos, TransceiverBeams.@Nullable End> loaded,
                               double ox, double oy, double oz) {
        originX = ox;
        originY = oy;
        originZ = oz;
        TransceiverBeams.collectInto(end, loaded, SINK);
    }

    private static void accept(double fromX, double fromY, double fromZ,
                               double toX, double toY, double toZ, int argb) {
        // Beams past capacity are only counted; nothing is overwritten.
        if (count >= MAX_BEAMS) {
            dropped++;
            return;
        }
        double ax = fromX + originX;
        double ay = fromY + originY;
        double az = fromZ + originZ;
        double bx = toX + originX;
        double by = toY + originY;
        double bz = toZ + originZ;
        // A beam the ribbon builder rejects is neither stored nor counted as dropped.
        if (TransceiverBeams.ribbonVertices(RIBBONS, count * 12,
                ax, ay, az, bx, by, bz, 0, 0, 0, 0.26f)) {
            // The beam length is stored with the ribbon so it is computed once per beam.
            double dx = bx - ax;
            double dy = by - ay;
            double dz = bz - az;
            LENGTHS[count] = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
            COLOURS[count] = argb;
            count++;
        }
    }

    /** Queues the batch, or nothing at all if no beam was collected this frame. */
    public static void submit(LevelRenderContext context) {
        // The emitter reads count when it renders, so begin must not run between submit and the
        // draw.
        if (count > 0) {
            context.submitNodeCollector().submitCustomGeometry(context.poseStack(),
                OukaRenderTypes.TRANSCEIVER_BEAM, EMITTER);
        }
    }

    private static void emit(PoseStack.Pose pose, VertexConsumer consumer) {
        for (int n = 0; n < count; n++) {
            TransceiverBeams.draw(pose, consumer, RIBBONS, n * 12, LENGTHS[n], COLOURS[n]);
        }
    }

    // --- audit -----------------------------------------------------------------

    public static int count() {
        return count;
    }

    /** Beams rejected because the batch was full, cleared by {@link #begin()}. */
    public static int dropped() {
        return dropped;
    }

    /** Copies collected ribbon {@code n} into {@code out}; false if {@code n} is out of range. */
    static boolean ribbon(int n, float[] out) {
        if (n < 0 || n >= count) {
            return false;
        }
        System.arraycopy(RIBBONS, n * 12, out, 0, 12);
        return true;
    }
}
