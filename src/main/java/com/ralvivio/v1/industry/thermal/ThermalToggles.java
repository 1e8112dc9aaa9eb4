package com.ralvivio.v1.industry.thermal;

/**
 * Maps menu button ids to the shared thermal toggles.
 */
public final class ThermalToggles {
    private ThermalToggles() {
    }

    /** Toggle button ids start here: id = BUTTON_BASE + toggle index. */
    public static final int BUTTON_BASE = 64;

    /** the bit index for a click id, or -1 for a foreign/unknown id. */
    public static int index(int buttonId, int count) {
        int bit = buttonId - BUTTON_BASE;
        // For count 3, ids 64..66 map to 0..2 and everything else gives -1.
        return bit >= 0 && bit < count ? bit : -1;
    }

}
