package com.ralvivio.v1.client.ui.orrery;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.item.ItemStack;

/**
 * The next-generation assembly line card: a header with the hero line, up to five job rows
 * (the current one tinted, with a progress line) and a row of readout pills.
 *
 * <p>"More…" swaps the job rows for a catalog of uniform rounded-square recipe tiles (eight
 * columns, two visible rows, wheel- and drag-scrollable, scissor-clipped) and the readouts for
 * the queue controls. The whole card rises and fades by the open value set from outside.
 */
public final class AssemblyNgPage extends MachinePage {

    public static final int KEY_MOVE = 0;
    public static final int KEY_SMART = 1;
    public static final int KEY_PAUSE = 2;
    public static final int KEY_ADD_ONE = 3;
    public static final int KEY_ADD_EIGHT = 4;
    public static final int KEY_ADD_INFINITE = 5;
    public static final int KEY_CLEAR = 6;

    /**
     * Count is a preformatted string, not a number.
     */
    public record Job(String name, String count, boolean current, ItemStack icon) {}

    public record Recipe(String name, ItemStack icon) {}

    /**
     * Every field is displayed or acted on as given; strings are shown verbatim.
     */
    public record Snapshot(
            String hero,
            String heroNumber,
            boolean empty,
            String emptyHint,
            String label,
            boolean running,
            List<Job> jobs,
            double progress,
            List<Recipe> recipes,
            String readState,
            String readPerMinute,
            String readEnergy,
            String more,
            String less,
            String recipesHeader,
            String madeLine,
            String infinite,
            String eight,
            String smartLabel,
            String pauseLabel,
            String clearLabel,
            boolean smart,
            boolean paused) {}

    private static final int MAX_JOBS = 5;
    private static final int COLS = 8;
    private static final int VISIBLE_ROWS = 2;
    private static final int CONTROLS = 5;

    // All measurements in design points, scaled through SunV2Layout.
    private static final double PAD = 30;
    private static final double LABEL_PX = 11;
    private static final double LABEL_Y = 30;

    // Hero headline: a metal number with its unit word hanging beside it.
    private static final double HERO_PX = 60;
    private static final double HERO_Y = 46;
    private static final double WORD_PX = 22;

    // Without a number, the hero word draws as plain text at half the hero size.
    private static final double EMPTY_HERO_SCALE = 0.5;

    // Peek rows: job icon · current cue · name · count.
    private static final double HINT_Y = 96;
    private static final double LIST_Y = 124;
    private static final double ROW_H = 26;
    private static final double ROW_STEP = ROW_H + 4;
    private static final double ROW_R = 14;
    private static final double ROW_PX = 11.5;

    // The More… catalog grid: recipe icons in uniform rounded squares, 8px gutters.
    private static final double RECIPES_Y = 142;
    private static final double TILE = 48;
    private static final double TILE_GAP = 8;
    private static final double TILE_R = 14;
    private static final double TILE_ICON = 32;
    private static final double TILE_STEP = TILE + TILE_GAP;

    // Peek rows: the current job gets a tinted fill, an accent bar and a thin progress line.
    private static final double ROW_ICON = 20;
    private static final double ROW_ICON_X = 18;
    private static final double ROW_NAME_X = 44;

    private static final double ITEM_PX = 16; // vanilla item icons are 16px

    // Bounded catalog: two visible rows, wheel-scrollable, with a draggable scrollbar
    // floating in the pane's right margin.
    private static final double GRID_BOTTOM = 246;
    private static final double BAR_X = 478;
    private static final double BAR_W = 4;
    private static final double BAR_MIN = 16;
    private static final int TRACK_BAR = 0x26FFFFFF;
    private static final int THUMB_BAR = 0x73FFFFFF;

    // Controls + readouts: pills along the bottom of the pane.
    private static final double MADE_Y = 268;
    private static final double READ_Y = 290;
    private static final double PILL_H = 26;
    private static final double PILL_PX = 10;
    private static final double PILL_PAD = 8;
    private static final double PILL_GAP = 8;
    private static final double DOT_R = 3;

    private static final double LIFT = 16; // design px the card rises onto the pane's face

    private static final double FONT_EM = 9;

    private static final int BRIGHT = 0xFFFFFFFF;
    private static final int NAME = 0xFFC7C7CC;
    private static final int SECONDARY = 0xFF86868B;
    private static final int FAINT = 0xFF636368;
    private static final int ACCENT = 0xFF60C8E6;
    private static final int DOT_COLD = 0xFF48484C;

