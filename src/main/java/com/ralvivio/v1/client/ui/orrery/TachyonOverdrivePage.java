package com.ralvivio.v1.client.ui.orrery;

import com.ralvivio.v1.industry.overdrive.OverdriveState;
import com.ralvivio.v1.industry.overdrive.TachyonOverdriveTuning;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * The overdrive page: the centre reads the effective speed multiplier, and one slider sets the
 * overdrive level. Above the slider two interwoven rings spin at the angles the server reports.
 */
public final class TachyonOverdrivePage extends PlainPage {

    /** The slider key. */
    public static final int KEY_LEVEL = 0;

    /** Segments per ring outline. */
    private static final int LIVE_STEPS = 56;

    private static final int CYAN_ARGB = 0xFF5CF2FF;
    private static final int VIOLET_ARGB = 0xFFB07CFF;
    private static final int TRACK_DIM = 0xFF2A2B30;

    /** Localised words the page places but never assembles. */
    public interface Words {
        String heroLabel();
        String level(int x);
        String status(OverdriveState state);
        String draw(long fePerTick);
        String machine(String name);
        String noMachine();
        String boost(String tier);
    }

    private final Words words;

    private OverdriveState state = OverdriveState.NO_MACHINE;
    /**
     * Zero or below means no machine. speedAt and heroText both test this.
     */
    private int machineQuarters = 0;
    private String machineName = "";
    private double ringA, ringB;
    private boolean running;

    public TachyonOverdrivePage(Words words) {
        super(ValueMap.linear(100.0, 1000.0), 200.0);
        this.words = words;
    }

    /** Server feed: machine state, its speed in quarters, and its name. */
    public void setServer(OverdriveState state, int machineQuarters, String machineName) {
        this.state = state;
        this.machineQuarters = machineQuarters;
        this.machineName = machineName;
    }

    /** The living rings: two spin angles and whether the machine is running. */
    public void setLiving(double ringADegrees, double ringBDegrees, boolean running) {
        this.ringA = ringADegrees;
        this.ringB = ringBDegrees;
        this.running = running;
    }

    /** The effective speed multiplier the centre reads (0 = no machine). */
    public double speedAt(double percent) {
        if (machineQuarters <= 0) {
            return 0;
        }
        int boost = TachyonOverdriveTuning.boostQuarters((int) Math.round(percent));
        // Quarters times quarters gives sixteenths. For example, 4 (x1) times 8 (x2) is 32 / 16 =
        // x2.0. The product is capped at 800, which reads x50.0.
        return Math.min(machineQuarters * boost, 800) / 16.0;
    }

    @Override protected int sliderKey() {
        return KEY_LEVEL;
    }

    @Override protected double commitValue(double shown) {
        // Rounded to whole percent first, then snapped by the tuning.
        return TachyonOverdriveTuning.snap((int) Math.round(shown));
    }

    @Override protected double fromCommit(double received) {
        return received;
    }

    @Override protected String heroText(double shown) {
        // Locale.ROOT keeps the decimal point a dot whatever the player's locale.
        return machineQuarters <= 0 ? words.noMachine() : String.format(Locale.ROOT, "×%.1f", shown);
    }

    @Override protected double heroTarget(double value) {
        return speedAt(value);
    }

    @Override protected String heroLabel() {
        return words.heroLabel();
    }

    @Override protected String sliderLabel(double value) {
        return words.level((int) Math.round(value));
    }

    @Override protected String[] readouts() {
        // The draw follows the slider's current value, not a committed one.
        long draw = TachyonOverdriveTuning.draw((int) Math.round(value()));
        String line = words.status(state) + "  ·  " + words.draw(draw) + "  ·  "
                + (machineQuarters <= 0 ? words.noMachine() : words.machine(machineName));
        return new String[]{line};
    }

    @Override protected int heroY() {
        return (int) (height * 0.06) + 16;
    }

    @Override protected int sliderY() {
        return (int) (height * 0.70);
    }

    @Override protected int readoutY() {
        // The readout line sits a fixed 34 px below the slider.
        return sliderY() + 34;
    }

    @Override protected String moreLabel() {
        return "";
    }

    @Override protected String[] moreLines() {
        return new String[0];
    }

    /** Presses in the bottom-right corner are ignored. */
    @Override public void press(double x, double y) {
        // The ignored corner is 220 px wide and 80 px tall at the bottom right.
        if (x >= width - 220 && y >= height - 80) {
            return;
        }
        super.press(x, y);
    }

    @Override public void render(GuiGraphicsExtractor g, int mouseX, int mouseY, double dt) {
        // The rings go first, so the page's own content paints over them.
        drawLiving(g);
        super.render(g, mouseX, mouseY, dt);
    }

