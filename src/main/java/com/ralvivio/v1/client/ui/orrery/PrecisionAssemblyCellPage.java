/*
 * Draws the assembly cell's page inside a fixed 854 by 540 design frame that is scaled evenly and
 * centred on the screen, and turns mouse and key input into requests passed to commit as a KEY_*
 * code with an int value. The host feeds state through the set* methods (queue, hero title,
 * status, slot contents, open fade). render reads only that cached state plus the local picker,
 * slider, tab and scroll fields. press, scroll and render each build their rectangles from the
 * same design coordinates, so a region moved in one must be moved in the others, and the *Spot
 * methods repeat that arithmetic to report screen points. Typed characters reach the search filter
 * only after a press has put focus on the search field.
 */
package com.ralvivio.v1.client.ui.orrery;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * The Precision Assembly Cell's whole face on the deck.
 *
 * <p>One mechanism at its heart: a strip of queue capsules. The head capsule is the
 * craft in progress, with its progress bar; those behind are orders waiting their turn.
 * Every verb is one click: an order enters the queue with a tap from the picker, the
 * head is removed with a tap on it, and a later capsule is moved with a tap on it. A
 * separate REPEAT slider sets how many times an added order is crafted.
 *
 * <p>This class only draws and hit-tests; presses are handed to {@code commit} as a
 * {@code KEY_*} with its value.
 */
public final class PrecisionAssemblyCellPage extends MachinePage {

    /** Language bundle, so the page itself stays locale-free. */
    public interface Words {
        /**
         * Text the page asks for as it needs it: ready is the head title when the queue is empty,
         * queued receives the queue size, repeat the current slider count, made the status
         * counter, and infinite replaces the count of a queue entry whose count is negative.
         */
        String ready();
        String queued(int patches);
        String search();
        String input();
        String output();
        String inventory();
        String repeat(int value);
        String made(long ops);
        String state(Line line);
        String pause();
        String resume();
        String clear();
        String takeAll();
        String infinite();
    }

    /** What the cell is doing, shown on the status line. */
    public enum Line { RUNNING, WAITING, PAUSED, OUTPUT_FULL, IDLE }

    // --- request keys handed to commit ---------------------------------------------
    public static final int KEY_ADD = 0;        // value = recipe index * 1000 + repeat
    /**
     * Values decode as plain arithmetic. For KEY_ADD, repeat is at most 64 and so stays below
     * 1000: recipe 3 with repeat 12 gives 3012, which splits back as 3012 / 1000 = 3 and 3012 %
     * 1000 = 12. KEY_MOVE is only sent for positions 1 and up, since position 0 goes to
     * KEY_REMOVE.
     */
    public static final int KEY_REMOVE = 1;     // value 0 = head
    public static final int KEY_MOVE = 2;       // value = queue position
    public static final int KEY_PAUSE = 3;      // value 1 pause / 0 resume
    public static final int KEY_CLEAR = 4;
    public static final int KEY_TAKE_OUTPUT = 5;// value = output slot (0..26)
    public static final int KEY_TAKE_ALL = 6;
    public static final int KEY_PUT = 7;        // value = inventory slot

    /** The queue strip shows this many capsules. */
    public static final int QUEUE_MAX = 8;
    /**
     * REPEAT_MAX bounds the slider and setRepeat. The 27 slots in 9 columns make 3 rows, of which
     * the window shows 2, so the window scrolls by at most one row.
     */
    public static final int REPEAT_MAX = 64;
    public static final int SLOTS = 27;
    public static final int COLS = 9;
    public static final int WINDOW_ROWS = 2;

    /**
     * Side of an item icon at scale 1; drawIcon divides a target size by it to get the scale
     * factor.
     */
    private static final double ITEM_PX = 16.0;
    /**
     * The design frame that every coordinate below is authored in; unit() scales it to fit the
     * screen.
     */
    private static final double FRAME_W = 854.0;
    private static final double FRAME_H = 540.0;

    /**
     * ARGB colours; before drawing, each is passed to scaleAlpha together with the open fade.
     */
    private static final int PANEL_FILL = 0xD60A0B0E;
    private static final int PANEL_TEXT = 0xFFF5F5F7;
    private static final int SECONDARY = 0xFFB4B4BA;
    private static final int TERTIARY = 0xFF9E9EA5;
    private static final int WELL = 0x1EFFFFFF;
    private static final int WELL_HOT = 0x26FFFFFF;
    private static final int TRACK = 0x1AFFFFFF;
    private static final int ACCENT = 0xFFFFB8A8;

