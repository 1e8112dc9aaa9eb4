package com.ralvivio.v1.client.ui.orrery;

import com.ralvivio.v1.industry.smes.SmesTier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * The open assembler page.
 *
 * <p>A squircle tile fills with the tier's liquid as the server's permille
 * climbs; beside it sit the tier name, the status line, two pills (capacity
 * and time) and a slot-reel dial for picking the tier.
 *
 * <p>Selection lives in the page and is applied optimistically; if the server
 * does not echo the pick within {@link #ECHO_TIMEOUT} seconds, the selection
 * falls back to the reported tier.
 */
public final class CellAssemblerPage extends MachinePage {

    /** Words the content needs; the screen owns translation and formatting. */
    public interface Words {
        String tierName(int tier);

        String label(boolean assembling);

        /** The status line for this condition. */
        String status(CellAssemblerStatus.Line line, int percent);

        String capacity(int tier);

        String time(int tier);
    }

    /** Slot of the selected tier, apply-and-echo (see class doc). */
    public static final int KEY_TIER = 0;

    /** Seconds the optimistic pick trusts itself before yielding to the echo. */
    public static final double ECHO_TIMEOUT = 1.0;

    private static final SmesTier[] TIERS = SmesTier.values();

    /** Angular frequency of the liquid-level spring. */
    private static final double FILL_OMEGA = Math.sqrt(420.0);
    /** Damping below 1, so the level overshoots slightly before settling. */
    private static final double FILL_ZETA = 0.82;

    /** Pane rise on open, in layout units. */
    private static final double LIFT = 16.0;

    // -- Typography sizes in px at unit scale; text scale = px / FONT_EM ------

    /** Height of the font's em, in px. */
    private static final double FONT_EM = 9.0;
    private static final double HERO_PX = 52.0;
    private static final double TILE_NAME_PX = 13.0;
    private static final double LABEL_PX = 11.0;
    private static final double STATE_PX = 12.0;
    private static final double PILL_PX = 11.5;
    private static final double DIAL_PX = 15.0;

    /** Widest the hero name may draw before it is scaled down. */
    private static final double HERO_MAX_W = 284.0;

    /** Pixel size of the corona sprite. */
    private static final int CORONA_SIZE = 256;

    // -- Colours -------------------------------------------------------------

    private static final int SECONDARY = 0xFF86868B;
    private static final int PILL_TEXT = 0xFFC7C7CC;
    private static final int DOT_LIT = 0xFFFFD27A;
    private static final int DOT_COLD = 0xFF48484C;
    /** Glow around the status dot while assembling. */
    private static final int DOT_GLOW = 0x66FFB040;

    /** Tile wash and rims, and the pill fill and outline. */
    private static final int TILE_FILL = 0x14FFFFFF;
    private static final int TILE_RIM_LIT = 0x4DFFFFFF;
    private static final int TILE_RIM_SHADE = 0x14FFFFFF;
    private static final int PILL_FILL = 0x0FFFFFFF;
    private static final int PILL_LIGHT = 0x24FFFFFF;
    private static final int DIAL_TEXT = 0xFFF5F5F7;
    private static final int DIAL_TICK = 0xFF8E8E93;
    private static final int DIAL_MARK = 0xFFFFFFFF;
    private static final int DIAL_WELL = 0x0DFFFFFF;

    // -- Slot reel ------------------------------------------------------------

    private static final double DIAL_OMEGA = 16.0;
    private static final double DIAL_ZETA = 0.92;
    private static final double DRAG_SLOP = 3.0;
    /** Gradient positions of the fill stops: lightened, base, darkened. */
    private static final float[] FILL_AT = { 0f, 0.5f, 1f };

    private final Words words;

    private CellAssemblerLayout geo;
    private double fade;
    private boolean primed;

    /** Server snapshot, refreshed by {@link #setServer}. */
    private int serverTier;
    private int jobTier = -1;
    private int permille;
    private boolean formed;
    private boolean stalled;
    private boolean missing;

    /** Slot selection; {@code pending} is the optimistic pick awaiting the
        server's echo, -1 when none. */
    private int selected;
    private int pending = -1;
    private double pendingAge;

    /** Liquid level, 0..1 of the tile. */
    private final Spring fill = new Spring(0, FILL_OMEGA, FILL_ZETA);

    // -- Slot reel state (stops laid out once) --------------------------------

    private final Spring dial = new Spring(0, DIAL_OMEGA, DIAL_ZETA);
    private final String[] dialNames = new String[12];
    private final double[] dialWidths = new double[12];
    private final double[] dialStops = new double[12];
    private boolean stopsReady;
    private boolean dragging;
    private double dragStartX;
    private double dragStartPos;
    private boolean dragMoved;
    /** Arc offset of the pressed point from the dial position, used to snap
        on a tap release; NaN = no press. */
    private double pressOffset = Double.NaN;

    /** Fill gradient stops, re-derived on tier change. */
    private final int[] fillStops = new int[3];
    /**
     * -2 cannot be a displayed tier (idle jobs show the selection, at least 0), so the first frame
     * always fills the texts.
     */
    private int textTier = -2;
    private String heroName = "";
    private String tileName = "";
    private String capacityText = "";
    private String timeText = "";
    private int labelFlag = -1;
    private String labelText = "";
    /**
     * Starts at a value no real key reaches, forcing the first status build.
     */
    private int statusKey = Integer.MIN_VALUE;
    private String statusText = "";

    public CellAssemblerPage(Words words) {
        super(1);
        this.words = words;
    }

    @Override
    public String title() {
        return "Quantum Cell Assembler";
    }

    @Override
    public void layout(int width, int height) {
        // The layout is rebuilt only when the size changes; compared before super.layout updates
        // width and height.
        if (geo == null || width != this.width || height != this.height) {
            geo = CellAssemblerLayout.of(width, height);
        }
        super.layout(width, height);
    }

    private CellAssemblerLayout geo() {
        if (geo == null) {
            // Fallback for input or render before the first layout; the size is kept at least 1.
            geo = CellAssemblerLayout.of(Math.max(1, width), Math.max(1, height));
        }
        return geo;
    }

    /** The animator's eased open progress: the whole face lifts in together. */
    public void setOpen(double progress) {
        fade = Math.clamp(progress, 0, 1);
    }

    /** Fold one server update in: station state plus the reported cell tier. */
    public void setServer(int tier, int job, int permille, boolean formed,
            boolean stalled, boolean missing) {
        this.serverTier = tier;
        this.jobTier = job;
        this.permille = permille;
        this.formed = formed;
        this.stalled = stalled;
        this.missing = missing;
        // With no pick in flight every update overwrites the selection; while one is pending, only
        // an echo of that exact tier clears it, so stale updates cannot yank the reel back
        // mid-change.
        if (pending < 0) selected = tier;
        else if (tier == pending) { pending = -1; selected = tier; }
    }

    /** Moves the selection by {@code delta} tiers, clamped to the reel's ends. */
    public void step(int delta) {
        // The reel has twelve stops, 0 to 11, matching the fixed-size dial arrays.
        select(Math.clamp(selected + delta, 0, 11));
    }

    /** Select {@code index} and apply it ({@code commit(KEY_TIER, …)}),
        optimistic until echoed. */
    public void select(int index) {
        int next = Math.clamp(index, 0, 11);
        // Reselecting the current tier sends nothing and leaves any pending pick untouched.
        if (next == selected) return;
        selected = next;
        pending = next;
        pendingAge = 0;
        commit(KEY_TIER, next);
    }

    public int selectedTier() {
        return selected;
    }

    /** Press on the dial starts a drag; a press that never moves past the
        slop is a tap, snapped at release. */
    @Override
    public void press(double mouseX, double mouseY) {
        double arc = geo().dialArcAt(mouseX, mouseY);
        // A press off the dial arc, or before the first render has laid out stops, is ignored and
        // starts no drag.
        if (Double.isNaN(arc) || !stopsReady) return;
        dragging = true;
        dragMoved = false;
        dragStartX = mouseX;
        dragStartPos = dial.position();
        pressOffset = arc;
    }

    /** Past the slop, the dial follows the drag, rubber-banded past either end. */
    @Override
    public void drag(double mouseX, double mouseY) {
        if (!dragging) return;
        double arc = geo().dragToArc(mouseX - dragStartX);
        // Once the drag passes the slop it stays a drag even if the pointer returns, so the
        // release will not be read as a tap.
        if (Math.abs(arc) > DRAG_SLOP) dragMoved = true;
        if (dragMoved) {
            // Dragging right moves the reel toward lower stops, hence the subtraction.
            double target = dragStartPos - arc;
            double end = dialStops[11];
            if (target < 0) target = -rubber(-target);
            else if (target > end) target = end + rubber(target - end);
            dial.jumpTo(target);
        }
    }

    /** Selects the stop nearest the dragged position, or the tapped one. */
    @Override
    public void release() {
        if (!dragging) return;
        dragging = false;
        if (dragMoved) {
            select(CellAssemblerLayout.nearestStop(dialStops, dial.position()));
        } else if (!Double.isNaN(pressOffset)) {
            // A tap selects the stop under the pressed point: the dial position plus the press's
            // arc offset.
            select(CellAssemblerLayout.nearestStop(dialStops, dial.position() + pressOffset));
        }
        pressOffset = Double.NaN;
    }

    /** Soft resistance past either end of the reel. */
    private static double rubber(double over) {
        // Overshoot eases toward a 40-unit limit: 40 over gives 20, 120 over gives 30, and it
        // never reaches 40.
        return 40 * over / (40 + over);
    }

    /** Wheel steps one tier. */
    @Override
    public void scroll(double mouseX, double mouseY, double delta) {
        if (delta > 0) step(1);
        else if (delta < 0) step(-1);
    }

    @Override
    public void render(GuiGraphicsExtractor g, int mouseX, int mouseY, double dt) {
        // Frame time is capped at 50 ms so a stall or a paused frame cannot kick the springs or
        // age the pending pick by a large jump.
        double dtc = Math.min(dt, 0.05);
        if (pending >= 0) {
            pendingAge += dtc;
            // If the echo has not arrived within the timeout, the pick is dropped and the
            // selection snaps back to whatever the server last reported.
            if (pendingAge >= ECHO_TIMEOUT) { pending = -1; selected = serverTier; }
        }

        CellAssemblerLayout geo = geo();
        double u = geo.unit();
        double f = fade;
        boolean assembling = CellAssemblerStatus.assembling(jobTier);
        // During a job the tile shows the tier being built, not the reel's selection.
        int displayed = assembling ? jobTier : selected;
        refreshTexts(displayed, assembling);

        double target = Math.clamp(permille / 1000.0, 0, 1);
        fill.setTarget(target);
        // The first frame snaps the liquid to the server level, so opening on a half-full job does
        // not show it filling from empty.
        if (!primed) { fill.jumpTo(target); primed = true; }
        fill.step(dtc);

        // Stops are measured once, from label widths at unit scale; dial positions are in those
        // unit-scale widths, so a resize does not re-lay them.
        if (!stopsReady) {
            double dialScale = DIAL_PX / FONT_EM;
            for (int i = 0; i < 12; i++) {
                dialWidths[i] = GlassPanel.textWidth(dialName(i), dialScale);
            }
            CellAssemblerLayout.dialStops(dialWidths, dialStops);
            // Jumping rather than springing keeps the reel from sweeping in from stop 0 on the
            // first frame.
            dial.jumpTo(dialStops[selected]);
            stopsReady = true;
        }
        // While dragging, the drag handler owns the dial position through jumpTo, so the spring
        // must not pull it back toward the selected stop.
        if (!dragging) {
            dial.setTarget(dialStops[selected]);
            dial.step(dtc);
        }

        // The pane rises as it opens: the animator eases, the slide follows it.
        g.pose().pushMatrix();
        g.pose().translate(0, (float) ((1.0 - f) * LIFT * u));
        int x0 = geo.panelX();
        int y0 = geo.panelY();
        int x1 = x0 + geo.panelW();
        int y1 = y0 + geo.panelH();
        GlassPanel.shadows(g, x0, y0, x1, y1, u, f);
        GlassPanel.body(g, x0, y0, x1, y1, geo.panelR(), f);

        drawTile(g, geo, displayed, f);
        drawLabel(g, geo, f);
        drawHero(g, geo, f);
        drawState(g, geo, assembling, f);
        drawPills(g, geo, f);
        drawDial(g, geo, f);
        g.pose().popMatrix();
    }

    private void refreshTexts(int displayed, boolean assembling) {
        if (displayed != textTier) {
            textTier = displayed;
            heroName = words.tierName(displayed);
            tileName = heroName;
            capacityText = words.capacity(displayed);
            timeText = words.time(displayed);
            // Accent colours are RGB only; full alpha is forced here so the lerps and scaleAlpha
            // start from an opaque colour.
            int accent = 0xFF000000 | TIERS[displayed].accentRgb();
            fillStops[0] = GlassPanel.lerp(accent, 0xFFFFFFFF, 0.55);
            fillStops[1] = accent;
            fillStops[2] = GlassPanel.lerp(accent, 0xFF000000, 0.35);
        }
        int label = assembling ? 1 : 0;
        if (label != labelFlag) {
            labelFlag = label;
            labelText = words.label(assembling);
        }
        CellAssemblerStatus.Line line = CellAssemblerStatus.line(
                formed, stalled, missing, assembling);
        int percent = CellAssemblerStatus.percent(permille);
        // Line and percent packed into one key so the string is rebuilt only when either changes;
        // percent is at most 100, so ordinals never collide.
        int key = line.ordinal() * 1000 + percent;
        if (key != statusKey) {
            statusKey = key;
            statusText = line == CellAssemblerStatus.Line.NONE
                    ? "" : words.status(line, percent);
        }
    }

    private void drawTile(GuiGraphicsExtractor g, CellAssemblerLayout geo, int displayed, double f) {
        int x0 = geo.tileX();
        int y0 = geo.tileY();
        int x1 = x0 + geo.tileW();
        int y1 = y0 + geo.tileH();
        int r = geo.tileW() / 2;

        // The well: a low-alpha wash with the liquid drawn into it.
        Squircle.fill(g, x0, y0, x1, y1, r, GlassPanel.scaleAlpha(TILE_FILL, f));
        double level = Math.clamp(fill.position(), 0, 1);
        // The surface row counts up from the tile bottom; a level of 0 gives surface equal to y1
        // and skips the liquid entirely.
        int surface = y1 - (int) Math.round(level * geo.tileH());
        if (surface < y1) {
            GlassPanel.gradientRows(g, x0, y0, x1, y1, r,
                    surface, fillStops, FILL_AT, y0, y1, f);
            // The tier corona glows at the liquid surface.
            int accent = 0xFF000000 | TIERS[displayed].accentRgb();
            OrreryImage.blitCentred(g, SunV2Page.CORONA, CORONA_SIZE, geo.tileCentreX(),
                    surface, 2.2 * geo.tileW(), GlassPanel.scaleAlpha(accent, f * 0.35));
        }
        Squircle.rim(g, x0, y0, x1, y1, r,
                GlassPanel.scaleAlpha(TILE_RIM_LIT, f), GlassPanel.scaleAlpha(TILE_RIM_SHADE, f));

        // The tier name, centred under the tile.
        double nameScale = TILE_NAME_PX / FONT_EM * geo.unit();
        int nameX = geo.tileCentreX()
                - Math.round((float) font().width(OrreryText.cachedDisplay(tileName))
                        * (float) nameScale) / 2;
        GlassPanel.display(g, tileName, nameX, geo.panelY(262), nameScale,
                GlassPanel.scaleAlpha(PILL_TEXT, f));
    }

    private void drawLabel(GuiGraphicsExtractor g, CellAssemblerLayout geo, double f) {
        double s = LABEL_PX / FONT_EM * geo.unit();
        GlassPanel.text(g, labelText, geo.panelX(186), geo.panelY(44),
                s, GlassPanel.scaleAlpha(SECONDARY, f));
    }

    private void drawHero(GuiGraphicsExtractor g, CellAssemblerLayout geo, double f) {
        double s = HERO_PX / FONT_EM * geo.unit();
        double width = font().width(OrreryText.cachedDisplay(heroName)) * s;
        double max = geo.len(HERO_MAX_W);
        // Oversized names are scaled down to exactly the maximum width; the width check avoids
        // dividing by zero for an empty name.
        if (width > max && width > 0) s = s * max / width;
        GlassPanel.metalNumber(g, heroName, geo.panelX(186), geo.panelY(64),
                geo.len(2), s, f);
    }

    private void drawState(GuiGraphicsExtractor g, CellAssemblerLayout geo, boolean assembling, double f) {
        double u = geo.unit();
        double s = STATE_PX / FONT_EM * u;
        int y = geo.panelY(150);
        int x = geo.panelX(186);

        // The status dot, with a corona glow while assembling.
        int px = geo.len(7);
        int cx = x + px / 2;
        int cy = y + (int) Math.round(3.5 * s);
        if (assembling) {
            OrreryImage.blitCentred(g, SunV2Page.CORONA, CORONA_SIZE, cx, cy,
                    px * 4.0, GlassPanel.scaleAlpha(DOT_GLOW, f));
        }
        AntiAliasedShapes.disc(g, cx, cy, px / 2.0, GlassPanel.scaleAlpha(assembling ? DOT_LIT : DOT_COLD, f));

        // The status text, clipped to the pane.
        if (!statusText.isEmpty()) {
            int right = geo.panelX() + geo.panelW() - geo.len(20);
            // The scissor keeps a long status string from running past the pane's right margin.
            g.enableScissor(x, y - geo.len(2), right, y + geo.len(18));
            GlassPanel.text(g, statusText, x + geo.len(14), y,
                    s, GlassPanel.scaleAlpha(PILL_TEXT, f));
            g.disableScissor();
        }
    }

    private void drawPills(GuiGraphicsExtractor g, CellAssemblerLayout geo, double f) {
        int x = geo.panelX(186);
        int y = geo.panelY(190);
        int w1 = drawPill(g, geo, x, y, capacityText, f);
        drawPill(g, geo, x + w1 + geo.len(8), y, timeText, f);
    }

    /** One outline capsule with its text; returns its width. */
    private int drawPill(GuiGraphicsExtractor g, CellAssemblerLayout geo, int x, int y, String text, double f) {
        int h = geo.len(28);
        double s = PILL_PX / FONT_EM * geo.unit();
        int width = (int) Math.ceil(GlassPanel.textWidth(text, s)) + geo.len(22);
        GlassPanel.pill(g, x, y, x + width, y + h, h / 2,
                GlassPanel.scaleAlpha(PILL_FILL, f), GlassPanel.scaleAlpha(PILL_LIGHT, f));
        int ty = y + (h - (int) Math.round(7.0 * s)) / 2;
        GlassPanel.text(g, text, x + geo.len(11), ty,
                s, GlassPanel.scaleAlpha(PILL_TEXT, f));
        return width;
    }

    /**
     * The slot reel: tier names and ticks laid along a curved dial, scaled and
     * faded by their angle from the centre mark.
     */
    private void drawDial(GuiGraphicsExtractor g, CellAssemblerLayout geo, double f) {
        double u = geo.unit();
        int cx = geo.dialCentreX();
        int cy = geo.dialY();
        int half = geo.dialHalfWidth();
        int well = geo.len(30);
        GlassPanel.pill(g, cx - half - geo.len(14), cy - well / 2, cx + half + geo.len(14), cy + well / 2,
                well / 2, GlassPanel.scaleAlpha(DIAL_WELL, f), GlassPanel.scaleAlpha(DIAL_WELL, f));

        double position = dial.position();
        g.enableScissor(cx - half - geo.len(10), cy - well, cx + half + geo.len(10), cy + well);
        int labelY = cy + geo.len(9);
        // Ticks: a major at each stop and three minors between neighbouring stops.
        for (int n = 0; n < 12; n++) {
            // The last stop has no neighbour to the right, so it draws only its major tick; the
            // others draw one major and three minors at quarter spacing.
            int minors = n == 11 ? 1 : 4;
            for (int minor = 0; minor < minors; minor++) {
                double stop = minor == 0 ? dialStops[n]
                        : dialStops[n] + (dialStops[n + 1] - dialStops[n]) * minor / 4.0;
                double angle = CellAssemblerLayout.dialAngle(stop - position);
                // Marks further than one radian from the centre are hidden round the curl of the
                // dial.
                if (Math.abs(angle) > 1.0) continue;
                double cosA = Math.cos(angle);
                int tx = cx + geo.dialX(angle);
                int h = geo.len(minor == 0 ? 5 : 2.5);
                int a = GlassPanel.scaleAlpha(DIAL_TICK, f * cosA * cosA * 0.8);
                g.fill(tx, labelY, tx + Math.max(1, geo.len(1)), labelY + h, a);
            }
        }

        double dialScale = DIAL_PX / FONT_EM * u;
        for (int n = 0; n < 12; n++) {
            double angle = CellAssemblerLayout.dialAngle(dialStops[n] - position);
            if (Math.abs(angle) > 1.0) continue;
            double cosA = Math.cos(angle);
            // Closeness to the centre mark, relative to the gap to the previous stop.
            double gap = n == 0 ? dialStops[1] : dialStops[n] - dialStops[n - 1];
            double prox = Math.clamp(1 - Math.abs(dialStops[n] - position) / gap, 0, 1);
            double scale = dialScale * (0.7 + 0.3 * cosA);
            String name = dialName(n);
            int labelW = Math.round(GlassPanel.textWidth(name, scale));
            int x = cx + geo.dialX(angle) - labelW / 2;
            int yOff = cy - (int) Math.round(7.0 * scale) / 2 - geo.len(4);
            // Brighter near the mark; faded towards the curl and where the
            // label runs past the dial's edge.
            int col = GlassPanel.lerp(DIAL_TICK, DIAL_TEXT, prox);
            // Labels fade out over the last 0.35 rad before the one-radian cut-off, reaching zero
            // at the edge.
            double fade = Math.clamp((1 - Math.abs(angle)) / 0.35, 0, 1);
            int spanHalf = labelW / 2;
            // A label whose half-width reaches past the dial's half-width fades in proportion to
            // how far it overhangs.
            if (Math.abs(geo.dialX(angle)) + spanHalf > half) {
                fade *= Math.clamp(1 - (double) (Math.abs(geo.dialX(angle)) + spanHalf - half)
                        / Math.max(1, spanHalf), 0, 1);
            }
            GlassPanel.text(g, name, x, yOff, scale,
                    GlassPanel.scaleAlpha(col, f * fade * (0.25 + 0.75 * cosA * cosA)));
        }
        g.disableScissor();

        // The centre mark.
        int py = cy + geo.len(8);
        int pw = Math.max(1, geo.len(1.5));
        int ph = geo.len(6);
        g.fill(cx, py, cx + pw, py + ph, GlassPanel.scaleAlpha(DIAL_MARK, f));
    }

    /** Cached dial label. */
    private String dialName(int tier) {
        String n = dialNames[tier];
        if (n == null) {
            n = words.tierName(tier);
            dialNames[tier] = n;
        }
        return n;
    }

    private static Font font() {
        return Minecraft.getInstance().font;
    }
}
