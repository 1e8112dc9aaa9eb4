package com.ralvivio.v1.client.ui.orrery;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * The shared shape of the value pages: a hero number with a continuous slider beneath it,
 * one quiet line saying what the slider sets, and "More" for the figures a curious
 * Commander can open on their own.
 *
 * <p>The number is the largest type on the page, because it is the thing being decided.
 * Everything extra hides behind "More" so a first glance is never spent on readouts. The
 * number tracks the drag at once, eased by a {@link Spring}, and the real value is committed
 * only on release.</p>
 *
 * <p>Subclasses supply the readable words and units; the machinery — layout, drag, spring,
 * and the commit discipline — lives here, once.</p>
 */
public abstract class PlainPage extends MachinePage {

    /** The form's ground, and the ink read out against it. */
    public static final int BACKGROUND = 0xFF0B0C0F;
    public static final int TEXT = 0xFFF2F2F4;
    public static final int SECONDARY = 0xFF9A9AA0;
    /** The least important word here. */
    public static final int FAINT = 0xFF5A5A62;
    /** The slider's unfilled track. */
    public static final int TRACK = 0xFF2A2B30;

    /** Text scales for the hero number, its label, and captions. */
    public static final float HERO = 4.5f;
    public static final float LABEL = 1.75f;
    public static final float CAPTION = 1.25f;

    private final ValueMap map;
    private final Spring heroSpring = new Spring(0, 14, 1);
    private final Spring thumb = new Spring(0, 22, 1);

    /** The value being dragged, in the value's own units; it meets the server only on release. */
    private double value;

    /** True while the finger is down; the displayed value then belongs to the user, not the server. */
    private boolean dragging;

    /** Whether "More" has been opened (a plain, per-visit disclosure). */
    private boolean moreOpen;

    /** Whether the hero spring has been placed on its real target yet, so it does not ease up from zero. */
    private boolean heroPrimed;

    private long lastNanos;

    protected PlainPage(final ValueMap map, final double initial) {
        super(1);
        this.map = map;
        // The starting value is clamped into the map's range before the thumb is placed, so an
        // out-of-range initial never puts the knob off the track.
        this.value = Math.clamp(initial, map.min(), map.max());
        this.thumb.jumpTo(map.positionOf(this.value));
    }

    /** Which input key this page reads back from the server. */
    protected abstract int sliderKey();

    /** The packet value for a slider position, so the screen and the wire agree on one rounding. */
    protected abstract double commitValue(double shown);

    /** The shown value for a value last received from the server. */
    protected abstract double fromCommit(double received);

    /** The hero number, formatted. */
    protected abstract String heroText(double shown);

    /** The continuous number the hero eases toward. */
    protected abstract double heroTarget(double value);

    /** The single line below the number, naming what the number is. */
    protected abstract String heroLabel();

    /** The line above the slider: what the setting does, in ordinary words. */
    protected abstract String sliderLabel(double value);

    /** The figures shown by default: at most three are drawn, each already worded. */
    protected abstract String[] readouts();

    /** The figures revealed by "More": several, each already worded. */
    protected String[] moreLines() {
        return new String[0];
    }

    protected String moreLabel() {
        return "More";
    }

    protected String lessLabel() {
        return "Less";
    }

    public double value() {
        return value;
    }

    public boolean moreOpen() {
        return moreOpen;
    }

    @Override
    public void setInput(final int key, final double received) {
        super.setInput(key, received);
        // While a drag is in progress the server's echo is ignored, so a packet arriving mid-drag
        // cannot yank the number out from under the finger.
        if (key == sliderKey() && !dragging) {
            // The received value is converted back to shown units and clamped, so a server value
            // outside the map still lands on the track.
            value = Math.clamp(fromCommit(received), map.min(), map.max());
        }
    }

    @Override
    public String title() {
        return heroLabel();
    }

    protected int cx() {
        return width / 2;
    }

    protected int sliderLeft() {
        return (int) (width * 0.18);
    }

    protected int sliderRight() {
        return (int) (width * 0.82);
    }

    protected int sliderY() {
        return (int) (height * 0.60);
    }

    protected int heroY() {
        return (int) (height * 0.20);
    }

    protected int readoutY() {
        return (int) (height * 0.76);
    }

    protected int moreY() {
        return height - 44;
    }

    private boolean onMore(final double x, final double y) {
        // The hit box sits to the left of the right-aligned "More" word, which ends at width - 40,
        // so taps on the word itself land inside.
        return x >= width - 150 && x <= width - 40 && y >= moreY() - 14 && y <= moreY() + 16;
    }

    private boolean onSlider(final double x, final double y) {
        // The slider's hit area is padded 24 pixels past each end and 26 above and below, so a
        // press just beyond the track still grabs it and sets the value to an end.
        return x >= sliderLeft() - 24 && x <= sliderRight() + 24 && y >= sliderY() - 26 && y <= sliderY() + 26;
    }