    // --- cached language -----------------------------------------------------------
    private final Words words;
    /**
     * Parallel arrays indexed by recipe index. recipeCount comes from the names, so recipeIcons
     * needs at least as many entries for drawPicker to index it.
     */
    private final String[] recipeNames;
    private final ItemStack[] recipeIcons;
    private final int recipeCount;
    /**
     * Recipe indices that match the query, in their original order. Only the first filteredCount
     * entries are valid, and the array is sized to recipeCount so it can hold every recipe when
     * the query is empty.
     */
    private final int[] filtered;
    private int filteredCount;
    private String query = "";

    /**
     * Open progress in 0..1, clamped by setOpen; it scales every alpha and drives the slide-in
     * offset in render.
     */
    private double fade;

    // --- interaction state the host also reads --------------------------------------
    private boolean searchFocus;
    /**
     * Set by a press on the slider and cleared by release; while it is set, drag keeps updating
     * repeat.
     */
    private boolean dragging;        // slider
    /**
     * Scroll positions in whole rows: recipeRow counts 4-cell rows of the filtered list, while
     * inputRow and outputRow count 9-slot rows of the window.
     */
    private int recipeRow;           // grid scroll, whole rows
    private int inputRow;
    private int outputRow;

    // Inputs and outputs share one window, switched by a tab.
    private int tab;                 // 0 = inputs, 1 = outputs

    // --- cache, fed by the host -----------------------------------------------------
    private int repeat = 1;
    /**
     * The queue arrays may be shorter than queueSize; drawQueue checks each length and falls back
     * to a blank name, a zero count or no icon.
     */
    private String[] queueNames = new String[0];
    private int[] queueCounts = new int[0];
    private ItemStack[] queueIcons = new ItemStack[0];
    private int queueSize;
    /**
     * Fraction of the head craft done, clamped to 0..1 by setQueue.
     */
    private double headProgress;
    private String hero = "";
    private Line line = Line.IDLE;
    private long made;
    private boolean paused;
    private ItemStack[] inputs = new ItemStack[0];
    private ItemStack[] outputs = new ItemStack[0];
    /**
     * May be null, in which case drawInventory paints only the empty wells.
     */
    private Inventory player;

    /**
     * Calls rebuildFilter once, so with the empty query every recipe is listed in its given order.
     */
    public PrecisionAssemblyCellPage(Words words, String[] recipeNames, ItemStack[] recipeIcons) {
        super(0);
        this.words = words;
        this.recipeNames = recipeNames;
        this.recipeIcons = recipeIcons;
        this.recipeCount = recipeNames.length;
        this.filtered = new int[recipeCount];
        rebuildFilter();
    }

    @Override public String title() { return "Precision Assembly Cell"; }

    // --- feeding ---------------------------------------------------------------------
    public void setOpen(double progress) { this.fade = Math.clamp(progress, 0.0, 1.0); }

    public void setQueue(String[] names, int[] counts, ItemStack[] icons, int size, double headProgress) {
        this.queueNames = names;
        this.queueCounts = counts;
        this.queueIcons = icons;
        this.queueSize = size;
        this.headProgress = Math.clamp(headProgress, 0.0, 1.0);
    }

    public void setHero(String title) { this.hero = title; }

    public void setStatus(Line line, long made, boolean paused) {
        this.line = line;
        this.made = made;
        this.paused = paused;
    }

    public void setContents(ItemStack[] inputs, ItemStack[] outputs, Inventory player) {
        // Null arrays become empty ones so that drawWindow's length check covers them; the player
        // is kept as given, null included.
        this.inputs = inputs == null ? new ItemStack[0] : inputs;
        this.outputs = outputs == null ? new ItemStack[0] : outputs;
        this.player = player;
    }

    public int queueSize() { return queueSize; }
    public int repeat() { return repeat; }
    public int filteredCount() { return filteredCount; }

    // --- picker search -----------------------------------------------------------------
    public boolean typeChar(char c) {
        // A key is only used while the search field has focus. Characters below space are refused,
        // and the query is capped at 32 characters. The return value tells the host whether the
        // key was used.
        if (!searchFocus || c < ' ' || query.length() >= 32) return false;
        query += c;
        rebuildFilter();
        return true;
    }

    public boolean backspace() {
        // Returns false when the field is unfocused or there is nothing to delete, so the host can
        // pass the key elsewhere.
        if (!searchFocus || query.isEmpty()) return false;
        query = query.substring(0, query.length() - 1);
        rebuildFilter();
        return true;
    }

