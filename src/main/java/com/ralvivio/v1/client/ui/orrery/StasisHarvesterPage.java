package com.ralvivio.v1.client.ui.orrery;

import com.ralvivio.v1.industry.grinder.GrinderState;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * The Stasis Harvester page: the kills/min as the hero number, the lifecycle state, a slider with four snap-stops
 * driven by a {@link Spring}, the stored XP and a "Collect" button.
 *
 * The button fires commit slot {@link #SEND_COLLECT}; the slider commits the picked width through slot
 * {@link #SEND_WIDTH}.
 */
public final class StasisHarvesterPage
        extends MachinePage {

    /** Input slot 0. */
    public static final int IN_COUNT = 0;
    /** Commit slot for the slider width (the snap-stop value). */
    public static final int SEND_WIDTH = 1;
    /** Commit slot for the "Collect" button; the value is a plain signal. */
    public static final int SEND_COLLECT = 2;

    /** The page size, in panel-local units. */
    public static final int COLUMN_W = 184;
    public static final int COLUMN_H = 152;

    /** The slider snap-stops — the widths displayed on the labels. */
    public static final int[] STOPS = {3, 5, 7, 9};

    // Geometry (panel-local).
    /** The slider track spans x [10, 174], at y TRACK_Y. */
    private static final int TRACK_X0 = 10;
    private static final int TRACK_X1 = 174;
    private static final int TRACK_Y = 78;
    /** The "Collect" button (a pill). */
    private static final int PILL_X0 = 104;
    private static final int PILL_X1 = 180;
    private static final int PILL_Y0 = 112;
    private static final int PILL_Y1 = 128;

    private static final double HERO = 3.0; // hero number scale
    private static final double SMALL = 0.80; // the unit and small text.
    private static final double LABEL = 0.9;  // section labels.
    private static final int TEXT = 0xFFF5F5F7;
    private static final int HERO_WHITE = 0xFFFFFFFF;
    private static final int DIM = 0xFF86868B;
    private static final int ACCENT = 0xFF4FF0FF;

    /** The angular frequency of the thumb spring. */
    private static final double OMEGA = 22.0;

    private final Words words;

    /**
     * The spring's position is a stop index (0 to 3), not a pixel x; drawSlider maps it onto the
     * track.
     */
    private final Spring thumb = new Spring(0.0, OMEGA, 1.0);

    private double fade;
    private boolean primed;

    /**
     * Starts at 9 to match the last stop until setServer supplies the real width.
     */
    private int widthValue = 9;
    private int kills;
    /**
     * -1 differs from the initial xpKey only after setServer; refresh formats once the stored
     * value first changes.
     */
    private long storedXp = -1;
    private GrinderState state = GrinderState.UNPOWERED;

    private String heroText = "0";
    /**
     * -2 can never equal a first kills value of 0 or more, so the hero text is built on the first
     * refresh.
     */
    private int heroShown = -2;

    private String xpText = "";
    private long xpKey = -1;

    private String stateText = "";
    /**
     * Null never equals a real state, so the first refresh always fills stateText.
     */
    private GrinderState stateKey = null;

    public StasisHarvesterPage(Words words) {
        super(0);
        this.words = words;
    }

    @Override
    public String title() { return "Stasis Harvester"; }

    /** Sets the page's fade-in progress, clamped to [0, 1]. */
    public void setOpen(double progress) { this.fade = Math.clamp(progress, 0.0, 1.0); }

    /**
     * The server-truth inputs: kills/min, the slider width, the stored XP and the lifecycle state.
     */
    public void setServer(int killsPerMinute, int width, long stored, GrinderState current) {
        this.kills = killsPerMinute;
        // A server width that is not one of STOPS is shown at its nearest stop by indexOf; the
        // stored value itself is kept.
        this.widthValue = width;
        this.storedXp = stored;
        this.state = current;
    }

    /** The current slider width. */
    public int shownWidth() { return widthValue; }

    /** The current kills/min. */
    public int shownKills() { return kills; }

    /** The state line for the current state. */
    public String stateLine() { return words.state(state); }

    /** The stored XP line (formatted). */
    public String xpLine() { return xpText; }

    /**
     * Draws the page. {@code dt} is the frame time since the last frame, clamped to 0.05.
     */
    @Override
    public void render(GuiGraphicsExtractor g, int mouseX, int mouseY, double dt) {
        // Capping the step at 0.05 s stops a long frame hitch from making the spring jump or
        // overshoot.
        final double step = Math.clamp(dt, 0.0, 0.05);
        final double a = fade;

        final int target = indexOf(widthValue);
        // On the first frame the thumb snaps straight to its stop instead of sliding in from index
        // 0.
        if (!primed) {
            thumb.jumpTo(target);
            primed = true;
        }

        // The thumb converges on the stop of the current width.
        thumb.setTarget(target);
        thumb.step(step);

        // Runs before drawing so the texts reflect this frame's server values.
        refresh();

        final int cx = COLUMN_W / 2;
        // Hero
        GlassPanel.text(g, heroText, cx - GlassPanel.textWidth(heroText, HERO) / 2, 0, HERO, GlassPanel.scaleAlpha(HERO_WHITE, a));
        final String unit = words.unit();
        GlassPanel.text(g, unit, cx - GlassPanel.textWidth(unit, SMALL) / 2, 34, SMALL, GlassPanel.scaleAlpha(DIM, a));
        // The lifecycle state — holding in the accent, everything else in DIM.
        final int stateColour = state == GrinderState.HOLDING ? ACCENT : DIM;
        GlassPanel.text(g, stateText, cx - GlassPanel.textWidth(stateText, SMALL) / 2, 46, SMALL, GlassPanel.scaleAlpha(stateColour, a));
        // Slider
        GlassPanel.text(g, words.width(), 10, 62, LABEL, GlassPanel.scaleAlpha(DIM, a));
        drawSlider(g, a);

        // Stored XP
        GlassPanel.text(g, xpText, 0, 116, SMALL, GlassPanel.scaleAlpha(DIM, a));
        // the glass pill "Collect".
        GlassPanel.pill(g, PILL_X0, PILL_Y0, PILL_X1, PILL_Y1, 8, GlassPanel.scaleAlpha(0x33FFFFFF, a), GlassPanel.scaleAlpha(0x59FFFFFF, a));
        final String collect = words.collect();
        // Centre of the pill: 104 + 76 / 2 = 142.
        final int collectCx = PILL_X0 + (PILL_X1 - PILL_X0) / 2;
        GlassPanel.text(g, collect, collectCx - GlassPanel.textWidth(collect, SMALL) / 2, 116, SMALL, GlassPanel.scaleAlpha(TEXT, a));
    }

    /**
     * The displayed texts are only reformatted when their values change.
     */
    private void refresh() {
        // Kills/min
        if (kills != heroShown) {
            heroShown = kills;
            heroText = Integer.toString(kills);
        }
        // Stored XP
        if (storedXp != xpKey) {
            xpKey = storedXp;
            // Locale.ROOT with "%,d" gives a stable grouping, e.g. 12345 becomes "12,345"
            // regardless of the user's locale.
            xpText = words.stored(String.format(Locale.ROOT, "%,d", storedXp));
        }
        // State
        if (state != stateKey) {
            stateKey = state;
            stateText = words.state(state);
        }
    }

    /**
     * The slider: a dim track, an accent-coloured progress up to the thumb, the labels under the snap-stops and the
     * thumb at the spring's position.
     */
    private void drawSlider(GuiGraphicsExtractor g, double a) {
        final int y = TRACK_Y;
        // track: dim, low.
        GlassPanel.pill(g, TRACK_X0, y - 2, TRACK_X1, y + 2, 2, GlassPanel.scaleAlpha(0x22FFFFFF, a), GlassPanel.scaleAlpha(0x14FFFFFF, a));

        // The spring can overshoot past the first or last stop; clamping keeps the thumb on the
        // track.
        final double p = Math.clamp(thumb.position(), 0.0, STOPS.length - 1);
        // Index 0 maps to x 10 and index 3 to x 174; a spring position of 1.5 lands at x 92.
        final int thumbX = (int) Math.round(TRACK_X0 + (TRACK_X1 - TRACK_X0) * (p / (STOPS.length - 1)));
        // progress to the thumb.
        GlassPanel.pill(g, TRACK_X0, y - 2, Math.max(TRACK_X0 + 4, thumbX), y + 2, 2, GlassPanel.scaleAlpha(ACCENT, a), GlassPanel.scaleAlpha(ACCENT, a));

        // The four snap-stops as labels under the track.
        for (int i = 0; i < STOPS.length; i++) {
            final int tx = stopX(i);
            final String s = Integer.toString(STOPS[i]);
            GlassPanel.text(g, s, tx - GlassPanel.textWidth(s, SMALL) / 2, y + 8, SMALL, GlassPanel.scaleAlpha(DIM, a));
        }

        // the thumb.
        GlassPanel.pill(g, thumbX - 6, y - 6, thumbX + 6, y + 6, 6, GlassPanel.scaleAlpha(TEXT, a), GlassPanel.scaleAlpha(0xFFFFFFFF, a));
    }

    /** The x of snap-stop {@code i} on the track — linear interpolation. */
    private static int stopX(int i) { return TRACK_X0 + (TRACK_X1 - TRACK_X0) * i / (STOPS.length - 1); }

    /** The closest snap-stop to the {@code target} value. */
    static int indexOf(int target) {
        int best = 0;
        for (int i = 1; i < STOPS.length; i++) {
            // Strict less-than keeps the lower stop on a tie, so a width of 4 picks 3, not 5.
            if (Math.abs(STOPS[i] - target) < Math.abs(STOPS[best] - target)) {
                best = i;
            }
        }
        return best;
    }

    /**
     * A press on the "Collect" button commits the collect signal; a press on the slider picks a snap-stop.
     */
    @Override
    public void press(double x, double y) {
        // The "Collect" button
        if (x >= PILL_X0 && x <= PILL_X1 && y >= PILL_Y0 && y <= PILL_Y1) {
            commit(SEND_COLLECT, 1);
            return;
        }
        // The slider, with a margin around the track:
        if (x >= TRACK_X0 - 8 && x <= TRACK_X1 + 8 && y >= TRACK_Y - 10 && y <= TRACK_Y + 10) {
            pick(x);
        }
    }

    /**
     * Dragging over the slider picks and commits the nearest snap-stop.
     */
    @Override
    public void drag(double x, double y) {
        if (y >= TRACK_Y - 10 && y <= TRACK_Y + 10 && x >= TRACK_X0 - 8 && x <= TRACK_X1 + 8) {
            pick(x);
        }
    }

    @Override
    public void release() {
        // nothing: press and drag already commit.
    }

    /** Maps x to the nearest snap-stop, moves the thumb there and commits the width. */
    private void pick(double x) {
        // Presses in the end margins clamp to the first or last stop.
        final double t = Math.clamp((x - TRACK_X0) / (double) (TRACK_X1 - TRACK_X0), 0.0, 1.0);
        // Rounding picks the nearest stop, e.g. x = 50 gives t ≈ 0.24, so index 1 (width 5).
        final int index = (int) Math.round(t * (STOPS.length - 1));
        // Set locally at once so the page shows the choice before the server echoes it back
        // through setServer.
        this.widthValue = STOPS[index];
        thumb.setTarget(index);
        // Drag calls this on every move, so one stop may be committed many times during a drag.
        commit(SEND_WIDTH, STOPS[index]);
    }

    /**
     * The localised strings of the page.
     */
    public interface Words {

        /**
         * The unit shown under the hero number.
         */
        String unit();

        /**
         * The stored XP line (with the formatted value inserted).
         */
        String stored(String xp);

        /**
         * The label of the "Collect" button.
         */
        String collect();

        /**
         * The label of the slider.
         */
        String width();

        /**
         * The state line for the given grinder state.
         */
        String state(GrinderState state);
    }

}