    private static final int ROW_FILL = 0x0FFFFFFF;
    private static final int ROW_TINT = 0x1A60C8E6;
    private static final int ROW_LIGHT = 0x24FFFFFF;
    private static final int TRACK = 0x1FFFFFFF;
    private static final int PILL_FILL = 0x0FFFFFFF;
    private static final int PILL_FILL_HOT = 0x1FFFFFFF;
    private static final int PILL_LIGHT = 0x24FFFFFF;
    private static final int MORE_FILL = 0x0DFFFFFF;
    private static final int SELECT_RIM = 0x9960C8E6; // accent rim, selected recipe tile

    /**
     * Hover springs: 0-4 are controls, 5 is More… — read identically by render and
     * pointer.
     */
    private final Spring[] hover = {
        new Spring(0), new Spring(0), new Spring(0), new Spring(0), new Spring(0), new Spring(0)
    };

    private Snapshot snapshot;
    private final String[] controls = new String[CONTROLS];
    // More… catalogue: which recipe is selected, the grid's scroll (rows, animated),
    // and a precomputed "Header · Name" caption per recipe.
    private boolean moreOpen;
    private int selected;
    private String[] recipeCaptions = new String[0];
    private final Spring scroll = new Spring(0);
    private boolean dragging;
    private double dragY;
    private double dragRow;
    // Hero headline split into a big leading number the word hangs beside; the number is
    // empty when the hero doesn't start with one.
    private String heroNumber = "";
    private String heroWord = "";
    private boolean measured;
    private SunV2Layout geo;
    private double fade;

    // Measured hit rects [x, y, w, h]: more button + 5 controls + 3 readouts. Text width
    // varies with content, so each pill is measured to fit its label.
    private final int[] more = new int[4];
    private final int[] ctrl = new int[CONTROLS * 4];
    private final int[] reads = new int[3 * 4];

    public AssemblyNgPage() {
        super(0);
        // The placeholder is passed through update so the controls, captions and hero split are
        // filled in before the first render.
        this.snapshot = new Snapshot("", "", true, "", "", false,
                List.of(), 0, List.of(), "", "", "", "More", "Less", "", "", "\u221E",
                "\u00D78", "", "", "", false, false);
        update(snapshot);
    }

    public void update(Snapshot snapshot) {
        this.snapshot = snapshot;
        // A stale selection would index past the new recipe list and its captions, so it falls
        // back to the first recipe.
        if (selected >= snapshot.recipes().size()) {
            selected = 0;
        }
        controls[0] = snapshot.infinite();
        controls[1] = snapshot.eight();
        controls[2] = snapshot.smartLabel();
        controls[3] = snapshot.pauseLabel();
        controls[4] = snapshot.clearLabel();
        int recipeCount = snapshot.recipes().size();
        // The caption array only ever grows; entries past the current recipe count can be left
        // over, but lookups stay below that count.
        if (recipeCaptions.length < recipeCount) {
            recipeCaptions = new String[recipeCount];
        }
        for (int i = 0; i < recipeCount; i++) {
            recipeCaptions[i] = snapshot.recipesHeader() + " \u00B7 " + snapshot.recipes().get(i).name();
        }
        // Keep the catalog scroll inside the new recipe count.
        scroll.setTarget(clampRow(scroll.target(), recipeCount));
        var hero = snapshot.hero();
        var number = snapshot.heroNumber();
        // The word is split off only when the hero really begins with the number; otherwise the
        // whole hero draws as plain text.
        if (!number.isEmpty() && hero.startsWith(number)) {
            heroNumber = number;
            heroWord = hero.substring(number.length()).trim();
        } else {
            heroNumber = "";
            heroWord = hero;
        }
        // New labels can change pill widths, so the hit rects are measured again before the next
        // render or press.
        measured = false;
    }

    /** Whether the full picker is showing. */
    public boolean moreOpen() {
        return moreOpen;
    }

    /** The card's rise-and-fade — both motions share it. */
    public void setOpen(double fade) {
        // Clamped because the same value drives both the vertical offset and the alpha.
        this.fade = Math.clamp(fade, 0, 1);
    }

    @Override
    public String title() {
        return "Next-generation assembly line";
    }