    private void rebuildFilter() {
        // Matching is a case-insensitive substring test, with Locale.ROOT applied to both sides;
        // an empty query keeps every recipe.
        String q = query.toLowerCase(java.util.Locale.ROOT);
        int n = 0;
        for (int i = 0; i < recipeCount; i++) {
            if (q.isEmpty() || recipeNames[i].toLowerCase(java.util.Locale.ROOT).contains(q)) {
                filtered[n++] = i;
            }
        }
        filteredCount = n;
        // The scroll goes back to the top because the old row may lie past the end of a shorter
        // list.
        recipeRow = 0;
    }

    // --- geometry: everything is authored in design px, scaled once on the way out ------
    private double unit() { return Math.min((double) width / FRAME_W, (double) height / FRAME_H); }
    /**
     * unit() takes the smaller of the two scale ratios so the whole frame fits, and frameX and
     * frameY split the leftover space evenly. For example, a 1708 by 720 screen gives u = min(2.0,
     * 1.333) = 1.333, a frame 1138.7 wide, frameX = 284.7 and frameY = 0.
     */
    private double frameX(double u) { return (width - FRAME_W * u) / 2.0; }
    private double frameY(double u) { return (height - FRAME_H * u) / 2.0; }
    /**
     * Map a design coordinate to a screen coordinate using the same scale and offset.
     */
    private double px(double design) { return frameX(unit()) + design * unit(); }
    private double py(double design) { return frameY(unit()) + design * unit(); }

    // --- input -------------------------------------------------------------------------
    @Override
    public void press(double x, double y) {
        // The screen point is mapped back to design coordinates, the inverse of px and py, so
        // every test below uses the numbers the draw methods use.
        double u = unit();
        double dx = (x - frameX(u)) / u, dy = (y - frameY(u)) / u;
        // Focus is dropped on every press, and only a hit on the search field sets it again, so
        // clicking anywhere else ends typing.
        searchFocus = false;

        // Queue capsules: the head is removed, the rest are moved.
        for (int i = 0; i < queueSize && i < QUEUE_MAX; i++) {
            // Capsules are 90 wide on a 96 pitch starting at 46. Only filled capsules respond; a
            // click on a placeholder matches no later region either.
            double tx = 46 + i * 96;
            if (within(dx, dy, tx, 104, 90, 46)) {
                if (i == 0) commit(KEY_REMOVE, 0);
                else commit(KEY_MOVE, i);
                return;
            }
        }

        // Search field takes focus.
        if (within(dx, dy, 46, 170, 362, 28)) { searchFocus = true; return; }

        // Recipe grid: an order enters the queue.
        for (int r = 0; r < 3; r++) for (int c = 0; c < 4; c++) {
            // Cells are 86 by 50 on a 94 by 58 pitch. A hit on an empty cell still returns, so
            // that click ends here without a request.
            double tx = 46 + c * 94, ty = 210 + r * 58;
            if (within(dx, dy, tx, ty, 86, 50)) {
                // Index into the filtered list: recipeRow 1, r 2, c 3 gives (1+2)*4+3 = 15. The
                // value sent is built from the real recipe index taken out of filtered.
                int at = (recipeRow + r) * 4 + c;
                if (at < filteredCount) commit(KEY_ADD, filtered[at] * 1000 + repeat);
                return;
            }
        }

        // Repeat slider begins a drag.
        if (within(dx, dy, 46, 396, 362, 22)) { dragging = true; setRepeatFrom(dx); return; }

        // Controls.
        if (within(dx, dy, 46, 442, 116, 32)) { commit(KEY_PAUSE, paused ? 0 : 1); return; }
        // The buttons at 46, 170 and 294 match the rectangles drawn by button. The pause request
        // sends 0 when the cell is already paused and 1 otherwise.
        if (within(dx, dy, 170, 442, 116, 32)) { commit(KEY_CLEAR, 0); return; }
        if (within(dx, dy, 294, 442, 114, 32)) { commit(KEY_TAKE_ALL, 0); return; }

        // Window tabs.
        for (int t = 0; t < 2; t++) {
            // The tabs are 100 wide, at 440 and 548; picking one only changes what drawWindows
            // shows.
            if (within(dx, dy, 440 + t * 108, 168, 100, 24)) { tab = t; return; }
        }

        // Output window: take from the clicked slot.
        if (tab == 1) for (int r = 0; r < WINDOW_ROWS; r++) for (int c = 0; c < COLS; c++) {
            // Only the output tab takes clicks here. With the input tab showing, a click in the
            // window reaches the inventory loop, whose rows start at y 308, below the window, and
            // so matches nothing.
            if (within(dx, dy, 440 + c * 40, 198 + r * 40, 36, 36)) {
                // The slot index counts from the scrolled row: outputRow 1, r 1, c 2 gives
                // (1+1)*9+2 = 20.
                int at = (outputRow + r) * COLS + c;
                if (at < SLOTS) commit(KEY_TAKE_OUTPUT, at);
                return;
            }
        }

        // Player inventory: put the clicked slot into the cell.
        // Main rows at 308..388, hotbar at 432.
        for (int r = 0; r < 4; r++) for (int c = 0; c < COLS; c++) {
            if (within(dx, dy, 440 + c * 40, invRowY(r), 36, 36)) {
                // For example, row 1, column 4 gives slot 22, and hotbar column 4 gives slot 4.
                int slot = r < 3 ? 9 + r * 9 + c : c;   // main is 9..35, hotbar 0..8
                commit(KEY_PUT, slot);
                return;
            }
        }
    }

