package com.ralvivio.v1.oke.rig;

import com.google.gson.JsonElement;

/**
 * How an animation's time maps onto its keyframes: {@link #LOOP} wraps it modulo the length,
 * {@link #PLAY_ONCE} holds the first frame before zero and the last frame after the end.
 */
public enum RigLoop {
    /** {@code "loop": true}: nominal time wraps into {@code [0, length)}. */
    LOOP,
    /** Omitted, {@code false}, or {@code "hold_on_last_frame"}: nominal time is clamped to
     *  {@code [0, length]}. */
    PLAY_ONCE;

    /** Reads one animation's {@code loop} member; absence is play-once. */
    static RigLoop of(JsonElement element, String where) {
        // Called with json.get, so an absent member arrives as null; a JSON null is an element and
        // is refused below.
        if (element == null) {
            return PLAY_ONCE;
        }
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isBoolean()) {
            return element.getAsBoolean() ? LOOP : PLAY_ONCE;
        }
        // Any other string is refused, not treated as false.
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()
                && element.getAsString().equals("hold_on_last_frame")) {
            return PLAY_ONCE;
        }
        throw new RigFormatException(where + " loop is " + element
                + "; OKE reads true (loop), false or \"hold_on_last_frame\" (play once, held on the last frame)");
    }
}
