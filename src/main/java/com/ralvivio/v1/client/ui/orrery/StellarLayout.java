package com.ralvivio.v1.client.ui.orrery;

/**
 * The resolution-independent layout for the frame. All coordinates live in an 854×480 design space, scaled uniformly
 * by {@code min(width / 854, height / 480)} and centred on the screen.
 */
public final class StellarLayout {

    // design-space frame size.
    public static final int FRAME_W = 854;
    public static final int FRAME_H = 480;
    /**
     * The main panel.
     */
    static final double PANEL_X = 177;
    static final double PANEL_Y = 70;
    static final double PANEL_W = 500;
    static final double PANEL_H = 340;
    static final double PANEL_R = 44;
    /**
     * The slider tile inside the panel.
     */
    static final double TILE_X = 30;
    static final double TILE_Y = 30;
    static final double TILE_W = 120;
    static final double TILE_H = 280;
    static final double TILE_R = 40;
    static final int TILE_INSET = 4;

    /**
     * The text column and its rows.
     */
    static final double TEXT_X = 186;
    static final double LABEL_Y = 44;
    static final double HERO_Y = 64;
    static final double STATE_Y = 160;
    /**
     * The pill rows and their height.
     */
    static final double PILL_Y1 = 214;
    static final double PILL_Y2 = 250;
    static final double PILL_H = 28;
    /**
     * The sun icon position and size.
     */
    static final double SUN_X = 426;
    static final double SUN_Y = 34;
    static final double SUN_SIZE = 44;

    /**
     * The snap step in GW.
     */
    public static final double SNAP_GW = 5.0;

    private final double unit;
    private final int frameX;
    private final int frameY;
    private final int panelX;
    private final int panelY;
    private final int panelW;
    private final int panelH;
    private final int panelR;
    private final int tileX;
    private final int tileY;
    private final int tileW;
    private final int tileH;
    private final int tileR;

    private StellarLayout(int screenCurrentWidth, int screenCurrentHeight) {
        // The smaller scale wins so the whole 854×480 frame fits; a 1920×1080 screen gives
        // min(2.248, 2.25) = 2.248.
        double unit = Math.min(screenCurrentWidth /(double) FRAME_W, screenCurrentHeight /(double) FRAME_H);
        this.unit = unit;
        int frameW = (int) Math.round(FRAME_W * unit);
        int frameH = (int) Math.round(FRAME_H * unit);
        // Leftover space is split evenly, letterboxing the frame on the longer axis.
        this.frameX = (screenCurrentWidth - frameW) / 2;
        this.frameY = (screenCurrentHeight - frameH) /2;
        // Each length is rounded on its own, so panelX + panelW can differ by a pixel from
        // rounding their sum.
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

    /**
     * The layout for a screen of the given size (each dimension at least 1).
     */
    public static StellarLayout of(int screenWidth, int screenHeight) {
        // A minimum of 1 keeps unit above zero, so len and fractionAt never divide by or scale to
        // zero.
        return new StellarLayout(Math.max(1, screenWidth), Math.max(1, screenHeight));
    }

    /**
     * Screen pixels per design unit.
     */
    public double unit() {
        return unit;
    }

    /**
     * A design-space length in screen pixels.
     */
    public int len(double designLen) {
        return (int) Math.round(designLen * unit);
    }

    /**
     * A panel-local design coordinate in screen pixels.
     */
    public int panelX(double designX) {
        return panelX + len(designX);
    }

    public int panelY(double designY) {
        return panelY + len(designY);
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

    /**
     * The screen-Y of the top of the slider tile.
     */
    public int tileTop() {
        return tileY;
    }

    /**
     * The screen-Y of the bottom of the slider tile.
     */
    public int tileBottom() {
        return tileY + tileH;
    }

    /**
     * The screen-X of the centre of the slider tile.
     */
    public int tileCentreX() {
        return tileX + tileW / 2;
    }

    /**
     * The screen X and Y of the slider thumb for a fraction (0 = bottom of the tile, 1 = top).
     */
    public int[] sliderSpot(double fraction) {
        double t = Math.clamp(fraction, 0.0, 1.0);
        // Fraction 0 maps to the tile bottom and 1 to its top, since screen Y grows downward.
        int y = tileBottom() - (int) Math.round(t * tileH);
        // the thumb stays inside the tile.
        y = Math.clamp(y, tileTop() + TILE_INSET, tileBottom() - TILE_INSET);
        return new int[]{tileCentreX(), y};
    }

    /**
     * The inverse of {@link #sliderSpot(double)}: a screen-Y to a fraction in [0, 1], 0 at the bottom.
     */
    public double fractionAt(double y) {
        // Y outside the tile clamps to 0 below it and 1 above it.
        return Math.clamp((tileBottom() - y) / (double) tileH, 0.0, 1.0);
    }

    /**
     * The fraction of the nameplate in GW, rounded to the nearest {@link #SNAP_GW} and clamped to the nameplate.
     */
    public static double snapGw(double fraction, double nameplateGw) {
        double gw = Math.clamp(fraction, 0.0, 1.0) * nameplateGw;
        // Rounding to 5 GW steps can exceed a nameplate that is not a multiple of 5, e.g. 98
        // rounds to 100, hence the second clamp.
        return Math.clamp(Math.round(gw / SNAP_GW) * SNAP_GW, 0.0, nameplateGw);
    }

    /**
     * Splits a "value unit" string at the last space.
     */
    public static String[] splitUnit(String text) {
        // Only the last space splits, so "1 234 GW" yields "1 234" and "GW".
        int space = text.lastIndexOf(' ');
        if (space < 0) {
            return new String[]{text, ""}; // no unit.
        }
        return new String[]{ text.substring(0, space), text.substring(space + 1)};
    }


}