    /** Design y of an inventory row: the three main rows 40px apart, then the hotbar. */
    private static double invRowY(int r) { return r < 3 ? 308 + r * 40 : 432; }

    /**
     * The position along the 362-wide track starting at 46 becomes a fraction, then 1 + round(f *
     * 63). For example, dx 227 gives f 0.5, and 31.5 rounds to 32, so repeat is 33. Points left or
     * right of the track clamp to 1 and 64.
     */
    private void setRepeatFrom(double dx) {
        double f = Math.clamp((dx - 46.0) / 362.0, 0.0, 1.0);
        repeat = Math.clamp(1 + (int) Math.round(f * (REPEAT_MAX - 1)), 1, REPEAT_MAX);
    }

    /**
     * The slider only moves when a press started on it. Only the x coordinate is used, so the
     * pointer may leave the track vertically while dragging.
     */
    @Override
    public void drag(double x, double y) {
        if (dragging) {
            double u = unit();
            setRepeatFrom((x - frameX(u)) / u);
        }
    }

    @Override
    public void release() {
        dragging = false;
    }

    /**
     * A negative amount scrolls down one row. Recipe rows max out at ceil(filteredCount / 4) - 3;
     * for example, 13 recipes give 4 - 3 = 1. clampRow turns a negative max into 0 when every row
     * fits. The window scrolls whichever tab is showing, between rows 0 and 1.
     */
    @Override
    public void scroll(double x, double y, double amount) {
        double u = unit();
        double dx = (x - frameX(u)) / u, dy = (y - frameY(u)) / u;
        int step = amount < 0 ? 1 : -1;
        if (within(dx, dy, 46, 210, 368, 168)) {
            recipeRow = clampRow(recipeRow + step, (filteredCount + 3) / 4 - 3);
        } else if (within(dx, dy, 440, 198, 360, 80)) {
            if (tab == 1) outputRow = clampRow(outputRow + step, SLOTS / COLS - WINDOW_ROWS);
            else inputRow = clampRow(inputRow + step, SLOTS / COLS - WINDOW_ROWS);
        }
    }

    /**
     * Keeps the row within 0..max(0, max), so a list shorter than the visible rows pins the scroll
     * at 0.
     */
    private static int clampRow(int row, int max) { return Math.clamp(row, 0, Math.max(0, max)); }

    /**
     * Half-open test: the left and top edges count as inside, the right and bottom edges as
     * outside.
     */
    private static boolean within(double x, double y, double x0, double y0, double w, double h) {
        return x >= x0 && x < x0 + w && y >= y0 && y < y0 + h;
    }

    // =============================================================================
    // Rendering
    // =============================================================================

    @Override
    public void render(GuiGraphicsExtractor g, int mouseX, int mouseY, double dt) {
        double u = unit(), f = fade;
        double fx = frameX(u), fy = frameY(u);

        // This push pairs with the pop at the end. The slide offset, 16 design px down at fade 0
        // and none at fade 1, therefore applies to every element drawn in between and to nothing
        // after.
        g.pose().pushMatrix();
        // Slide up into place as the page fades in.
        g.pose().translate(0f, (float) ((1.0 - f) * 16.0 * u));

        // The panel runs from 20,14 to 834,526 in design px, inset from the frame; the 40 px
        // corner radius is scaled the same way.
        int x0 = (int) Math.round(fx + 20 * u), y0 = (int) Math.round(fy + 14 * u);
        int x1 = (int) Math.round(fx + 834 * u), y1 = (int) Math.round(fy + 526 * u);
        GlassPanel.shadows(g, x0, y0, x1, y1, u, f);
        Squircle.fill(g, x0, y0, x1, y1, (int) Math.round(40 * u), GlassPanel.scaleAlpha(PANEL_FILL, f));
        Squircle.rim(g, x0, y0, x1, y1, (int) Math.round(40 * u),
                GlassPanel.scaleAlpha(0x33FFFFFF, f), GlassPanel.scaleAlpha(0x10000000, f));

        // The parts are drawn in this order, so later ones paint over earlier ones wherever they
        // meet.
        drawHead(g, fx, fy, u, f);
        drawQueue(g, fx, fy, u, f);
        drawPicker(g, fx, fy, u, f);
        drawControls(g, fx, fy, u, f);
        drawWindows(g, fx, fy, u, f);
        drawInventory(g, fx, fy, u, f);

        g.pose().popMatrix();
    }