    // The layout is rebuilt when the screen size changes; render and input only fill it
    // lazily.
    @Override
    public void layout(int screenW, int screenH) {
        // The layout is rebuilt only on a real size change; otherwise the cached geometry and
        // measured rects are kept.
        if (geo == null || screenW != width || screenH != height) {
            geo = SunV2Layout.of(screenW, screenH);
            measured = false;
        }
        super.layout(screenW, screenH);
    }

    private SunV2Layout geo() {
        if (geo == null) {
            // Before the first layout call the size may still be zero, so it is floored at 1 to
            // get a usable layout.
            geo = SunV2Layout.of(Math.max(1, width), Math.max(1, height));
            measured = false;
        }
        return geo;
    }

    // Pill rects for controls, readouts and More… — measured here so render and input
    // always agree.
    private void measure(SunV2Layout s) {
        double u = s.unit();
        var px = PILL_PX / FONT_EM * u; // the readouts' font size
        int h = s.len(PILL_H);
        int y = s.panelY(READ_Y);
        int x = s.panelX(PAD);
        int gap = s.len(PILL_GAP);
        for (int i = 0; i < CONTROLS; i++) {
            int w = GlassPanel.textWidth(controls[i], px) + 2 * s.len(PILL_PAD);
            ctrl[i * 4] = x; ctrl[i * 4 + 1] = y; ctrl[i * 4 + 2] = w; ctrl[i * 4 + 3] = h;
            x += w + gap;
        }
        x = s.panelX(PAD);
        for (int i = 0; i < 3; i++) {
            // Readout 0 reserves 12 design points for its status dot. This matches drawReadouts,
            // which puts the dot 11 points in and starts the text 9 points after it.
            int dot = i == 0 ? s.len(4 + 5 + 3) : 0;
            int w = GlassPanel.textWidth(readText(i), px) + 2 * s.len(PILL_PAD) + dot;
            reads[i * 4] = x; reads[i * 4 + 1] = y; reads[i * 4 + 2] = w; reads[i * 4 + 3] = h;
            x += w + gap;
        }
        // Sized for the wider of More and Less, so the pill keeps its size and position when the
        // label flips.
        int mw = Math.max(GlassPanel.textWidth(snapshot.more(), px),
                GlassPanel.textWidth(snapshot.less(), px)) + 2 * s.len(PILL_PAD);
        // Right-aligned so the pill ends at the same 470 edge as the job rows.
        more[0] = s.panelX(470) - mw; more[1] = y; more[2] = mw; more[3] = h;
        measured = true;
    }

    private void ensureMeasured(SunV2Layout s) {
        if (!measured) {
            measure(s);
        }
    }

    private String readText(int i) {
        return i == 0
                ? snapshot.readState()
                : i == 1 ? snapshot.readPerMinute() : snapshot.readEnergy();
    }

    private static boolean onRect(double mx, double my, int[] rects, int i) {
        // Edges are inclusive, so a point on the shared border of two rects hits both; callers
        // check them in a fixed order.
        return mx >= rects[i] && mx <= rects[i] + rects[i + 2]
                && my >= rects[i + 1] && my <= rects[i + 1] + rects[i + 3];
    }

    // The job rows, in design space, anchored to the pane's padding.
    private static int rowX0(SunV2Layout s) {
        return s.panelX(PAD);
    }

    private static int rowX1(SunV2Layout s) {
        return s.panelX(470);
    }

    private static int rowY(SunV2Layout s, int i) {
        return s.panelY(LIST_Y + i * ROW_STEP);
    }

    private static boolean onRow(SunV2Layout s, double mx, double my, int i) {
        int y = rowY(s, i);
        return mx >= rowX0(s) && mx <= rowX1(s) && my >= y && my <= y + s.len(ROW_H);
    }

    private static int recipeX(SunV2Layout s, int col) {
        return s.panelX(PAD + col * TILE_STEP);
    }

    private int recipeY(SunV2Layout s, int row) {
        return s.panelY(RECIPES_Y + (row - scroll.position()) * TILE_STEP);
    }

    private static int rowsOf(int recipeCount) {
        // Rounds up: 17 recipes fill 3 rows, the last one holding a single tile.
        return (recipeCount + COLS - 1) / COLS;
    }

    private static double maxRow(int recipeCount) {
        // Zero while every row fits in the two visible rows.
        return Math.max(0, rowsOf(recipeCount) - VISIBLE_ROWS);
    }

    private static double clampRow(double row, int recipeCount) {
        return Math.clamp(row, 0, maxRow(recipeCount));
    }

