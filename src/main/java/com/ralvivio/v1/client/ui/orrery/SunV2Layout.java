package com.ralvivio.v1.client.ui.orrery;

/**
 * The Sun page's geometry — every size authored in a {@value #FRAME_W}×{@value #FRAME_H} frame and
 * multiplied by the fit, so the page reads identically at every HUD scale.
 */
public final class SunV2Layout {

    public static final int FRAME_W = 854;
    public static final int FRAME_H = 480;

    // ── design units (y down; panel in frame space, the rest panel-local) ───────────────────────────

    static final double PANEL_X = 177, PANEL_Y = 70, PANEL_W = 500, PANEL_H = 340, PANEL_R = 44;
    static final double TILE_X = 30, TILE_Y = 30, TILE_W = 120, TILE_H = 280, TILE_R = 40;
    static final int TILE_INSET = 4;
    static final double TEXT_X = 186, LABEL_Y = 44, HERO_Y = 64;
    static final double STATE_Y = 160, PILL_Y1 = 214, PILL_Y2 = 250, PILL_H = 28;

    // The sun emblem — top-right of the panel.
    static final double SUN_X = 426, SUN_Y = 34, SUN_SIZE = 44;

    /** Slider snap step in gigawatts. */
    public static final double SNAP_GW = 5;

    private final double unit;
    private final int frameX, frameY;
    private final int panelX, panelY, panelW, panelH, panelR;
    private final int tileX, tileY, tileW, tileH, tileR;

    private SunV2Layout(int w, int h) {
        // The smaller of the two ratios keeps the whole frame visible, and the frame is centred
        // along the other axis.
        this.unit = Math.min((double) w / FRAME_W, (double) h / FRAME_H);
        this.frameX = (w - (int) Math.round(FRAME_W * unit)) / 2;
        this.frameY = (h - (int) Math.round(FRAME_H * unit)) / 2;

        this.panelX = frameX + len(PANEL_X);
        this.panelY = frameY + len(PANEL_Y);
        this.panelW = len(PANEL_W);
        this.panelH = len(PANEL_H);
        this.panelR = len(PANEL_R);

        this.tileX = panelX + len(TILE_X);
        this.tileY = panelY + len(TILE_Y);
        this.tileW = len(TILE_W);
        this.tileH = len(TILE_H);
        this.tileR = len(TILE_R);
    }

    public static SunV2Layout of(int width, int height) {
        // Sizes below 1 are raised to 1 so the fit never divides down to zero or below.
        return new SunV2Layout(Math.max(1, width), Math.max(1, height));
    }

    public double unit() {
        return unit;
    }

    /** Scale a design length into pixels. */
    public int len(double design) {
        return (int) Math.round(design * unit);
    }

    public int panelX(double xDesign) {
        return panelX + len(xDesign);
    }

    public int panelY(double yDesign) {
        return panelY + len(yDesign);
    }

    public int panelX() {
        return panelX;
    }

    public int panelY() {
        return panelY;
    }

    public int panelW() {
        return panelW;
    }

    public int panelH() {
        return panelH;
    }

    public int panelR() {
        return panelR;
    }

    public int tileX() {
        return tileX;
    }

    public int tileY() {
        return tileY;
    }

    public int tileW() {
        return tileW;
    }

    public int tileH() {
        return tileH;
    }

    public int tileR() {
        return tileR;
    }

    public int tileTop() {
        return tileY;
    }

    public int tileBottom() {
        return tileY + tileH;
    }

    public int tileCentreX() {
        return tileX + tileW / 2;
    }

    /** The fill level and the handle sit on the same line, kept inside the tile by the inset. */
    public int[] sliderSpot(double fraction) {
        double f = Math.clamp(fraction, 0, 1);
        int y = tileBottom() - (int) Math.round(f * tileH);
        // The handle is kept TILE_INSET pixels inside the tile, so at fractions 0 and 1 it sits
        // slightly off the true fill level.
        y = Math.clamp(y, tileTop() + TILE_INSET, tileBottom() - TILE_INSET);
        return new int[]{tileCentreX(), y};
    }

    public double fractionAt(double screenY) {
        // This inverts the fill level: y at the tile's bottom gives 0, at its top gives 1, and
        // points outside the tile clamp to those ends.
        return Math.clamp((tileBottom() - screenY) / (double) tileH, 0, 1);
    }

    /**
     * Snap a fill fraction of the given rating to {@link #SNAP_GW}, in gigawatts.
     */
    public static double snapGw(double fraction, double nameplateGw) {
        double gw = Math.clamp(fraction, 0, 1) * nameplateGw;
        // The value snaps to a 5 GW step; the final clamp keeps a rounded-up value from passing a
        // nameplate that is not a multiple of the step.
        gw = Math.round(gw / SNAP_GW) * SNAP_GW;
        return Math.clamp(gw, 0, nameplateGw);
    }

    /**
     * Split text at its last space into {@code {number, unit}} — or {@code {str, ""}} when it has no
     * space.
     */
    public static String[] splitUnit(String str) {
        int i = str.lastIndexOf(' ');
        if (i < 0) {
            return new String[]{str, ""};
        }
        // Splitting at the last space means a number that itself contains spaces stays whole as
        // long as the unit has none.
        return new String[]{str.substring(0, i), str.substring(i + 1)};
    }
}