    private void drawHead(GuiGraphicsExtractor g, double fx, double fy, double u, double f) {
        // Centered title: the head order's name, or the ready line when the queue is empty.
        String name = queueSize == 0 ? words.ready() : hero;
        // 427 is half the 854 frame, so the title and subline are centred on the frame by
        // subtracting half their measured width. When the queue is empty, the ready text and the
        // idle state replace the hero title and the queued count.
        int nameW = GlassPanel.textWidth(name, ts(22, u));
        GlassPanel.text(g, name, (int) Math.round(fx + 427 * u) - nameW / 2,
                (int) Math.round(fy + 42 * u), ts(22, u), GlassPanel.scaleAlpha(PANEL_TEXT, f));
        String sub = queueSize == 0 ? words.state(Line.IDLE) : words.queued(queueSize);
        int subW = GlassPanel.textWidth(sub, ts(11, u));
        GlassPanel.text(g, sub, (int) Math.round(fx + 427 * u) - subW / 2,
                (int) Math.round(fy + 74 * u), ts(11, u), GlassPanel.scaleAlpha(SECONDARY, f));
    }

    private void drawQueue(GuiGraphicsExtractor g, double fx, double fy, double u, double f) {
        // All eight positions are drawn. Those past queueSize become faint placeholders at 60% of
        // the fade alpha, so the strip keeps its shape as the queue grows and shrinks.
        for (int i = 0; i < QUEUE_MAX; i++) {
            double tx = fx + (46 + i * 96) * u, ty = fy + 104 * u;
            if (i >= queueSize) {
                Squircle.fill(g, (int) Math.round(tx), (int) Math.round(ty),
                        (int) Math.round(tx + 90 * u), (int) Math.round(ty + 46 * u),
                        (int) Math.round(14 * u), GlassPanel.scaleAlpha(0x1EFFFFFF, f * 0.6));
                continue;
            }
            // The head capsule uses the brighter WELL_HOT value, and the rest use the WELL value.
            Squircle.fill(g, (int) Math.round(tx), (int) Math.round(ty),
                    (int) Math.round(tx + 90 * u), (int) Math.round(ty + 46 * u),
                    (int) Math.round(14 * u), GlassPanel.scaleAlpha(i == 0 ? 0x26FFFFFF : 0x1EFFFFFF, f));
            if (i < queueIcons.length) drawIcon(g, queueIcons[i], tx + 22 * u, ty + 23 * u, 22 * u);
            String name = i < queueNames.length ? queueNames[i] : "";
            String fitted = GlassPanel.fitted(name, ts(9, u), (int) Math.round(56 * u));
            GlassPanel.text(g, fitted, (int) Math.round(tx + 38 * u), (int) Math.round(ty + 9 * u),
                    ts(9, u), GlassPanel.scaleAlpha(PANEL_TEXT, f));
            int count = i < queueCounts.length ? queueCounts[i] : 0;
            // A negative count shows the infinite word; any other count follows a multiplication
            // sign.
            String c = count < 0 ? words.infinite() : "×" + count;
            GlassPanel.text(g, c, (int) Math.round(tx + 38 * u), (int) Math.round(ty + 27 * u),
                    ts(8.5, u), GlassPanel.scaleAlpha(SECONDARY, f));
            if (i == 0) {
                // The track is 78 design px wide, and the fill width scales with headProgress: 0.5
                // gives 39. The fill is skipped at 0.
                double bw = 78 * u * headProgress;
                Squircle.fill(g, (int) Math.round(tx + 6 * u), (int) Math.round(ty + 40 * u),
                        (int) Math.round(tx + 6 * u + 78 * u), (int) Math.round(ty + 41.5 * u),
                        (int) Math.round(u), GlassPanel.scaleAlpha(TRACK, f));
                if (bw > 0) Squircle.fill(g, (int) Math.round(tx + 6 * u), (int) Math.round(ty + 40 * u),
                        (int) Math.round(tx + 6 * u + bw), (int) Math.round(ty + 41.5 * u),
                        (int) Math.round(u), GlassPanel.scaleAlpha(ACCENT, f));
            }
        }
    }

