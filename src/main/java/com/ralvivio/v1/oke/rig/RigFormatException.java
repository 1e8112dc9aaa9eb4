package com.ralvivio.v1.oke.rig;

/**
 * A geometry or animation file that OKE refuses to read. Raised at load, naming the file and
 * what refused it.
 */
public final class RigFormatException extends IllegalArgumentException {
    /**
     * Extends IllegalArgumentException, so callers catching that also catch format refusals.
     */
    private static final long serialVersionUID = 1L;

    public RigFormatException(String message) {
        super(message);
    }

    public RigFormatException(String message, Throwable cause) {
        super(message, cause);
    }
}
