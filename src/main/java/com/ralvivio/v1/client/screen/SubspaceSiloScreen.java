package com.ralvivio.v1.client.screen;

import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.client.ui.orrery.GlassPanel;
import com.ralvivio.v1.client.ui.orrery.OrreryImage;
import com.ralvivio.v1.client.ui.orrery.Spring;
import com.ralvivio.v1.client.ui.orrery.Squircle;
import com.ralvivio.v1.common.net.SiloActionPayload;
import com.ralvivio.v1.industry.silo.SiloSort;
import com.ralvivio.v1.industry.silo.SubspaceSiloMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * A floating rounded column: a scrolling 9-column item grid, a segmented sort control on a
 * sliding pill with a direction toggle, a search capsule and the player inventory below.
 * The whole panel scales and fades in from the remembered origin when it opens.
 */
public class SubspaceSiloScreen extends AbstractContainerScreen<SubspaceSiloMenu> {
    static final int IMAGE_W = 200, IMAGE_H = 223, PAD = 10, RADIUS_PANEL = 14;
    static final int COLS = 9, ROWS = 3, CELL = 18;
    static final int GRID_X = PAD + 9, GRID_Y = 68;                  // airy left margin so columns glide, not centre
    static final int GRID_W = COLS * CELL, GRID_H = ROWS * CELL;
    static final int HEADER_Y = 8, SEARCH_Y = 33, SEARCH_H = 14;
    static final int TOOL_Y = 50, TOOL_H = 14, TRACK_W = 160;
    static final int SEG_W = TRACK_W / 4;
    static final int DIR_X = PAD + TRACK_W + 6, DIR_D = 14;
    static final int DIVIDER_Y = 125;                                 // thin rule between grid and footer
    static final int PUT_W = 62, PUT_X = IMAGE_W - PAD - PUT_W;       // deposit button, right-aligned in the footer
    // Type hierarchy: title is the real header; summary small; tiny text reads as chrome.
    static final double TITLE_SIZE = 1.0, SMALL = 0.8, COUNT = 0.5;
    private static final double OPEN_OMEGA = 20.0;       // slow, breathing open
    private static final double SEG_OMEGA = 22.0, DIR_OMEGA = 14.0;
    private static final double START_SCALE = 0.86;
    // Capture centre in scaled (un-translated) coords. MIN_VALUE = not yet captured.
    private static int originX = Integer.MIN_VALUE;
    private static int originY = Integer.MIN_VALUE;

    // Soft luminous vignette laid over the dimmed backdrop.
    private static final Identifier VIGNETTE =
            OukaMod.id("textures/gui/sun_v2/vignette.png");
    private static final int VIGNETTE_SIZE = 256;
    // Sort label keys, indexed by SiloSort ordinal.
    static final String[] SORT_KEYS = {"ouka.subspace_silo.sort.count",
            "ouka.subspace_silo.sort.name", "ouka.subspace_silo.sort.recent",
            "ouka.subspace_silo.sort.manual"};

    // Minimal palette: translucent whites and a soft blue accent.
    private static final int ACCENT = 0xFF8E9BFF;
    private static final int TILE_HOVER = 0x47FFFFFF;
    private static final int WELL = 0x1AFFFFFF, WELL_EDGE = 0x29FFFFFF;
    private static final int PANEL_FILL = 0x8C0E1016, PANEL_TOP_LIGHT = 0x40FFFFFF;
    private static final int TRACK_FILL = 0x14FFFFFF, TRACK_LIGHT = 0x0FFFFFFF;
    private static final int SELECTED_FILL = 0x47FFFFFF, SELECTED_LIGHT = 0x73FFFFFF;
    private static final int BUTTON_FILL = 0x1AFFFFFF, BUTTON_LIGHT = 0x40FFFFFF;
    private static final int DIM = 0x73000000;

    /** Per-variant cached display data (stack, name, memoized count label). */
    private static final class Cell {
        final ItemStack stack; final String name; long count = -1; String label = "";
        Cell(ItemStack stack, String name) { this.stack = stack; this.name = name; }
    }