    /**
     * Two interwoven ellipses (cyan ring A / violet ring B) around a small core disc with a diamond
     * of spokes. Each ring's head bead rides its own reported angle, and everything is dimmer when
     * the machine is idle.
     */
    private void drawLiving(GuiGraphicsExtractor g) {
        double cx = width / 2.0;
        double r = Math.min(width, height) * 0.135;
        // Ring B's top, cy - r, lands at 0.195 * height + 68.
        double cy = height * 0.195 + 68.0 + r; // just under the multiplier
        // An idle machine draws everything at alpha 0x66, about 40%.
        int alpha = running ? 0xFF000000 : 0x66000000;
        // Ring A is r wide by 0.36r tall, and ring B is the same ellipse turned upright.
        double flat = 0.36;
        double[] xa = new double[LIVE_STEPS + 1], ya = new double[LIVE_STEPS + 1];
        double[] xb = new double[LIVE_STEPS + 1], yb = new double[LIVE_STEPS + 1];
        double[] w = new double[LIVE_STEPS + 1];
        // LIVE_STEPS + 1 points, with the last equal to the first, so each outline closes.
        for (int i = 0; i <= LIVE_STEPS; i++) {
            double t = Math.PI * 2 * i / LIVE_STEPS;
            xa[i] = cx + r * Math.cos(t);
            ya[i] = cy + r * flat * Math.sin(t);
            xb[i] = cx + r * flat * Math.cos(t);
            yb[i] = cy + r * Math.sin(t);
            w[i] = 1.6;
        }
        AntiAliasedShapes.polyline(g, xa, ya, w, LIVE_STEPS + 1, withAlpha(CYAN_ARGB, alpha), withAlpha(VIOLET_ARGB, alpha));
        AntiAliasedShapes.polyline(g, xb, yb, w, LIVE_STEPS + 1, withAlpha(VIOLET_ARGB, alpha), withAlpha(CYAN_ARGB, alpha));
        // A diamond of spokes, then the small core disc.
        double[] dx = {cx, cx + r * 0.30, cx, cx - r * 0.30, cx};
        double[] dy = {cy - r * 0.42, cy, cy + r * 0.42, cy, cy - r * 0.42};
        double[] dw = {1.8, 1.8, 1.8, 1.8, 1.8};
        AntiAliasedShapes.polyline(g, dx, dy, dw, 5, withAlpha(CYAN_ARGB, alpha), withAlpha(VIOLET_ARGB, alpha));
        AntiAliasedShapes.disc(g, cx, cy, r * 0.12, withAlpha(0xFFE6FCFF, alpha));
        // The two head beads, each riding its own ring's angle (cyan = A, violet = B).
        double ta = Math.toRadians(ringA), tb = Math.toRadians(ringB);
        // Each bead uses its own ring's parametrisation, so it stays on that ring's outline.
        AntiAliasedShapes.disc(g, cx + r * Math.cos(ta), cy + r * flat * Math.sin(ta), 2.6, withAlpha(CYAN_ARGB, alpha));
        AntiAliasedShapes.disc(g, cx + r * flat * Math.cos(tb), cy + r * Math.sin(tb), 2.6, withAlpha(VIOLET_ARGB, alpha));
    }

    private static int withAlpha(int argb, int alpha) {
        // Replaces the colour's alpha rather than blending it. For example, 0x66000000 with
        // CYAN_ARGB gives 0x665CF2FF.
        return (argb & 0xFFFFFF) | (alpha & 0xFF000000);
    }

    /** A dim track with a glowing cyan-to-violet fill up to the knob. */
    @Override protected void drawSlider(GuiGraphicsExtractor g, double position, boolean active) {
        int x0 = sliderLeft(), x1 = sliderRight(), y = sliderY();
        double t = Math.clamp(position, 0, 1);
        double knob = x0 + t * (x1 - x0);
        AntiAliasedShapes.polyline(g, new double[]{x0, x1}, new double[]{y, y}, new double[]{4, 4}, 2,
                TRACK_DIM, TRACK_DIM);
        // A wide translucent stroke under the narrow fill gives the glow.
        AntiAliasedShapes.polyline(g, new double[]{x0, knob}, new double[]{y, y}, new double[]{10, 10}, 2,
                0x335CF2FF, 0x33B07CFF);
        AntiAliasedShapes.polyline(g, new double[]{x0, knob}, new double[]{y, y}, new double[]{4, 4}, 2,
                CYAN_ARGB, VIOLET_ARGB);
        if (active) {
            AntiAliasedShapes.disc(g, knob, y, 22, 0x335CF2FF);
        }
        AntiAliasedShapes.disc(g, knob, y, 12, 0xFFF2F2F4);
    }

    @Override protected int accent() {
        return 0xFF6FE7FF; // cyan
    }
}
