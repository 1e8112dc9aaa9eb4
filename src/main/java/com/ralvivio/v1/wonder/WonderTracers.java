package com.ralvivio.v1.wonder;

// Which shots carry a tracer.
// count_interval 0 tracers every shot, N >= 1 every N+1st, -1 none.
public final class WonderTracers {
    public static final int NO_TRACER = -1;

    private WonderTracers() {
    }

    /**
     * With interval 2, shots 0, 3, 6 carry a tracer; shot numbering is assumed to start at 0.
     */
    public static boolean isTracer(int countInterval, int shot) {
        if (countInterval < 0) {
            return false;
        }
        return shot % (countInterval + 1) == 0;
    }
}