    private double fractionAt(final double x) {
        // Positions outside the track clamp to 0 or 1; for example, on a 400-wide screen the track
        // runs 72 to 328, so x = 200 gives 0.5.
        return Math.clamp((x - sliderLeft()) / (double) (sliderRight() - sliderLeft()), 0, 1);
    }

    @Override
    public void press(final double x, final double y) {
        // "More" is tested first and returns, so a press on it never also starts a drag.
        if (onMore(x, y)) { moreOpen = !moreOpen; return; }
        if (onSlider(x, y)) {
            dragging = true;
            value = map.valueAt(fractionAt(x));
        }
    }

    @Override
    public void drag(final double x, final double y) {
        if (dragging) value = map.valueAt(fractionAt(x));
    }

    @Override
    public void release() {
        // A commit is sent only once per drag, on release; a release without a press on the slider
        // sends nothing.
        if (dragging) {
            dragging = false;
            commit(sliderKey(), commitValue(value));
        }
    }

    @Override
    public void render(final GuiGraphicsExtractor g, final int mouseX, final int mouseY, final double dt) {
        // The step is capped at 0.05 seconds so a long frame settles the springs rather than
        // jumping them.
        final double step = Math.min(dt, 0.05);
        heroSpring.setTarget(heroTarget(value));
        // On the first frame the hero is placed on its target rather than eased up from zero;
        // setTarget must come first because jumpTo also sets the target.
        if (!heroPrimed) {
            heroSpring.jumpTo(heroTarget(value));
            heroPrimed = true;
        }
        heroSpring.step(step);
        thumb.setTarget(map.positionOf(value));
        thumb.step(step);

        final int cx = cx();
        text(g, heroText(heroSpring.position()), cx, heroY(), HERO, TEXT, true);
        // The label sits 46 pixels below the hero's top; the hero is about 36 tall at scale 4.5
        // (the font's 9-pixel glyph times 4), leaving a 10-pixel gap.
        text(g, heroLabel(), cx, heroY() + 36 + 10, LABEL, SECONDARY, true);
        text(g, sliderLabel(value), cx, sliderY() - 34, CAPTION, SECONDARY, true);

        drawSlider(g, thumb.position(), dragging);

        if (moreOpen) {
            final String[] lines = moreLines();
            for (int i = 0; i < lines.length; i++) {
                text(g, lines[i], cx, sliderY() + 44 + i * 18, CAPTION, SECONDARY, true);
            }
        } else {
            final String[] reads = readouts();
            // At most three readouts are drawn; any beyond the third are dropped.
            final int n = Math.min(3, reads.length);
            for (int i = 0; i < n; i++) {
                // The n readouts are spread evenly, the i-th at (i + 1)/(n + 1) of the width; for
                // three that is a quarter, a half and three quarters.
                final int x = (int) (width * (i + 1) / (double) (n + 1));
                text(g, reads[i], x, readoutY(), CAPTION, SECONDARY, true);
            }
        }
        text(g, moreOpen ? lessLabel() : moreLabel(), width - 40, moreY(), CAPTION, FAINT, false, true);
    }

    /** The slider itself: the track, the filled part in the accent, and a round knob. */
    protected void drawSlider(final GuiGraphicsExtractor g, final double position, final boolean active) {
        final int x0 = sliderLeft();
        final int x1 = sliderRight();
        final int y = sliderY();
        final double t = Math.clamp(position, 0, 1);
        final double knob = x0 + t * (x1 - x0);
        AntiAliasedShapes.polyline(g, new double[] {x0, x1}, new double[] {y, y}, new double[] {4, 4}, 2, TRACK, TRACK);
        AntiAliasedShapes.polyline(g, new double[] {x0, knob}, new double[] {y, y}, new double[] {4, 4}, 2, accent(), accent());
        // The soft halo around the knob is drawn only while it is being dragged.
        if (active) AntiAliasedShapes.disc(g, knob, y, 22, OrreryTheme.withOpacity(accent(), 0x33));
        AntiAliasedShapes.disc(g, knob, y, 12, TEXT);
    }

    protected abstract int accent();

    protected static void text(final GuiGraphicsExtractor g, final String s, final int x, final int y, final float size, final int colour, final boolean centred) {
        text(g, s, x, y, size, colour, centred, false);
    }

    protected static void text(final GuiGraphicsExtractor g, final String s, final int x, final int y, final float size, final int colour, final boolean centred, final boolean rightAligned) {
        final Font font = Minecraft.getInstance().font;
        final int w = Math.round(font.width(s) * size);
        // Centring wins over right alignment if both are asked for.
        final int left = centred ? x - w / 2 : rightAligned ? x - w : x;
        g.pose().pushMatrix();
        g.pose().translate(left, y);
        // The translate comes before the scale so the left edge is placed in screen pixels and
        // only the glyphs are scaled.
        g.pose().scale(size);
        g.text(font, OrreryText.cached(s), 0, 0, colour, false);
        g.pose().popMatrix();
    }

    protected static int width(final String s, final float size) {
        return Math.round(Minecraft.getInstance().font.width(s) * size);
    }
}