    // Index of the catalog tile at this spot, or -1 (off the top/bottom of the viewport
    // there's nothing to pick).
    private int tileAt(SunV2Layout s, double mx, double my, int count) {
        int top = s.panelY(RECIPES_Y);
        int bottom = s.panelY(GRID_BOTTOM);
        if (my < top || my > bottom) {
            return -1;
        }
        double step = s.len(TILE_STEP);
        double rowF = (my - top) / step + scroll.position();
        int yr = (int) Math.floor(rowF);
        // the gutter between tiles hits nothing — only the tile body counts
        if ((rowF - yr) * step > s.len(TILE)) {
            return -1;
        }
        int x0 = s.panelX(PAD);
        double colF = (mx - x0) / step;
        int col = (int) Math.floor(colF);
        // The column is checked the same way, and columns past the eighth or left of the grid pick
        // nothing.
        if (mx < x0 || col >= COLS || (colF - col) * step > s.len(TILE)) {
            return -1;
        }
        int idx = yr * COLS + col;
        // The last row can be partly filled, so cells past the recipe count pick nothing.
        return idx < count ? idx : -1;
    }

    private static boolean overGrid(SunV2Layout s, double mx, double my) {
        return mx >= s.panelX(PAD) && mx <= s.panelX(BAR_X + BAR_W)
                && my >= s.panelY(RECIPES_Y) && my <= s.panelY(GRID_BOTTOM);
    }

    private static int thumbLen(SunV2Layout s, int recipeCount) {
        // The thumb covers the share of rows that are visible. The track is 104 design points, so
        // 5 rows give 104 × 2 / 5 ≈ 42, and BAR_MIN keeps a long list's thumb grabbable.
        double track = s.len(GRID_BOTTOM - RECIPES_Y);
        return (int) Math.max(s.len(BAR_MIN), Math.round(track * VISIBLE_ROWS / rowsOf(recipeCount)));
    }

    private int thumbTop(SunV2Layout s, int recipeCount) {
        int top = s.panelY(RECIPES_Y);
        int travel = s.len(GRID_BOTTOM - RECIPES_Y) - thumbLen(s, recipeCount);
        double max = maxRow(recipeCount);
        // With nothing to scroll, max is 0 and the thumb stays at the top instead of dividing by
        // zero.
        return top + (max <= 0 ? 0 : (int) Math.round(travel * (scroll.position() / max)));
    }

    private boolean onThumb(SunV2Layout s, double mx, double my, int recipeCount) {
        // No scrollbar is drawn when every row fits, so there is nothing to grab.
        if (rowsOf(recipeCount) <= VISIBLE_ROWS) {
            return false;
        }
        int pad = s.len(4);
        int top = thumbTop(s, recipeCount);
        // The grab area is widened by 4 points on every side because the bar itself is only 4
        // points wide.
        return mx >= s.panelX(BAR_X) - pad && mx <= s.panelX(BAR_X + BAR_W) + pad
                && my >= top - pad && my <= top + thumbLen(s, recipeCount) + pad;
    }