    private void drawPicker(GuiGraphicsExtractor g, double fx, double fy, double u, double f) {
        GlassPanel.text(g, words.search(), (int) Math.round(fx + 46 * u),
                (int) Math.round(fy + 150 * u), ts(9, u), GlassPanel.scaleAlpha(TERTIARY, f));
        Squircle.fill(g, (int) Math.round(fx + 46 * u), (int) Math.round(fy + 170 * u),
                (int) Math.round(fx + 408 * u), (int) Math.round(fy + 198 * u),
                (int) Math.round(12 * u), GlassPanel.scaleAlpha(searchFocus ? WELL_HOT : WELL, f));
        // With no query, the field shows the search label as a placeholder, except while focused,
        // when it is blank. The text stays in the dim colour until something is typed.
        String shown = query.isEmpty() ? (searchFocus ? "" : words.search()) : query;
        GlassPanel.text(g, shown, (int) Math.round(fx + 56 * u), (int) Math.round(fy + 178 * u),
                ts(10, u), GlassPanel.scaleAlpha(query.isEmpty() ? TERTIARY : PANEL_TEXT, f));

        for (int r = 0; r < 3; r++) for (int c = 0; c < 4; c++) {
            // The cell arithmetic is the same as in press, so a drawn cell lines up with its hit
            // box. Cells past filteredCount draw nothing, not even a well.
            int at = (recipeRow + r) * 4 + c;
            double tx = fx + (46 + c * 94) * u, ty = fy + (210 + r * 58) * u;
            if (at >= filteredCount) continue;
            int idx = filtered[at];
            Squircle.fill(g, (int) Math.round(tx), (int) Math.round(ty),
                    (int) Math.round(tx + 86 * u), (int) Math.round(ty + 50 * u),
                    (int) Math.round(12 * u), GlassPanel.scaleAlpha(WELL, f));
            // The icon is centred 22 px into the cell; the name starts at 40 and is passed through
            // fitted with a 54 px width.
            drawIcon(g, recipeIcons[idx], tx + 22 * u, ty + 25 * u, 22 * u);
            String name = GlassPanel.fitted(recipeNames[idx], ts(8.5, u), (int) Math.round(54 * u));
            GlassPanel.text(g, name, (int) Math.round(tx + 40 * u), (int) Math.round(ty + 19 * u),
                    ts(8.5, u), GlassPanel.scaleAlpha(PANEL_TEXT, f));
        }
    }

    private void drawControls(GuiGraphicsExtractor g, double fx, double fy, double u, double f) {
        // The repeat slider.
        GlassPanel.text(g, words.repeat(repeat), (int) Math.round(fx + 46 * u),
                (int) Math.round(fy + 384 * u), ts(9, u), GlassPanel.scaleAlpha(SECONDARY, f));
        double track0 = fx + 46 * u, track1 = fx + 408 * u;
        double ty = fy + 407 * u;
        Squircle.fill(g, (int) Math.round(track0), (int) Math.round(ty),
                (int) Math.round(track1), (int) Math.round(ty + 4 * u),
                (int) Math.round(2 * u), GlassPanel.scaleAlpha(TRACK, f));
        // The inverse of setRepeatFrom: repeat 33 gives k = 32/63 ≈ 0.508, just right of the
        // track's middle.
        double k = (repeat - 1) / (double) (REPEAT_MAX - 1);
        double kx = track0 + (track1 - track0) * k;
        Squircle.fill(g, (int) Math.round(track0), (int) Math.round(ty), (int) Math.round(kx),
                (int) Math.round(ty + 4 * u), (int) Math.round(2 * u), GlassPanel.scaleAlpha(ACCENT, f));
        AntiAliasedShapes.disc(g, kx, ty + 2 * u, 7 * u, GlassPanel.scaleAlpha(PANEL_TEXT, f));

        // The label flips with paused, matching the request that press sends.
        button(g, fx, fy, u, f, 46, paused ? words.resume() : words.pause());
        button(g, fx, fy, u, f, 170, words.clear());
        button(g, fx, fy, u, f, 294, words.takeAll());

        // One status line joins the state text and the made counter.
        GlassPanel.text(g, words.state(line) + "   ·   " + words.made(made),
                (int) Math.round(fx + 46 * u), (int) Math.round(fy + 486 * u),
                ts(9, u), GlassPanel.scaleAlpha(TERTIARY, f));
    }

