package com.ralvivio.v1.client.sorcery.sight;

import java.nio.ByteBuffer;

// The aura shader's uniform block. std140: two vec4s, no implicit padding.
public final class SightAuraUniforms {
    private SightAuraUniforms() {}

    // tint (r, g, b, strength), params (seconds, inner, steady, unused)
    public static final int OFFSET_AURA_TINT = 0;
    /**
     * Each vec4 is 16 bytes, so the second vec4 starts at 16 and BYTES is 32.
     */
    public static final int OFFSET_AURA_PARAMS = 16;

    public static final int BYTES = 32;

    public static void write(final ByteBuffer buffer, final float r, final float g,
            final float b, final float strength, final float seconds, final float inner,
            final boolean steady) {
        // Absolute puts leave the buffer position at zero for the later upload.
        buffer.putFloat(OFFSET_AURA_TINT, r);
        buffer.putFloat(OFFSET_AURA_TINT + 4, g);
        buffer.putFloat(OFFSET_AURA_TINT + 8, b);
        buffer.putFloat(OFFSET_AURA_TINT + 12, strength);
        buffer.putFloat(OFFSET_AURA_PARAMS, seconds);
        buffer.putFloat(OFFSET_AURA_PARAMS + 4, inner);
        // A boolean is passed as a float: 1 for steady, 0 otherwise.
        buffer.putFloat(OFFSET_AURA_PARAMS + 8, steady ? 1.0f : 0.0f);
        buffer.putFloat(OFFSET_AURA_PARAMS + 12, 0.0f);
    }
}