    private int hoveredControl(double mx, double my) {
        // More… is checked first and is live in both modes; control pills react to hover only
        // while the catalog is open.
        if (onRect(mx, my, more, 0)) {
            return 5;
        }
        if (moreOpen) {
            for (int i = 0; i < CONTROLS; i++) {
                if (onRect(mx, my, ctrl, i * 4)) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public void press(double mx, double my) {
        var s = geo();
        ensureMeasured(s);
        if (onRect(mx, my, more, 0)) {
            moreOpen = !moreOpen;
            return;
        }
        if (moreOpen) {
            int recipeCount = snapshot.recipes().size();
            if (onThumb(s, mx, my, recipeCount)) {
                dragging = true;
                dragY = my;
                // Dragging is measured from the row at press time, so each move sets an absolute
                // target and small errors never pile up.
                dragRow = scroll.target();
                return;
            }
            int tile = tileAt(s, mx, my, recipeCount);
            if (tile >= 0) {
                selected = tile;
                // Clicking a tile both selects it and queues one of it at once; the ×8 and
                // infinite pills then apply to that selection.
                commit(KEY_ADD_ONE, tile);
                return;
            }
            // Control rects sit at index × 4 in ctrl, in the same order as the labels in update:
            // infinite, ×8, smart, pause, clear.
            if (onRect(mx, my, ctrl, 0)) {
                commit(KEY_ADD_INFINITE, selected);
            } else if (onRect(mx, my, ctrl, 4)) {
                commit(KEY_ADD_EIGHT, selected);
            } else if (onRect(mx, my, ctrl, 8)) {
                // Toggles send the opposite of the current snapshot state; the new state shows
                // only once a fresh snapshot arrives.
                commit(KEY_SMART, snapshot.smart() ? 0 : 1);
            } else if (onRect(mx, my, ctrl, 12)) {
                commit(KEY_PAUSE, snapshot.paused() ? 0 : 1);
            } else if (onRect(mx, my, ctrl, 16)) {
                commit(KEY_CLEAR, 0);
            }
            return;
        }
        var jobs = snapshot.jobs();
        // Starting at 1 leaves row 0 inert, and at most MAX_JOBS rows are ever hit-tested,
        // matching what drawRows shows.
        for (int i = 1; i < Math.min(MAX_JOBS, jobs.size()); i++) {
            if (onRow(s, mx, my, i)) {
                // Row 0 can't be moved; only the rows after it respond.
                commit(KEY_MOVE, i);
                return;
            }
        }
    }

    /**
     * Centre point of the More… pill, measured on demand so it matches what press tests.
     */
    public int[] moreSpot() {
        ensureMeasured(geo());
        return new int[] {more[0] + more[2] / 2, more[1] + more[3] / 2};
    }

    public int[] jobSpot(int i) {
        var s = geo();
        return new int[] {(rowX0(s) + rowX1(s)) / 2, rowY(s, i) + s.len(ROW_H) / 2};
    }

    public int[] recipeSpot(int i) {
        var s = geo();
        int half = s.len(TILE) / 2;
        // Uses the current animated scroll, so the point moves while the grid is scrolling.
        return new int[] {recipeX(s, i % COLS) + half, recipeY(s, i / COLS) + half};
    }

    public double scrollRow() {
        return scroll.position();
    }

    /** Set the catalog scroll directly (clamped, no animation). */
    public void scrollTo(int row) {
        double r = clampRow(row, snapshot.recipes().size());
        scroll.setTarget(r);
        // Setting both target and position skips the spring animation.
        scroll.jumpTo(r);
    }

    public int recipeCount() {
        return snapshot.recipes().size();
    }

    public int recipeIconCount() {
        int n = 0;
        for (var r : snapshot.recipes()) {
            if (!r.icon().isEmpty()) {
                n++;
            }
        }
        return n;
    }

    @Override
    public void scroll(double mx, double my, double dir) {
        var s = geo();
        if (!moreOpen || dir == 0 || !overGrid(s, mx, my)) {
            return;
        }
        int recipeCount = snapshot.recipes().size();
        // A negative wheel direction moves down one row, and the new target is clamped to the
        // recipe count.
        scroll.setTarget(clampRow(scroll.target() + (dir < 0 ? 1 : -1), recipeCount));
    }

    @Override
    public void drag(double mx, double my) {
        if (!dragging) {
            return;
        }
        var s = geo();
        int recipeCount = snapshot.recipes().size();
        double travel = s.len(GRID_BOTTOM - RECIPES_Y) - thumbLen(s, recipeCount);
        // If the thumb fills the whole track there is no travel to divide by, so the drag does
        // nothing.
        if (travel <= 0) {
            return;
        }
        // The drag distance is taken as a fraction of the thumb's free travel and mapped onto the
        // full scrollable row range.
        double rows = (my - dragY) / travel * maxRow(recipeCount);
        scroll.setTarget(clampRow(dragRow + rows, recipeCount));
    }

    @Override
    public void release() {
        dragging = false;
    }

    // --- rendering ---------------------------------------------------------------------------

    @Override
    public void render(GuiGraphicsExtractor g, int mx, int my, double dt) {
        var s = snapshot;
        var geo = geo();
        ensureMeasured(geo);
        int hot = hoveredControl(mx, my);
        // Delta time is clamped to 0 to 0.05 s so a long stall or a negative delta cannot make the
        // springs jump or overshoot.
        double step = Math.min(Math.max(dt, 0), 0.05);
        for (int i = 0; i < hover.length; i++) {
            // Spring index 5 is the More… pill, matching the 5 that hoveredControl returns for it.
            hover[i].setTarget(hot == i ? 1 : 0);
            hover[i].step(step);
        }
        scroll.step(step);
        double u = geo.unit();
        double f = fade;
        g.pose().pushMatrix();
        // The card rises and fades with the open value.
        g.pose().translate(0, (float) ((1 - f) * LIFT * u));
        int px0 = geo.panelX(), py0 = geo.panelY();
        int px1 = px0 + geo.panelW(), py1 = py0 + geo.panelH();
        GlassPanel.shadows(g, px0, py0, px1, py1, u, f);
        GlassPanel.body(g, px0, py0, px1, py1, geo.panelR(), f);

        drawHeader(g, geo, s, f);

        if (s.empty()) {
            var et = captionPx(u);
            GlassPanel.text(g, s.emptyHint(), geo.panelX(PAD), geo.panelY(HINT_Y), et, GlassPanel.scaleAlpha(SECONDARY, f));
        } else if (moreOpen) {
            // The catalog replaces the job rows; the caption names the hovered or selected
            // recipe, and the hovered tile reads warm.
            int hotTile = tileAt(geo, mx, my, s.recipes().size());
            drawRecipes(g, geo, s, f, hotTile);
        } else {
            drawRows(g, geo, s, f);
        }

        if (moreOpen) {
            drawControls(g, geo, s, f);
        } else {
            drawReadouts(g, geo, s, f);
        }
        drawMore(g, geo, s, f);

        // Pairs with pushMatrix above so the lift does not leak into later drawing.
        g.pose().popMatrix();
    }

    private static double captionPx(double u) {
        return ROW_PX / FONT_EM * u; // captions share the rows' text size
    }

    // The label, then the hero: a metal number with its word hanging beside it, or the
    // word alone as plain text when there is no number.
    private void drawHeader(GuiGraphicsExtractor g, SunV2Layout s, Snapshot snap, double f) {
        double u = s.unit();
        int px = s.panelX(PAD);
        GlassPanel.text(g, snap.label(), px, s.panelY(LABEL_Y), LABEL_PX / FONT_EM * u, GlassPanel.scaleAlpha(SECONDARY, f));
        int y = s.panelY(HERO_Y);
        if (heroNumber.isEmpty()) { // no number: the whole hero at half size
            GlassPanel.text(g, heroWord, px, y, HERO_PX / FONT_EM * u * EMPTY_HERO_SCALE, GlassPanel.scaleAlpha(BRIGHT, f));
            return;
        }
        double hs = HERO_PX / FONT_EM * u; // the big digits' scale
        int numberW = GlassPanel.metalNumber(g, heroNumber, px, y, s.len(2), hs, f);
        double us = WORD_PX / FONT_EM * u; // the word's bottom lines up with the digits' (7 units tall)
        // The digits are 7 units tall, so aligning 7 × scale offsets puts the word's bottom on the
        // digits' baseline.
        int unitY = y + (int) Math.round(7 * hs) - (int) Math.round(7 * us);
        GlassPanel.text(g, heroWord, px + numberW + s.len(10), unitY, us, GlassPanel.scaleAlpha(SECONDARY, f));
    }

    private void drawRows(GuiGraphicsExtractor g, SunV2Layout s, Snapshot snap, double f) {
        double u = s.unit();
        double ps = captionPx(u);
        int x0 = rowX0(s), x1 = rowX1(s);
        int rh = s.len(ROW_H);
        int rr = s.len(ROW_R);
        int visible = Math.min(MAX_JOBS, snap.jobs().size());
        for (int i = 0; i < visible; i++) {
            var job = snap.jobs().get(i);
            int y = rowY(s, i);
            Squircle.fill(g, x0, y, x1, y + rh, rr, GlassPanel.scaleAlpha(ROW_FILL, f));
            // the current job warms to an accent-tinted fill — state, not just a cue
            if (job.current()) {
                Squircle.fill(g, x0, y, x1, y + rh, rr, GlassPanel.scaleAlpha(ROW_TINT, f));
            }
            Squircle.catchlight(g, x0, y, x1, y + rh, rr, GlassPanel.scaleAlpha(ROW_LIGHT, f));
            // Text is centred vertically using its 7-unit glyph height scaled to the caption size.
            int textY = y + (rh - (int) Math.round(7 * ps)) / 2; // 7 rows per text cell
            int countW = GlassPanel.textWidth(job.count(), ps);
            int countX = x1 - s.len(16) - countW;
            int nameX = x0 + s.len(ROW_NAME_X);
            if (job.current()) {
                int bw = Math.max(2, s.len(3));
                int bx = x0 + s.len(10);
                Squircle.fill(g, bx, y + s.len(7), bx + bw, y + rh - s.len(7), bw / 2, GlassPanel.scaleAlpha(ACCENT, f));
            }
            // the job's item icon
            double iconCx = x0 + s.len(ROW_ICON_X) + s.len(ROW_ICON) / 2;
            drawItem(g, job.icon(), iconCx, y + rh / 2, ROW_ICON * u);
            // ellipsize so a long name can never slide under the count column
            String name = GlassPanel.fitted(job.name(), ps, countX - s.len(6) - nameX);
            GlassPanel.text(g, name, nameX, textY, ps,
                    GlassPanel.scaleAlpha(job.current() ? BRIGHT : NAME, f));
            GlassPanel.text(g, job.count(), countX, textY, ps, GlassPanel.scaleAlpha(NAME, f));
            // a thin progress track under the current job
            if (job.current()) {
                int ty = y + rh - s.len(5);
                int th = Math.max(1, s.len(2));
                int tx1 = x1 - s.len(16);
                g.fill(nameX, ty, tx1, ty + th, GlassPanel.scaleAlpha(TRACK, f));
                // Progress is clamped so values outside 0–1 never draw the line past its track or
                // backwards.
                int fill = nameX + (int) Math.round((tx1 - nameX) * Math.clamp(snap.progress(), 0, 1));
                g.fill(nameX, ty, fill, ty + th, GlassPanel.scaleAlpha(ACCENT, f));
            }
        }
    }

    // The catalog grid, scissor-clipped to its rect.
    private void drawRecipes(GuiGraphicsExtractor g, SunV2Layout s, Snapshot snap, double f, int hot) {
        double u = s.unit();
        double ps = captionPx(u);
        String caption = snap.recipes().isEmpty()
                ? snap.recipesHeader()
                : recipeCaptions[hot >= 0 ? hot : selected];
        GlassPanel.text(g, GlassPanel.fitted(caption, ps, s.len(470 - PAD)),
                s.panelX(PAD), s.panelY(RECIPES_Y - 18), ps, GlassPanel.scaleAlpha(SECONDARY, f));
        var recipes = snap.recipes();
        int count = recipes.size();
        int ts = s.len(TILE);
        int rr = s.len(TILE_R);
        // Only rows touching the bounded rect draw; the scissor crops the partial ones.
        int clipTop = s.panelY(RECIPES_Y);
        int clipBottom = s.panelY(GRID_BOTTOM);
        // The scissor width ends at the last tile's right edge, leaving out the trailing gutter.
        g.enableScissor(s.panelX(PAD), clipTop, s.panelX(PAD + COLS * TILE_STEP - TILE_GAP), clipBottom);
        for (int i = 0; i < count; i++) {
            int row = i / COLS;
            int y = recipeY(s, row);
            // Rows wholly above or below the clip rect are skipped; rows partly inside draw and
            // are cropped.
            if (y + ts <= clipTop || y >= clipBottom) {
                continue;
            }
            int x = recipeX(s, i % COLS);
            boolean sel = i == selected;
            // the selected recipe warms and wears an accent rim; hovered only lifts the fill
            int fill = sel ? ROW_TINT : (i == hot ? PILL_FILL_HOT : PILL_FILL);
            Squircle.fill(g, x, y, x + ts, y + ts, rr, GlassPanel.scaleAlpha(fill, f));
            Squircle.catchlight(g, x, y, x + ts, y + ts, rr, GlassPanel.scaleAlpha(PILL_LIGHT, f));
            if (sel) {
                Squircle.rim(g, x, y, x + ts, y + ts, rr,
                        GlassPanel.scaleAlpha(SELECT_RIM, f), GlassPanel.scaleAlpha(SELECT_RIM, f));
            }
            drawItem(g, recipes.get(i).icon(), x + ts / 2.0, y + ts / 2.0, TILE_ICON * u);
        }
        // Must pair with enableScissor, or the scrollbar and later drawing would be clipped too.
        g.disableScissor();
        // The scrollbar floats in the margin: a faint track over the bounded rect, a thumb
        // sized by how many rows fit and placed by where the window sits.
        if (rowsOf(count) > VISIBLE_ROWS) {
            int bx0 = s.panelX(BAR_X);
            int bx1 = s.panelX(BAR_X + BAR_W);
            int r = (bx1 - bx0) / 2;
            Squircle.fill(g, bx0, clipTop, bx1, clipBottom, r, GlassPanel.scaleAlpha(TRACK_BAR, f));
            int tt = thumbTop(s, count);
            Squircle.fill(g, bx0, tt, bx1, tt + thumbLen(s, count), r, GlassPanel.scaleAlpha(THUMB_BAR, f));
        }
    }

    /** Item icon centred on (cx, cy), scaled to the given size. */
    private static void drawItem(GuiGraphicsExtractor g, ItemStack stack, double cx, double cy, double size) {
        if (stack.isEmpty()) {
            return;
        }
        // Vanilla icons are 16 px, so a 32-point tile icon draws at a scale of 2 × unit.
        float s = (float) (size / ITEM_PX);
        g.pose().pushMatrix();
        g.pose().translate((float) cx, (float) cy);
        g.pose().scale(s, s);
        // Offsetting by half the 16 px icon puts its centre on the translated origin.
        g.fakeItem(stack, -8, -8);
        g.pose().popMatrix();
    }

    private void drawReadouts(GuiGraphicsExtractor g, SunV2Layout s, Snapshot snap, double f) {
        double u = s.unit();
        double ps = captionPx(u);
        for (int i = 0; i < 3; i++) {
            int x = reads[i * 4], y = reads[i * 4 + 1], w = reads[i * 4 + 2], h = reads[i * 4 + 3];
            GlassPanel.pill(g, x, y, x + w, y + h, h / 2, GlassPanel.scaleAlpha(PILL_FILL, f), GlassPanel.scaleAlpha(PILL_LIGHT, f));
            int textX = x + s.len(8);
            if (i == 0) {
                int cx = x + s.len(8) + s.len(3);
                // The dot uses the accent while the line is running and stays cold otherwise.
                AntiAliasedShapes.disc(g, cx, y + h / 2.0, DOT_R * u, GlassPanel.scaleAlpha(snap.running() ? ACCENT : DOT_COLD, f));
                textX = cx + s.len(5 + 3 + 1); // dot clearance before the text
            }
            int ty = y + (h - (int) Math.round(7 * ps)) / 2;
            GlassPanel.text(g, readText(i), textX, ty, ps, GlassPanel.scaleAlpha(NAME, f));
        }
    }

    private void drawControls(GuiGraphicsExtractor g, SunV2Layout s, Snapshot snap, double f) {
        double u = s.unit();
        double ps = captionPx(u);
        // Control pills: a static rim always, the fill and label eased by the hover spring.
        for (int i = 0; i < CONTROLS; i++) {
            int x = ctrl[i * 4], y = ctrl[i * 4 + 1], w = ctrl[i * 4 + 2], h = ctrl[i * 4 + 3];
            double hv = hover[i].position();
            int fill = GlassPanel.lerp(PILL_FILL, PILL_FILL_HOT, hv);
            // The rim is drawn at full strength; only the fill and the label follow the hover
            // spring.
            GlassPanel.pill(g, x, y, x + w, y + h, h / 2, GlassPanel.scaleAlpha(fill, f),
                    GlassPanel.scaleAlpha(PILL_LIGHT, f));
            // the toggles that are ON draw in the accent
            boolean active = (i == 2 && snap.smart()) || (i == 3 && snap.paused());
            int base = active ? ACCENT : NAME;
            int textY = y + (h - (int) Math.round(7 * ps)) / 2;
            GlassPanel.text(g, controls[i], x + s.len(8), textY, ps,
                    GlassPanel.scaleAlpha(GlassPanel.lerp(base, BRIGHT, hv), f));
        }
        // Drawn at 268, the same position as MADE_Y.
        GlassPanel.text(g, snap.madeLine(), s.panelX(PAD), s.panelY(268), ps, GlassPanel.scaleAlpha(FAINT, f));
    }

    // The More/Less toggle always wears its resting treatment; the label brightens on hover.
    private void drawMore(GuiGraphicsExtractor g, SunV2Layout s, Snapshot snap, double f) {
        double u = s.unit();
        double ps = captionPx(u);
        int x = more[0], y = more[1], w = more[2], h = more[3];
        GlassPanel.pill(g, x, y, x + w, y + h, h / 2, GlassPanel.scaleAlpha(MORE_FILL, f),
                GlassPanel.scaleAlpha(PILL_LIGHT, f));
        String label = moreOpen ? snap.less() : snap.more();
        int tw = GlassPanel.textWidth(label, ps);
        int ty = y + (h - (int) Math.round(7 * ps)) / 2;
        GlassPanel.text(g, label, x + (w - tw) / 2, ty, ps,
                GlassPanel.scaleAlpha(GlassPanel.lerp(SECONDARY, BRIGHT, hover[5].position()), f));
    }

}