    private void button(GuiGraphicsExtractor g, double fx, double fy, double u, double f,
                        double at, String label) {
        // The third button is 114 wide rather than 116, so it ends at 408 like the search field
        // and the slider track; press uses the same widths.
        double width = at == 294 ? 114 : 116;
        int bx0 = (int) Math.round(fx + at * u), by0 = (int) Math.round(fy + 442 * u);
        int bx1 = (int) Math.round(fx + (at + width) * u), by1 = (int) Math.round(fy + 474 * u);
        GlassPanel.pill(g, bx0, by0, bx1, by1, (by1 - by0) / 2,
                GlassPanel.scaleAlpha(0x1FFFFFFF, f), GlassPanel.scaleAlpha(0x14FFFFFF, f));
        int w = GlassPanel.textWidth(label, ts(9, u));
        // The text is centred horizontally on the pill. ts(9, u) * 4.5 is half a 9 px glyph in
        // screen px, and subtracting it puts the text's middle on the pill's middle.
        GlassPanel.text(g, label, (bx0 + bx1) / 2 - w / 2, by0 + (by1 - by0) / 2 - (int) Math.round(ts(9, u) * 4.5),
                ts(9, u), GlassPanel.scaleAlpha(PANEL_TEXT, f));
    }

    private void drawWindows(GuiGraphicsExtractor g, double fx, double fy, double u, double f) {
        // Both tabs are drawn, and the selected one gets the brighter fill and the primary text
        // colour.
        for (int t = 0; t < 2; t++) {
            boolean on = tab == t;
            double tx = 440 + t * 108;
            Squircle.fill(g, (int) Math.round(fx + tx * u), (int) Math.round(fy + 168 * u),
                    (int) Math.round(fx + (tx + 100) * u), (int) Math.round(fy + 192 * u),
                    (int) Math.round(12 * u), GlassPanel.scaleAlpha(on ? WELL_HOT : WELL, f));
            String label = t == 0 ? words.input() : words.output();
            int w = GlassPanel.textWidth(label, ts(9, u));
            GlassPanel.text(g, label, (int) Math.round(fx + (tx + 50) * u) - w / 2,
                    (int) Math.round(fy + 174 * u), ts(9, u),
                    GlassPanel.scaleAlpha(on ? PANEL_TEXT : SECONDARY, f));
        }
        ItemStack[] slots = tab == 0 ? inputs : outputs;
        // The window starts at the first slot of the active tab's scrolled row; for example, row 1
        // begins at slot 9.
        drawWindow(g, fx, fy, u, f, slots, (tab == 0 ? inputRow : outputRow) * COLS);
    }

    private void drawWindow(GuiGraphicsExtractor g, double fx, double fy, double u, double f,
                            ItemStack[] slots, int first) {
        for (int r = 0; r < WINDOW_ROWS; r++) for (int c = 0; c < COLS; c++) {
            int at = first + r * COLS + c;
            double sx = fx + (440 + c * 40) * u, sy = fy + (198 + r * 40) * u;
            Squircle.fill(g, (int) Math.round(sx), (int) Math.round(sy),
                    (int) Math.round(sx + 36 * u), (int) Math.round(sy + 36 * u),
                    (int) Math.round(9 * u), GlassPanel.scaleAlpha(WELL, f));
            // Slots past the array, past 27, or holding an empty stack keep only their well.
            // Counts above 1 are drawn right-aligned to 33 px inside the well.
            if (at >= slots.length || at >= SLOTS || slots[at].isEmpty()) continue;
            drawIcon(g, slots[at], sx + 18 * u, sy + 17 * u, 26 * u);
            if (slots[at].getCount() > 1) {
                String n = Integer.toString(slots[at].getCount());
                int w = GlassPanel.textWidth(n, ts(7.5, u));
                GlassPanel.text(g, n, (int) Math.round(sx + 33 * u) - w, (int) Math.round(sy + 26 * u),
                        ts(7.5, u), GlassPanel.scaleAlpha(PANEL_TEXT, f));
            }
        }
    }

    private void drawInventory(GuiGraphicsExtractor g, double fx, double fy, double u, double f) {
        GlassPanel.text(g, words.inventory(), (int) Math.round(fx + 440 * u),
                (int) Math.round(fy + 290 * u), ts(9, u), GlassPanel.scaleAlpha(TERTIARY, f));
        for (int r = 0; r < 4; r++) for (int c = 0; c < COLS; c++) {
            // These wells are dimmer, at 70% of the fade, than the window's wells. The slot
            // mapping is the one press uses, so drawn and clicked slots match.
            double sx = fx + (440 + c * 40) * u, sy = fy + invRowY(r) * u;
            Squircle.fill(g, (int) Math.round(sx), (int) Math.round(sy),
                    (int) Math.round(sx + 36 * u), (int) Math.round(sy + 36 * u),
                    (int) Math.round(9 * u), GlassPanel.scaleAlpha(WELL, f * 0.7));
            if (player == null) continue;
            int slot = r < 3 ? 9 + r * 9 + c : c;   // main is 9..35, hotbar 0..8
            ItemStack stack = player.getItem(slot);
            if (!stack.isEmpty()) drawIcon(g, stack, sx + 18 * u, sy + 17 * u, 24 * u);
        }
    }

