/*
 * Packs nine per-draw values into fixed positions of a 12-float array, which forms three RGBA
 * texels. It also converts float arrays to little-endian direct byte buffers and back, for upload
 * and for reading.
 */
package com.ralvivio.v1.client.render;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** Packs the per-draw nuke values into three RGBA float texels. */
public final class NukeDataPacking {
    public static final int TEXELS_PER_DRAW = 3;
    public static final int FLOATS_PER_TEXEL = 4;
    /**
     * Twelve floats; indices 9 to 11 stay zero after pack.
     */
    public static final int FLOATS_PER_DRAW = TEXELS_PER_DRAW * FLOATS_PER_TEXEL;
    public static final int CAMERA_X = 0;
    public static final int CAMERA_Y = 1;
    public static final int CAMERA_Z = 2;
    public static final int TIME = 3;
    public static final int PROGRESS = 4;
    public static final int PHASE = 5;
    public static final int LAYER = 6;
    public static final int RADIUS = 7;
    public static final int INTENSITY = 8;

    private NukeDataPacking() {
    }

    public static float[] pack(
        float cameraX, float cameraY, float cameraZ, float time,
        float progress, float phase, float layer, float radius, float intensity
    ) {
        float[] values = new float[FLOATS_PER_DRAW];
        values[CAMERA_X] = cameraX;
        values[CAMERA_Y] = cameraY;
        values[CAMERA_Z] = cameraZ;
        values[TIME] = time;
        values[PROGRESS] = progress;
        values[PHASE] = phase;
        values[LAYER] = layer;
        values[RADIUS] = radius;
        values[INTENSITY] = intensity;
        return values;
    }

    /**
     * Pads with zeros when values is shorter and drops extra values when it is longer; the buffer
     * is flipped, ready to read.
     */
    public static ByteBuffer encode(float[] values, int floatCount) {
        ByteBuffer bytes = ByteBuffer.allocateDirect(floatCount * Float.BYTES)
                .order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < floatCount; i++) {
            bytes.putFloat(i < values.length ? values[i] : 0F);
        }
        bytes.flip();
        return bytes;
    }

    public static float[] decode(ByteBuffer bytes) {
        // Duplicating leaves the caller's position untouched, and trailing bytes short of a whole
        // float are ignored.
        ByteBuffer copy = bytes.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        float[] values = new float[copy.remaining() / Float.BYTES];
        for (int i = 0; i < values.length; i++) {
            values[i] = copy.getFloat();
        }
        return values;
    }
}
