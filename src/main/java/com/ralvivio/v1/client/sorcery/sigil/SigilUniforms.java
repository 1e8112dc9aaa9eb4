/*
 * Lays out the uniform block the decal shader reads. It holds a 64-byte inverse matrix, then a
 * 16-byte frame vector of seconds, count, steady flag and control bits, all stored as floats.
 * Three arrays of MAX_SIGILS four-float slots follow. With these constants the arrays start at
 * bytes 80, 336 and 592, and the block is 848 bytes.
 */
package com.ralvivio.v1.client.sorcery.sigil;

import java.nio.ByteBuffer;

import org.joml.Matrix4f;

/**
 * Byte layout of the sigil uniform block.
 */
public final class SigilUniforms {

    private SigilUniforms() {
    }

    /** Inverse view-projection matrix, column-major. */
    public static final int OFFSET_INV_VIEW_PROJ = 0;
    public static final int OFFSET_FRAME = OFFSET_INV_VIEW_PROJ + 64;
    public static final int MAX_SIGILS = 16;
    public static final int OFFSET_CENTRE_RADIUS = OFFSET_FRAME + 16;
    public static final int OFFSET_LOOK = OFFSET_CENTRE_RADIUS + MAX_SIGILS * 16;
    public static final int OFFSET_TINT = OFFSET_LOOK + MAX_SIGILS * 16;
    public static final int BYTES = OFFSET_TINT + MAX_SIGILS * 16;

    /**
     * Writes the block. Slots past {@code count} get zeroes, with a radius of one.
     */
    public static void write(ByteBuffer data, Matrix4f inverse, float seconds, int count, boolean steady,
            int controlBits, float[] centreRadius, float[] look, float[] tint) {
        // The puts are absolute, so the buffer position is left untouched.
        for (int c = 0; c < 4; c++) {
            for (int r = 0; r < 4; r++) data.putFloat(OFFSET_INV_VIEW_PROJ + (c * 4 + r) * 4, inverse.get(c, r));
        }
        data.putFloat(OFFSET_FRAME, seconds);
        data.putFloat(OFFSET_FRAME + 4, count);
        data.putFloat(OFFSET_FRAME + 8, steady ? 1.0f : 0.0f);
        data.putFloat(OFFSET_FRAME + 12, controlBits);
        for (int i = 0; i < MAX_SIGILS * 4; i++) {
            // With count 2, floats 0 to 7 of each array are copied. The loop never reads past
            // MAX_SIGILS slots, whatever the count.
            boolean live = i < count * 4;
            data.putFloat(OFFSET_CENTRE_RADIUS + i * 4, live ? centreRadius[i] : (i % 4 == 3 ? 1.0f : 0.0f));
            data.putFloat(OFFSET_LOOK + i * 4, live ? look[i] : 0.0f);
            data.putFloat(OFFSET_TINT + i * 4, live ? tint[i] : 0.0f);
        }
    }
}
