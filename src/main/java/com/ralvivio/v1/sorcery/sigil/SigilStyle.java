package com.ralvivio.v1.sorcery.sigil;

/**
 * The look of a sigil drawn in the sigil field: the three ward marks, a binding mark and a
 * casting circle, each with its tint. The field passes the ordinal to the shader as a float
 * and maps it back through {@link #VALUES}.
 */
public enum SigilStyle {
    /**
     * Order matters: the shader gets the ordinal, so reordering or inserting changes which style a
     * value maps to. Tints are RGB from 0 to 1.
     */
    ALARM(1.0F, 0.78F, 0.34F),
    SIPHON(0.62F, 0.42F, 1.0F),
    BULWARK(0.4F, 0.8F, 1.0F),
    BIND(1.0F, 0.35F, 0.45F),
    CAST(0.95F, 0.95F, 1.0F);

    /** Cached once because values() returns a fresh array on every call. */
    public static final SigilStyle[] VALUES = values();

    private final float red;
    private final float green;
    private final float blue;

    SigilStyle(float red, float green, float blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public float red() {
        return red;
    }

    public float green() {
        return green;
    }

    public float blue() {
        return blue;
    }
}
