package com.ralvivio.v1.client.ui.orrery;

/**
 * Transceiver page: the hero is the transfer rate in items per second, set by a logarithmic slider
 * from 1 to 256. The readouts and the receiver list are fixed sample content.
 */
public final class TransceiverPage extends PlainPage {

    /** The slider key. */
    public static final int KEY_RATE = 0;

    /** Number of receivers listed. */
    private static final int RECEIVERS = 7;

    /** Distance of each receiver from the block, in metres. */
    private static final double[] METRES = {162, 95, 204, 150, 242, 204, 175};

    public TransceiverPage() {
        super(ValueMap.log(1.0, 256.0), 64.0);
    }

    @Override protected int sliderKey() {
        return KEY_RATE;
    }

    @Override protected double commitValue(double shown) {
        // Only whole items per second are committed.
        return Math.round(shown);
    }

    @Override protected double fromCommit(double received) {
        return received;
    }

    @Override protected String heroText(double shown) {
        return Long.toString(Math.round(shown));
    }

    @Override protected double heroTarget(double value) {
        return value;
    }

    @Override protected String heroLabel() {
        return "Items per second";
    }

    @Override protected String sliderLabel(double value) {
        return "Transfer rate";
    }

    @Override protected String[] readouts() {
        // Fixed sample strings, not derived from METRES.
        return new String[]{"Range 256 m", "6 of 7 receivers in range"};
    }

    @Override protected String[] moreLines() {
        String[] lines = new String[RECEIVERS];
        for (int i = 0; i < lines.length; i++) {
            // The range check is inclusive at 256 m.
            lines[i] = "Receiver " + (i + 1) + "   " + Math.round(METRES[i]) + " m"
                    + (METRES[i] <= 256.0 ? "   in range" : "   out of range");
        }
        return lines;
    }

    @Override protected int accent() {
        return 0xFF64D2FF; // cyan
    }
}