    private final Spring open = new Spring(0.0, OPEN_OMEGA, 1.0);
    private final Spring segment, direction;
    private long lastNanos; private double scrollNanos;

    // Cache (client-only, mirrored from the synced model). `order` is the sorted
    // +search-filtered list the grid draws. No full-list sort/filter per frame.
    private final Map<ItemVariant, Cell> cells = new HashMap<>();
    private final List<ItemVariant> order = new ArrayList<>();
    private long shownVersion = -1;
    private SiloSort shownSort; private boolean shownReversed; private String shownSearch = "";
    private boolean dirty = true;
    private String summary = ""; private long summaryTotal = -1; private int summaryKinds = -1;

    private EditBox search;
    private final String title, placeholder, emptyText, noMatches;
    private double scrollPx, scrollVelocity;
    private double indicatorFade;              // briefly shown after a flick, else auto-recedes
    private ItemVariant grabbed;               // manual mode: key held for a drag → drop reorders
    private String hoverName = "";             // full name of the hovered tile (footer readout)

    public SubspaceSiloScreen(SubspaceSiloMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, IMAGE_W, IMAGE_H);
        // The pill starts on the current sort, so it does not slide in on open.
        this.segment = new Spring(menu.sort().ordinal(), SEG_OMEGA, 1.0);
        // The arrow angle starts at the current direction, so the arrow does not animate on open.
        this.direction = new Spring(menu.reversed() ? 180 : 0, DIR_OMEGA, 1.0);
        this.title = Component.translatable("container.ouka.subspace_silo").getString();
        this.placeholder = Component.translatable("ouka.subspace_silo.search").getString();
        this.emptyText = Component.translatable("ouka.subspace_silo.empty").getString();
        this.noMatches = Component.translatable("ouka.subspace_silo.no_matches").getString();
    }

    /** Where the column launches from on open. */
    public static void rememberOrigin(int x, int y) { originX = x; originY = y; }

    @Override
    protected void init() {
        super.init();
        // Placed 16 px into the capsule, to the right of the magnifier glyph drawn in drawHeader.
        search = addRenderableWidget(new EditBox(font, leftPos + PAD + 16, topPos + SEARCH_Y + 3, 158, 9, Component.empty()));
        search.setBordered(false); search.setMaxLength(64); search.setTextColor(0xFFF5F5F7);
        // Any edit marks the order dirty, so the next frame refilters.
        search.setResponder(s -> dirty = true);
        lastNanos = 0L;
    }

    @Override public boolean isPauseScreen() { return false; }

    private double fade() { return Math.clamp(open.position(), 0.0, 1.0); }
    private int c(int argb) { return GlassPanel.scaleAlpha(argb, fade()); }

    private void tickSprings() {
        long now = System.nanoTime();
        // init() resets lastNanos to zero, so the first frame after opening or resizing steps the
        // springs by dt = 0 instead of by the time since the last frame.
        double dt = lastNanos == 0 ? 0.0 : (now - lastNanos) / 1e9;
        lastNanos = now;
        open.setTarget(1.0); open.step(dt);
        segment.setTarget(menu.sort().ordinal()); segment.step(dt);
        direction.setTarget(menu.reversed() ? 180 : 0); direction.step(dt);
        // Scrolling keeps its own timestamp, so the first frame after a zero stamp integrates
        // nothing. Velocity decays by exp(-9·dt): after 0.1 s it keeps about 41 %, and below 1
        // px/s it snaps to zero so the indicator can start fading.
        double sdt = scrollNanos == 0 ? 0.0 : (now - scrollNanos) / 1e9; scrollNanos = now;
        scrollPx += scrollVelocity * sdt;
        scrollVelocity *= Math.exp(-sdt * 9.0);
        if (Math.abs(scrollVelocity) < 1) scrollVelocity = 0;
        // The offset is clamped after integration, so a flick past either end stops at 0 or
        // maxScroll() rather than bouncing.
        scrollPx = Math.clamp(scrollPx, 0, maxScroll());
        // The indicator stays fully visible while the list moves. Once stopped it fades at 1.6 per
        // second, so it is gone in about 0.6 s.
        indicatorFade = scrollVelocity != 0 ? 1.0 : Math.max(0, indicatorFade - sdt * 1.6);
    }

    private void drawBackdrop(GuiGraphicsExtractor graphics) {
        // Darken the world behind the column, then lay the luminous vignette over it.
        graphics.fill(0, 0, width, height, GlassPanel.scaleAlpha(DIM, fade()));
        OrreryImage.blit(graphics, VIGNETTE, VIGNETTE_SIZE, 0, 0, width, height,
                GlassPanel.scaleAlpha(0xFFFFFFFF, fade()));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        tickSprings();
        // The backdrop is drawn unscaled and only fades in.
        drawBackdrop(graphics);
        // The upper clamp of 1.03 lets the open spring's overshoot show as a slight swell: scale
        // reaches 0.86 + 0.14·1.03 ≈ 1.004. Alpha is clamped separately to 1 in fade().
        double p = Math.clamp(open.position(), 0.0, 1.03);
        double scale = START_SCALE + (1.0 - START_SCALE) * p;
        double cx = leftPos + IMAGE_W / 2.0, cy = topPos + IMAGE_H / 2.0;
        // Rise from the captured origin: translate from that point toward the centre
        // while scaling from START_SCALE → 1.
        double fromX = originX == Integer.MIN_VALUE ? cx : originX;
        double fromY = originY == Integer.MIN_VALUE ? cy : originY;
        graphics.pose().pushMatrix();
        // This offset moves the panel's centre to the origin at p = 0 and shrinks to nothing at p
        // = 1. The next three calls scale about the panel centre, so the scale does not pull the
        // panel toward the screen corner.
        graphics.pose().translate((float) ((1.0 - p) * (fromX - cx)), (float) ((1.0 - p) * (fromY - cy)));
        graphics.pose().translate((float) cx, (float) cy);
        graphics.pose().scale((float) scale);
        graphics.pose().translate((float) -cx, (float) -cy);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.pose().popMatrix();
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int x = leftPos, y = topPos;
        double f = fade();
        GlassPanel.shadows(graphics, x, y, x + IMAGE_W, y + IMAGE_H, 1.0, f);   // wide, soft — lifts the column free
        panelFill(graphics, x, y, IMAGE_W, IMAGE_H, f);          // floating rounded column (pure color, animates)
        // The first 36 menu slots are treated as the player inventory. Only those get wells, items
        // and click hit-testing here.
        for (int i = 0; i < 36; i++) {                           // player-slot wells
            Slot slot = menu.slots.get(i);
            well(graphics, x + slot.x - 1, y + slot.y - 1, x + slot.x + 17, y + slot.y + 17);
        }
        // No fixed-extent slot plate — only the visible cells draw a tiny muted well (in-grid).
        for (int vr = 0; vr < ROWS; vr++) for (int vc = 0; vc < COLS; vc++) {
            int cx2 = x + GRID_X + vc * CELL + 1, cy2 = y + GRID_Y + vr * CELL + 1;
            well(graphics, cx2, cy2, cx2 + 16, cy2 + 16);
        }
    }

    @Override
    public void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        rebuildIfNeeded();
        int x = leftPos, y = topPos;
        drawHeader(graphics, x, y);
        drawSegments(graphics, mouseX, mouseY, x, y);
        drawGrid(graphics, mouseX, mouseY, x, y);
        drawDivider(graphics, mouseX, mouseY, x, y);
        for (int i = 0; i < 36; i++) {                           // real player-slot items + counts
            Slot slot = menu.slots.get(i);
            if (!slot.getItem().isEmpty()) {
                graphics.item(slot.getItem(), x + slot.x, y + slot.y);
                graphics.itemDecorations(font, slot.getItem(), x + slot.x, y + slot.y);
            }
        }
        // Footer readout of the hovered item (left, truncated).
        if (!hoverName.isEmpty())
            GlassPanel.text(graphics, GlassPanel.fitted(hoverName, SMALL, 110), x + PAD, y + DIVIDER_Y + 3, SMALL, c(0xFFA1A1A6));
    }

    private void drawHeader(GuiGraphicsExtractor g, int x, int y) {
        int right = x + IMAGE_W - PAD;
        int titleW = GlassPanel.textWidth(title, TITLE_SIZE);
        GlassPanel.text(g, title, x + PAD, y + HEADER_Y + 6, TITLE_SIZE, c(0xFFF5F5F7));
        // Inline summary, right-aligned; truncates before it reaches the title.
        String line = GlassPanel.fitted(summary, SMALL, (IMAGE_W - PAD * 2) - titleW - 6);
        GlassPanel.text(g, line, right - GlassPanel.textWidth(line, SMALL), y + HEADER_Y + 8, SMALL, c(0xFFA1A1A6));
        // Search capsule (compact) with a magnifier glyph.
        int sx = x + PAD, sy = y + SEARCH_Y, sw = IMAGE_W - PAD * 2;
        GlassPanel.pill(g, sx, sy, sx + sw, sy + SEARCH_H, SEARCH_H / 2, c(BUTTON_FILL), c(BUTTON_LIGHT));
        Squircle.rim(g, sx + 6, sy + 4, sx + 11, sy + 9, 2, c(0xFFA1A1A6), c(0xFFA1A1A6));   // ring
        Squircle.fill(g, sx + 10, sy + 9, sx + 12, sy + 11, 0, c(0xFFA1A1A6));               // handle
        // EditBox draws its own text; the placeholder shows only while it is empty and unfocused.
        if (search != null && search.getValue().isEmpty() && !search.isFocused())
            GlassPanel.text(g, placeholder, sx + 16, sy + 4, SMALL, c(0xFF6E6E73));
    }

    private void drawSegments(GuiGraphicsExtractor g, int mouseX, int mouseY, int x, int y) {
        int tx = x + PAD, ty = y + TOOL_Y;
        GlassPanel.pill(g, tx, ty, tx + TRACK_W, ty + TOOL_H, TOOL_H / 2, c(TRACK_FILL), c(TRACK_LIGHT));
        // Four segments map to positions 0 to 3. The clamp keeps spring overshoot from sliding the
        // pill off the track.
        double pos = Math.clamp(segment.position(), 0.0, 3.0);
        int px = tx + 2 + (int) Math.round(pos * SEG_W);
        GlassPanel.pill(g, px, ty + 2, px + SEG_W - 4, ty + TOOL_H - 2, (TOOL_H - 4) / 2, c(SELECTED_FILL), c(SELECTED_LIGHT));    // sliding pill
        for (int i = 0; i < 4; i++) {
            int sx = tx + i * SEG_W;
            String label = Component.translatable(SORT_KEYS[i]).getString();
            int w = GlassPanel.textWidth(label, SMALL);
            // No per-segment hover fill — labels stay static; only the sliding pill glides.
            boolean on = Math.abs(pos - i) < 0.5;
            GlassPanel.text(g, label, sx + (SEG_W - w) / 2, ty + 3, SMALL, c(on ? 0xFFF5F5F7 : 0xFFA1A1A6));
        }
        // Direction orb with an accent arrow whose rotation springs between 0° and 180°.
        int dx = x + DIR_X, dy = y + TOOL_Y;
        boolean hover = within(mouseX, mouseY, dx, dy, DIR_D, DIR_D);
        GlassPanel.pill(g, dx, dy, dx + DIR_D, dy + DIR_D, DIR_D / 2, c(hover ? TILE_HOVER : BUTTON_FILL), c(BUTTON_LIGHT));
        drawArrow(g, dx + DIR_D / 2.0, dy + DIR_D / 2.0, direction.position());
    }

    /** Accent arrow (shaft + arrowhead) spinning by {@code degrees}; colour via the fade. */
    private void drawArrow(GuiGraphicsExtractor g, double cx, double cy, double degrees) {
        g.pose().pushMatrix();
        g.pose().translate((float) cx, (float) cy);
        g.pose().rotate((float) Math.toRadians(degrees));
        int col = c(ACCENT);
        Squircle.fill(g, 0, -3, 1, 3, 0, col);                 // shaft
        for (int i = 0; i < 3; i++) {                          // arrowhead chevrons at the tip
            g.fill(-i - 1, -3 + i, -i, -2 + i, col);
            g.fill(i, -3 + i, i + 1, -2 + i, col);
        }
        g.pose().popMatrix();
    }

    private void drawGrid(GuiGraphicsExtractor g, int mouseX, int mouseY, int x, int y) {
        int gx = x + GRID_X, gy = y + GRID_Y;
        if (order.isEmpty()) {
            String line = search != null && !search.getValue().isEmpty() ? noMatches : emptyText;
            line = GlassPanel.fitted(line, SMALL, GRID_W - 8);
            int w = GlassPanel.textWidth(line, SMALL);
            GlassPanel.text(g, line, gx + (GRID_W - w) / 2, gy + GRID_H / 2 - 4, SMALL, c(0xFF6E6E73));
            hoverName = ""; return;
        }
        g.enableScissor(gx, gy, gx + GRID_W, gy + GRID_H);
        int firstRow = (int) (scrollPx / CELL);
        // Rows are rounded up from the item count. One extra row past the visible three is drawn
        // so a partly scrolled row at the bottom still shows under the scissor.
        int lastRow = Math.min((order.size() + COLS - 1) / COLS, firstRow + ROWS + 1);
        String hovered = "";
        for (int row = firstRow; row <= lastRow; row++) for (int col = 0; col < COLS; col++) {
            // Past the last item this break ends only the column loop. Any later row breaks at
            // once on its first column.
            int i = row * COLS + col; if (i >= order.size()) break;
            ItemVariant variant = order.get(i);
            int tx = gx + col * CELL, ty = gy + row * CELL - (int) scrollPx;
            // Tiles clipped by the scissor still lie partly outside the grid. The extra vertical
            // test stops a hidden tile from taking hover.
            boolean hover = within(mouseX, mouseY, tx, ty, CELL, CELL) && mouseY >= gy && mouseY < gy + GRID_H;
            // Every key in order received a Cell in rebuildIfNeeded, so this skip applies only to
            // variants missing from that cache.
            Cell cell = cells.get(variant); if (cell == null) continue;
            if (hover) hovered = cell.name;
            g.pose().pushMatrix();
            double lift = hover ? 1.06 : 1.0;
            float cx = tx + 9f, cy = ty + 9f;
            g.pose().translate(cx, cy); g.pose().scale((float) lift); g.pose().translate(-cx, -cy);
            int x0 = tx + 1, y0 = ty + 1;
            if (hover) Squircle.fill(g, x0, y0, x0 + 16, y0 + 16, 4, c(TILE_HOVER));
            if (hover) Squircle.rim(g, x0, y0, x0 + 16, y0 + 16, 4, c(0x998E9BFF), c(0x008E9BFF));   // accent hover ring
            g.item(cell.stack, x0, y0);
            String label = countLabel(cell, menu.mirror().amount(variant));         // cached per count
            if (!label.isEmpty()) {
                int w = GlassPanel.textWidth(label, COUNT);                          // tiny count, thin font
                int lx = x0 + 16 - w, ly = y0 + 16 - 5;
                GlassPanel.text(g, label, lx + 1, ly + 1, COUNT, c(0xB0000000));
                GlassPanel.text(g, label, lx, ly, COUNT, c(0xFFF5F5F7));
            }
            g.pose().popMatrix();
        }
        g.disableScissor();
        hoverName = hovered;
        // Ultra-thin, macOS-style scroll indicator — only while there is overflow AND briefly
        // after a flick (then it fades on its own; invisible when idle).
        if (indicatorFade > 0.01 && maxScroll() > 0) {
            // The thumb is proportional to the visible fraction, with a minimum of 10 px. With
            // GRID_H 54 and maxScroll 54 it is 54·(54/108) = 27 px tall.
            double thumbH = Math.max(10, GRID_H * (GRID_H / (GRID_H + maxScroll())));
            // The thumb travels over the remaining track in proportion to the scroll. Halfway
            // through 54 px of scroll with a 27 px thumb puts it at 13.5 px.
            double thumbY = (GRID_H - thumbH) * (scrollPx / maxScroll());
            int ix = gx + GRID_W + 2;
            Squircle.fill(g, ix, gy + (int) thumbY, ix + 2, gy + (int) (thumbY + thumbH), 1,
                    GlassPanel.scaleAlpha(0x66FFFFFF, indicatorFade * fade()));
        }
    }

    private void drawDivider(GuiGraphicsExtractor g, int mouseX, int mouseY, int x, int y) {
        // Spaced hairline: the rule stops short of the left edge and the Put button, so the footer
        // reads as quiet partition without competing with the column.
        int lineY = y + DIVIDER_Y + 7;
        g.fill(x + PAD, lineY, x + (PUT_X - 6), lineY + 1, c(0x33FFFFFF));

        // Deposit-everything button on the right.
        int px = x + PUT_X, py = y + DIVIDER_Y;
        boolean hover = within(mouseX, mouseY, px, py, PUT_W, TOOL_H);
        GlassPanel.pill(g, px, py, px + PUT_W, py + TOOL_H, TOOL_H / 2, c(hover ? TILE_HOVER : BUTTON_FILL), c(BUTTON_LIGHT));
        // Restrained accent mark — a small drawn down-chevron over a tray.
        int gx = px + 7, gy = py + 3;
        Squircle.fill(g, gx + 2, gy, gx + 3, gy + 4, 0, c(ACCENT));       // chevron stroke
        Squircle.fill(g, gx + 1, gy + 3, gx + 4, gy + 4, 0, c(ACCENT));   // chevron tip
        Squircle.fill(g, gx, gy + 6, gx + 6, gy + 7, 0, c(0xFFA1A1A6));   // tray
        String put = Component.translatable("ouka.subspace_silo.put_all").getString();
        GlassPanel.text(g, put, px + 17, py + 3, SMALL, c(0xFFF5F5F7));
    }

    /** Soft well: a gentle filled plate with a faint rim. */
    private void well(GuiGraphicsExtractor g, int x0, int y0, int x1, int y1) {
        Squircle.fill(g, x0, y0, x1, y1, 4, c(WELL));
        Squircle.rim(g, x0, y0, x1, y1, 4, c(WELL_EDGE), c(WELL_EDGE));
    }

    /** Floating panel: fill, faint edge and a top-lip highlight. */
    private void panelFill(GuiGraphicsExtractor g, int x0, int y0, int w, int h, double f) {
        Squircle.fill(g, x0, y0, x0 + w, y0 + h, RADIUS_PANEL, GlassPanel.scaleAlpha(PANEL_FILL, f));
        // Faint edge + subtle top-lip highlight so the column reads as lifted glass.
        Squircle.rim(g, x0, y0, x0 + w, y0 + h, RADIUS_PANEL, GlassPanel.scaleAlpha(0x59FFFFFF, f), GlassPanel.scaleAlpha(0x14000000, f));
        g.fill(x0 + RADIUS_PANEL, y0, x0 + w - RADIUS_PANEL, y0 + 1, GlassPanel.scaleAlpha(PANEL_TOP_LIGHT, f));
    }

    /** Memoized count label: empty for counts of one or less, otherwise {@link #compact(long)}. */
    private static String countLabel(Cell cell, long count) {
        // A count of -1 never matches a real amount, so the label is built on first use. After
        // that it is rebuilt only when the amount changes.
        if (count != cell.count) {
            cell.count = count;
            cell.label = count > 1 ? compact(count) : "";
        }
        return cell.label;
    }

    /**
     * Counts under 1000 are printed in full, e.g. 999 stays "999".
     */
    public static String compact(long count) {
        if (count < 1000) return Long.toString(count);
        String[] s = {"K", "M", "B", "T", "Q"};
        double v = count; int i = -1;
        // Each pass divides by 1000 and moves one suffix along. The loop stops at "Q", so larger
        // values stay in Q with a growing number. For example, 1500 gives "1.5K" and 25000 gives
        // "25K".
        while (v >= 1000 && i < s.length - 1) { v /= 1000; i++; }
        // Values below 10 keep one decimal, and larger ones are rounded to an integer, which keeps
        // the label short.
        return v < 10 ? String.format(Locale.ROOT, "%.1f%s", v, s[i]) : String.format(Locale.ROOT, "%.0f%s", v, s[i]);
    }

    // --- model cache + filtered/sorted order (rebuilt only when something changed) ---

    private void rebuildIfNeeded() {
        long tt = menu.mirror().total(); int kk = menu.mirror().kinds();
        // The summary string is rebuilt only when the total or the kind count changes, not every
        // frame.
        if (tt != summaryTotal || kk != summaryKinds) {
            summaryTotal = tt; summaryKinds = kk;
            summary = Component.translatable("ouka.subspace_silo.summary", compact(tt), kk).getString();
        }
        SiloSort sort = menu.sort(); boolean rev = menu.reversed();
        String term = search == null ? "" : search.getValue().toLowerCase(Locale.ROOT);
        // The grid order is rebuilt only when the menu version, sort, direction or search term
        // changed, or when a search edit set dirty. Otherwise the cached order is reused.
        if (!dirty && shownVersion == menu.version() && sort == shownSort && rev == shownReversed && term.equals(shownSearch)) return;
        dirty = false; shownVersion = menu.version(); shownSort = sort; shownReversed = rev; shownSearch = term;

        // Cells must exist for every key before sorting, because the name function passed to
        // SiloSort.order reads cells.get(s).name directly. Entries are only ever added here.
        for (ItemVariant v : menu.mirror().keys())
            if (!cells.containsKey(v)) { ItemStack st = v.toStack(); cells.put(v, new Cell(st, st.getHoverName().getString())); }

        List<ItemVariant> sorted = SiloSort.order(menu.mirror(), sort, rev, s -> cells.get(s).name, menu.manual());
        order.clear();
        for (ItemVariant v : sorted) {
            // Search is a lowercase substring match on the cached display name. An empty term
            // keeps every item.
            if (!term.isEmpty() && !cells.get(v).name.toLowerCase(Locale.ROOT).contains(term)) continue;
            order.add(v);
        }
        // Filtering can shrink the list, so the scroll offset is clamped again to keep the view
        // from sitting past the new end.
        scrollPx = Math.clamp(scrollPx, 0, maxScroll());
    }

    private double maxScroll() {
        // The row count is rounded up. For example, 28 items make 4 rows, which is 72 px of
        // content and 18 px of scroll over the 54 px grid.
        int rows = (order.size() + COLS - 1) / COLS;
        return Math.max(0, rows * CELL - GRID_H);
    }

    private static boolean within(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && my >= y && mx < x + w && my < y + h;
    }

    private ItemVariant tileAt(double mx, double my) {
        int gx = leftPos + GRID_X, gy = topPos + GRID_Y;
        // Checking the bounds first keeps col between 0 and 8. The row calculation adds scrollPx
        // to map screen space into content space.
        if (!within(mx, my, gx, gy, GRID_W, GRID_H)) return null;
        int col = (int) ((mx - gx) / CELL);
        int row = (int) ((my - gy + scrollPx) / CELL);
        int i = row * COLS + col;
        // A click in the blank part of the last row lands past the list and returns null.
        return (i >= 0 && i < order.size()) ? order.get(i) : null;
    }

    private int slotAt(double mx, double my) {
        for (int i = 0; i < 36; i++) {
            Slot slot = menu.slots.get(i);
            if (within(mx, my, leftPos + slot.x, topPos + slot.y, 16, 16)) return i;
        }
        return -1;
    }

    private void send(SiloActionPayload.Action action, ItemVariant key, ItemVariant to, int slot) {
        ClientPlayNetworking.send(new SiloActionPayload(menu.containerId(), action, key, to, slot));
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mx = event.x(), my = event.y(); int x = leftPos, y = topPos;
        // The search box gets the click first, so clicks on it never reach sort, button or grid
        // handling.
        if (search != null && search.mouseClicked(event, doubleClick)) { setFocused(search); return true; }
        for (int i = 0; i < 4; i++)
            if (within(mx, my, x + PAD + i * SEG_W, y + TOOL_Y, SEG_W, TOOL_H)) {
                // The slot argument packs the sort ordinal with the direction as a +256 flag.
                // Clicking a segment keeps the current direction, so REVERSED manual gives 3 + 256
                // = 259.
                send(SiloActionPayload.Action.SET_SORT, ItemVariant.blank(), ItemVariant.blank(), i + (menu.reversed() ? 256 : 0)); return true;
            }
        if (within(mx, my, x + DIR_X, y + TOOL_Y, DIR_D, DIR_D)) {
            // The direction orb keeps the current ordinal and flips only the 256 flag. Ascending
            // NAME (ordinal 1) sends 257, and reversed NAME sends 1.
            send(SiloActionPayload.Action.SET_SORT, ItemVariant.blank(), ItemVariant.blank(), menu.sort().ordinal() + (menu.reversed() ? 0 : 256)); return true;
        }
        if (within(mx, my, x + PUT_X, y + DIVIDER_Y, PUT_W, TOOL_H)) {
            send(SiloActionPayload.Action.PUT_ALL_INVENTORY, ItemVariant.blank(), ItemVariant.blank(), 0); return true;
        }
        // Player-slot interaction (normal click + shift-quick-move to the silo).
        int slot = slotAt(mx, my);
        if (slot >= 0) {
            if (event.hasShiftDown()) {
                send(SiloActionPayload.Action.PUT_SLOT, ItemVariant.blank(), ItemVariant.blank(), slot); return true;
            }
            // A plain click on a player slot falls through to the normal container handling.
            // Shift-click instead deposits that slot into the silo.
            return super.mouseClicked(event, doubleClick);   // vanilla placement
        }
        ItemVariant key = tileAt(mx, my);
        if (key == null) return false;
        ItemStack by = menu.getCarried();
        // While the cursor holds a stack, any button on any tile deposits the cursor, whatever the
        // sort mode.
        if (!by.isEmpty()) { send(SiloActionPayload.Action.PUT_CURSOR, ItemVariant.blank(), ItemVariant.blank(), 0); return true; }
        // Manual mode: a plain left-press on a key starts a potential drag-reorder (released
        // on another key → MOVE_MANUAL; released in place → take the stack).
        if (menu.sort() == SiloSort.MANUAL && event.button() == 0 && !event.hasShiftDown()) {
            // In manual mode a left press is deferred: mouseReleased decides between a reorder and
            // a take, so nothing is sent yet.
            grabbed = key; return true;
        }
        // Right-click takes one item, shift-click takes to the inventory, and any other click
        // takes to the cursor.
        if (event.button() == 1) send(SiloActionPayload.Action.TAKE_ONE_TO_CURSOR, key, ItemVariant.blank(), 0);
        else if (event.hasShiftDown()) send(SiloActionPayload.Action.TAKE_TO_INVENTORY, key, ItemVariant.blank(), 0);
        else send(SiloActionPayload.Action.TAKE_TO_CURSOR, key, ItemVariant.blank(), 0);
        return true;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (grabbed != null) {
            ItemVariant target = tileAt(event.x(), event.y());
            ItemVariant from = grabbed; grabbed = null;
            // Dropping onto a different key reorders. Releasing off the grid, or on the same key,
            // takes the grabbed stack instead.
            if (target != null && !target.equals(from)) send(SiloActionPayload.Action.MOVE_MANUAL, from, target, 0);
            else send(SiloActionPayload.Action.TAKE_TO_CURSOR, from, ItemVariant.blank(), 0);   // released where grabbed → take
            return true;
        }
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (within(mouseX, mouseY, leftPos + GRID_X, topPos + GRID_Y, GRID_W, GRID_H)) {
            // Each wheel notch adds 6 cells (108 px/s) of velocity. Positive scrollY, wheel up,
            // moves toward the top.
            scrollVelocity -= scrollY * CELL * 6.0;
            indicatorFade = 1.0;
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (search != null && search.isFocused())
            return search.keyPressed(event) || !event.isEscape() || super.keyPressed(event);
        return super.keyPressed(event);
    }
}