    /**
     * Scales by size/16 about the centre point and draws at -8,-8, so the icon is centred on cx,
     * cy; for example, size 22 gives scale 1.375. Its own push and pop keep the scale from
     * reaching later draws.
     */
    private static void drawIcon(GuiGraphicsExtractor g, ItemStack stack, double cx, double cy, double size) {
        if (stack == null || stack.isEmpty()) return;
        float s = (float) (size / ITEM_PX);
        g.pose().pushMatrix();
        g.pose().translate((float) cx, (float) cy);
        g.pose().scale(s, s);
        g.fakeItem(stack, -8, -8);
        g.pose().popMatrix();
    }

    /**
     * Text scale where a 9 px glyph equals one unit; for example, ts(22, u) is about 2.44u.
     */
    private static double ts(double px, double u) { return (px / 9.0) * u; } // 9px glyph = 1u

    // =====================================================================================
    // Host-facing geometry
    // =====================================================================================

    /** Whether the picker's search field wants typed characters. */
    public boolean searching() { return searchFocus; }

    /** Open the search field programmatically. */
    public void focusSearch() { searchFocus = true; }

    /** The typed search filter. */
    public String query() { return query; }

    /** Set the repeat count directly, clamped to 1..64. */
    public void setRepeat(int count) { repeat = Math.clamp(count, 1, REPEAT_MAX); }

    /**
     * The last status given to setStatus.
     */
    public Line line() { return line; }

    /** Screen point of a recipe grid entry. */
    public int[] recipeSpot(int index) {
        // index is a position in the filtered list, shifted back by the scroll. The point lies 40
        // design px into the cell, where the name starts, and 25 down, level with the icon.
        // Positions outside the three visible rows map above or below the grid.
        int at = index - recipeRow * 4;
        int r = at / 4, c = at % 4;
        double u = unit();
        return new int[] {
                (int) Math.round(frameX(u) + (46 + c * 94 + 40) * u),
                (int) Math.round(frameY(u) + (210 + r * 58 + 25) * u)};
    }

    /** Screen centre of a queue capsule. */
    public int[] queueSpot(int index) {
        // The capsule's centre: 45 across its 90 width, and y 127 = 104 + 23.
        double u = unit();
        return new int[] {
                (int) Math.round(frameX(u) + (46 + index * 96 + 45) * u),
                (int) Math.round(frameY(u) + 127 * u)};
    }

    /** Where the slider thumb sits for a fraction of the track, as a screen point. */
    public int[] sliderSpot(double fraction) {
        // Fractions 0 and 1 are the track ends at 46 and 408; passing (repeat - 1) / 63 gives the
        // knob position drawn by drawControls.
        double u = unit();
        return new int[] {
                (int) Math.round(frameX(u) + (46 + 362 * fraction) * u),
                (int) Math.round(frameY(u) + 407 * u)};
    }

    /** Where the search line sits. */
    public int[] searchSpot() {
        // x 200 lies inside the field, and y 184 = 170 + 14 is its vertical middle.
        double u = unit();
        return new int[] { (int) Math.round(frameX(u) + 200 * u), (int) Math.round(frameY(u) + 184 * u) };
    }

    /** Screen centre of an output slot in the window. */
    public int[] outputSpot(int slot) {
        double u = unit();
        // The row is relative to the output scroll: slot 20 with outputRow 1 gives r 1, c 2. Slots
        // scrolled out of view get points outside the window.
        int r = slot / COLS - outputRow, c = slot % COLS;
        return new int[] { (int) Math.round(frameX(u) + (440 + c * 40 + 18) * u),
                (int) Math.round(frameY(u) + (198 + r * 40 + 18) * u) };
    }

    /** The spot an inventory slot is painted at. */
    public int[] inventorySpot(int slot) {
        double u = unit();
        // The inverse of press's mapping: slot 22 gives row 1, column 4, and slots 0..8 go to the
        // hotbar row.
        int r = slot >= 9 ? (slot - 9) / 9 : 3, c = slot >= 9 ? (slot - 9) % 9 : slot;
        return new int[] { (int) Math.round(frameX(u) + (440 + c * 40 + 18) * u),
                (int) Math.round(frameY(u) + (invRowY(r) + 18) * u) };
    }

    /** The output window's scroll row. */
    public int outputRow() { return outputRow; }
}
