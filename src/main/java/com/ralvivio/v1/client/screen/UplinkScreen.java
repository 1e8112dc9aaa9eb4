package com.ralvivio.v1.client.screen;

import com.ralvivio.v1.client.screen.glass.GlassButton;
import com.ralvivio.v1.client.screen.glass.GlassPanel;
import com.ralvivio.v1.client.screen.glass.GlassTheme;
import com.ralvivio.v1.client.screen.vault.VaultGridWidget;
import com.ralvivio.v1.common.component.UplinkBindingComponent;
import com.ralvivio.v1.common.net.UplinkActionPayload;
import com.ralvivio.v1.industry.uplink.UplinkMenu;
import com.ralvivio.v1.industry.vault.VaultQuery;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/**
 * The palm Uplink GUI, drawn as a <em>glass panel</em> (see {@link GlassTheme}). The scrollable
 * item-kind grid is the shared {@link VaultGridWidget}, here driven off the inventory of the silo
 * the PDA is linked to.
 *
 * <p>A positioned {@link GlassButton} sits beside the status footer: <b>Deposit</b> stashes the
 * player inventory into the silo ({@link UplinkActionPayload.Action#DEPOSIT_INVENTORY}). Clicking
 * the grid while carrying a stack sends the cursor stack to the silo
 * ({@link UplinkActionPayload.Action#PUT_CURSOR}).
 *
 * <p>The {@code title} is shown at the top. Just under it a subtitle names the linked silo's
 * position and dimension on a single line (the dimension trimmed with "…" when the line is too
 * wide). The screen runs in game ({@link #isPauseScreen()} false); the background blurs the world
 * but keeps the panel crisp.
 */
public class UplinkScreen extends AbstractContainerScreen<UplinkMenu> {
    // Layout in local coords, shared by background, input and the grid's geometry: a 14x4 grid
    // with its scroll bar to the right.
    public static final int COLUMNS = 14;
    public static final int ROWS = 4;
    static final int PAD = 8;
    /** Silo subtitle line y (local): just under the 6px block-name row, as a second themed label. */
    static final int SUBTITLE_Y = 17;
    /** Hairline rule y (local): under the header band, above the search field. */
    static final int RULE_Y = 28;
    /** Search field y (local): a themed recessed well; its bordeless EditBox centres within (32..44). */
    static final int SEARCH_Y = 32;
    public static final int GRID_X = 8;
    public static final int GRID_Y = 48;
    static final int SCROLL_X = 263;
    static final int SCROLL_W = 8;
    /**
     * 8*2 + 14*18 + 8 + 3 = 279.
     */
    public static final int WIDTH = PAD * 2 + COLUMNS * 18 + SCROLL_W + 3;      // 279
    public static final int HEIGHT = 234;
    /** Status footer y — on the Deposit button's row. */
    static final int STATUS_Y = HEIGHT - 108;
    // Deposit button geometry: a compact GlassButton to the right of the status footer.
    static final int DEPOSIT_W = 64, DEPOSIT_H = 13;
    /** Width of the title and subtitle lines. */
    static final int LINE_W = 263;
    /** Status line width — up to the Deposit button (panel x 8..203). */
    static final int STATUS_W = 195;
    private static final Component DEPOSIT = Component.translatable("ouka.dimensional_uplink_pda.screen.deposit");
    private static final Component DEPOSIT_HINT = Component.translatable("ouka.dimensional_uplink_pda.screen.deposit_hint");

    /** The {@link GlassTheme} painting one wears: solid wells and tracks, themed glass knob. */
    private static final VaultGridWidget.Look GLASS = new VaultGridWidget.Look() {
        @Override public void cell(GuiGraphicsExtractor g, int l, int t) {
            // Inset by 1 on each side of the 18px cell, so neighbouring wells keep a 2px gap.
            GlassTheme.well(g, l + 1, t + 1, l + 18 - 1, t + 18 - 1);
        }
        @Override public void track(GuiGraphicsExtractor g, int l, int t, int r, int b) {
            GlassTheme.well(g, l, t, r, b);
        }
        @Override public void knob(GuiGraphicsExtractor g, int l, int t, int r, int b, boolean active) {
            GlassTheme.glass(g, l, t, r, b, active ? 0x40FFFFFF : 0x0AFFFFFF);
        }
        @Override public int hover() { return 0x33FFFFFF; }
    };

    private final VaultGridWidget grid;
    /** The glass body, positioned at init so it travels with the panel if the screen is resized. */
    private GlassPanel panel = new GlassPanel(0, 0, 0, 0);
    /** The shared search bar — created at init so it's a live renderable; its value survives a rebuild. */
    private @Nullable EditBox search;
    /** The themed Deposit control — positioned at init. */
    private @Nullable GlassButton deposit;
    /** The linked silo, as shown and as full (hover tooltip when cropped). */
    private Component where = Component.empty();
    private Component whereShown = Component.empty();
    private boolean whereCut;
    /** Wrapped overflow tooltips for a cropped header line (hover to read it whole), or empty when it fits. */
    private List<Component> whereTooltip = List.of();
    private List<Component> titleTooltip = List.of();

    public UplinkScreen(UplinkMenu menu, Inventory inv, Component title) {
        super(menu, inv, title, WIDTH, HEIGHT);
        // 234 - 93 = 141, the player inventory label sits 15px under the status row.
        this.inventoryLabelY = HEIGHT - 93;
        this.grid = new VaultGridWidget(menu, GRID_X, GRID_Y, COLUMNS, ROWS, SCROLL_X, SCROLL_W, GLASS);
    }

    public VaultGridWidget grid() { return grid; }

    /** Left, top, width, height of the glass body. */
    public int[] panelBounds() { return new int[]{panel.x(), panel.y(), panel.width(), panel.height()}; }

    /** Screen-space centre of the Deposit button, or empty before init. */
    public double[] depositCentre() {
        // An empty array, not null, so callers can test the length.
        return deposit == null ? new double[0]
                : new double[]{deposit.getX() + deposit.getWidth() / 2.0, deposit.getY() + deposit.getHeight() / 2.0};
    }

    /** Rebuild the grid for the current search if needed; returns the shown count. */
    public int shownCount() {
        // Rebuilt first so the count matches the current query even before a frame is drawn.
        grid.rebuildIfNeeded(query());
        return grid.shown();
    }

    /** Put the keyboard into the search field. */
    public void focusSearch() {
        if (search != null) setFocused(search);
    }

    @Override
    protected void init() {
        super.init();
        // Read before the new EditBox replaces search, since query() reads the old field. Reading
        // it later would reset the text to "" on every resize.
        String keep = query(); // survive a resize/re-init; rebuilt lazily against the grid
        this.panel = new GlassPanel(leftPos, topPos, imageWidth, imageHeight);
        grid.place(leftPos, topPos);
        // The shared search bar, placed + themed here so it's a live, focusable responder.
        EditBox box = new EditBox(font, leftPos + PAD + 3, topPos + SEARCH_Y + 2, 257, 10,
                Component.translatable("ouka.vault.search"));
        box.setMaxLength(64);
        box.setBordered(false);
        box.setTextColor(0xFFF5F5F7);
        box.setHint(Component.translatable("ouka.vault.search.hint"));
        box.setValue(keep);
        // Any edit jumps back to the top; the old scroll offset may be past the end of the
        // filtered list.
        box.setResponder(q -> grid.resetScroll());
        search = addRenderableWidget(box);
        // The themed Deposit control, right of the status footer: stash the player inventory into the linked silo.
        this.deposit = addRenderableWidget(new GlassButton(
                leftPos + WIDTH - PAD - DEPOSIT_W, topPos + STATUS_Y - 2, DEPOSIT_W, DEPOSIT_H,
                DEPOSIT, () -> send(UplinkActionPayload.Action.DEPOSIT_INVENTORY, ItemVariant.blank())));
        deposit.setTooltip(Tooltip.create(DEPOSIT_HINT));
        placeWhere();
        // Tooltips depend on this.width, which init sets, so they are recomputed on each resize.
        this.whereTooltip = whereCut ? tooltipLines(where) : List.of();
        this.titleTooltip = ScreenText.isCut(font, title, LINE_W) ? tooltipLines(title) : List.of();
    }

    /** Shorten the subtitle's dimension name until the line fits {@link #LINE_W}, marking the cut. */
    private void placeWhere() {
        UplinkBindingComponent binding = menu.binding();
        String dim = binding.dimension().identifier().getPath();
        this.where = whereLine(binding, dim);
        Component line = where;
        // Drop one character of the dimension path per pass and add "…" until the line fits. With
        // take == 0 only "…" is left. If even that is too wide, the loop ends and the line is
        // still ellipsized when drawn.
        for (int take = dim.length() - 1; take >= 0 && !ScreenText.fits(font, line, LINE_W); take--) {
            line = whereLine(binding, dim.substring(0, take) + "…");
        }
        this.whereShown = line;
        // Identity compare: line is still where only when no shortening happened. A line that
        // could not be shortened enough still counts as cut, so it gets a tooltip.
        this.whereCut = line != where || ScreenText.isCut(font, line, LINE_W);
    }

    private static Component whereLine(UplinkBindingComponent binding, String dimension) {
        return Component.translatable("ouka.dimensional_uplink_pda.screen.silo",
                binding.controller().getX(), binding.controller().getY(), binding.controller().getZ(), dimension);
    }

    /** Word-wrap a header line for its hover tooltip: lines up to the screen width less padding, breaking after spaces or dot separators. */
    private List<Component> tooltipLines(Component text) {
        // At least 1, so a tiny window still yields a positive budget for the wrap loop.
        int budget = Math.max(1, this.width - 2 * PAD);
        if (ScreenText.fits(font, text, budget)) return List.of(text);
        String s = text.getString();
        List<Component> lines = new ArrayList<>();
        int start = 0;
        // Greedy word wrap over the plain string. Each pass skips leading spaces, grows the line
        // one code point at a time until the font width would pass the budget, then cuts at the
        // last break seen. A space breaks before itself, so the space is dropped. A dot separator
        // breaks after itself, so it stays on the end of the line.
        while (true) {
            while (start < s.length() && s.charAt(start) == ' ') start++;
            if (start >= s.length()) break;
            int end = start;
            int lastBreak = -1;
            while (end < s.length()) {
                // Step by code point, not char, so a surrogate pair is never split across lines.
                int next = s.offsetByCodePoints(end, 1);
                if (font.width(s.substring(start, next)) > budget) break;
                char c = s.charAt(end);
                if (c == ' ') lastBreak = end;
                else if (c == '·' || c == '・') lastBreak = next;
                end = next;
            }
            // A single code point wider than the budget would leave the line empty and loop
            // forever; take it alone so the loop always advances.
            if (end == start) end = s.offsetByCodePoints(start, 1);
            if (end == s.length()) {
                lines.add(Component.literal(s.substring(start).stripTrailing()));
                break;
            }
            // When the overflow lands on a space, cutting there is already a word boundary.
            // Otherwise fall back to the last break, or cut mid-word when the line had none.
            int cut = s.charAt(end) != ' ' && lastBreak >= 0 ? lastBreak : end;
            lines.add(Component.literal(s.substring(start, cut).stripTrailing()));
            start = cut;
        }
        return lines;
    }

    private String query() {
        return search == null ? "" : search.getValue();
    }

    private void send(UplinkActionPayload.Action action, ItemVariant variant) {
        ClientPlayNetworking.send(new UplinkActionPayload(menu.containerId, action, variant));
    }

    // ── chrome ──────────────────────────────────────────────────────────────

    /** Keep the world animated + readable: the screen runs in game (no pause). */
    @Override public boolean isPauseScreen() { return false; }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Blur the world, then paint the panel, its hairline, the search well, the grid and the
        // player slot wells crisp on top, in call order.
        extractBlurredBackground(graphics);
        panel.extract(graphics);
        int x = leftPos, y = topPos;
        GlassTheme.hairline(graphics, x + PAD, x + imageWidth - PAD, y + RULE_Y); // above the search well
        // The shared themed search bar: the recessed well behind its bordeless EditBox.
        GlassTheme.well(graphics, x + PAD, y + SEARCH_Y, x + SCROLL_X + PAD, y + SEARCH_Y + 12);
        grid.extractCells(graphics);
        grid.extractScrollBar(graphics);
        // Solid wells behind every menu slot, so items never sit on a frosted field.
        for (Slot slot : menu.slots) {
            GlassTheme.well(graphics, x + slot.x - 1, y + slot.y - 1, x + slot.x + 17, y + slot.y + 17);
        }
    }

    @Override
    public void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Rebuild the cache when the synced snapshot or the query changed; widgets (the search bar)
        // are drawn by super, then the grid's items on top.
        grid.rebuildIfNeeded(query());
        // Super draws widgets and slots; the grid's items go after so they are not covered.
        super.extractContents(graphics, mouseX, mouseY, partialTick);
        grid.extractItems(graphics, font, mouseX, mouseY);
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // The PDA's title up top, then the linked silo on the line below, both ellipsized to LINE_W.
        graphics.text(font, ScreenText.ellipsize(font, title, LINE_W), PAD, 6, 0xFFF5F5F7);
        graphics.text(font, ScreenText.ellipsize(font, whereShown, LINE_W), PAD, SUBTITLE_Y, 0xFFA1A1AA);
        // The status footer beside the Deposit button: stored total, capacity and kind count, built
        // each frame from the synced entries and drawn to the footer's width.
        long stored = 0;
        // Summed in a long, so the total of many int-range counts cannot overflow before display.
        for (long v : menu.entries().values()) stored += v;
        Component status = Component.translatable("ouka.vault.status",
                VaultQuery.compact(stored),
                VaultQuery.compact((long) Integer.MAX_VALUE),
                menu.entries().size());
        ScreenText.draw(graphics, font, status, PAD, STATUS_Y + 1, STATUS_W, 0xFFA1A1AA);
        // The player inventory label in the theme's secondary colour.
        graphics.text(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0xFFA1A1AA);
    }

    @Override
    protected void extractTooltip(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        super.extractTooltip(graphics, mouseX, mouseY);
        // While a stack is on the cursor, header and grid tooltips are suppressed so they don't
        // cover it.
        if (!menu.getCarried().isEmpty()) return;
        // Title takes precedence over the subtitle, and both over the grid; each return keeps a
        // single tooltip per frame.
        if (!titleTooltip.isEmpty() && isHovering(PAD, 6, LINE_W, 9, mouseX, mouseY)) {
            graphics.setComponentTooltipForNextFrame(font, titleTooltip, mouseX, mouseY);
            return;
        }
        if (!whereTooltip.isEmpty() && isHovering(PAD, SUBTITLE_Y, LINE_W, 9, mouseX, mouseY)) {
            graphics.setComponentTooltipForNextFrame(font, whereTooltip, mouseX, mouseY);
            return;
        }
        VaultQuery.Entry hovered = grid.entryAt(mouseX, mouseY);
        if (hovered != null) {
            List<Component> tip = new ArrayList<>(getTooltipFromContainerItem(grid.stack(hovered)));
            // Locale.ROOT keeps the grouping separator fixed, whatever the JVM default locale.
            tip.add(Component.translatable("ouka.vault.count", String.format(Locale.ROOT, "%,d", hovered.count())));
            graphics.setComponentTooltipForNextFrame(font, tip, mouseX, mouseY);
        }
    }

    // ── input ───────────────────────────────────────────────────────────────

    /** Grid slots route INTO {@link #mouseClicked} (not the slot machinery): the regions are fully custom. */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mx = event.x(), my = event.y();
        // The scroll bar is checked before the grid so a press on the track starts a drag instead
        // of a cell click.
        if (isHovering(SCROLL_X, GRID_Y, SCROLL_W, ROWS * 18, mx, my)) {
            grid.startDrag(my);
            return true;
        }
        if (grid.overGrid(mx, my)) {
            // Handled fully here and consumed, so the container's slot logic never sees grid
            // clicks.
            clickGrid(grid.entryAt(mx, my), event.button(), event.hasShiftDown());
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    /** Shift takes everything to the inventory; the right button takes one, any other button a whole stack. */
    private void clickGrid(VaultQuery.@Nullable Entry entry, int button, boolean shift) {
        ItemStack carried = menu.getCarried();
        // The carried check comes first: a click on an empty cell or an item still deposits the
        // cursor stack.
        if (!carried.isEmpty()) { // any click while carrying sends the cursor stack to the silo
            send(UplinkActionPayload.Action.PUT_CURSOR, ItemVariant.blank());
            return;
        }
        // Nothing is sent for an empty cell with an empty cursor.
        if (entry == null) return; // nothing carried, empty cell
        ItemVariant variant = grid.variant(entry);
        if (shift) send(UplinkActionPayload.Action.TAKE_TO_INVENTORY, variant);
        else send(button == GLFW.GLFW_MOUSE_BUTTON_RIGHT ? UplinkActionPayload.Action.TAKE_ONE
                : UplinkActionPayload.Action.TAKE_STACK, variant);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        // While the knob is held, the drag moves the scroll and goes no further.
        if (grid.dragging()) { grid.scrollTo(event.y()); return true; }
        return super.mouseDragged(event, dx, dy);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Stop on every release, even off the bar, so a drag never sticks after the button is let
        // go.
        grid.stopDrag();
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontal, double vertical) {
        // Scrolling over either the cells or the bar moves the grid; elsewhere it falls through to
        // super.
        if (grid.overGrid(mouseX, mouseY) || isHovering(SCROLL_X, GRID_Y, SCROLL_W, ROWS * 18, mouseX, mouseY)) {
            grid.scrollBy(vertical);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, horizontal, vertical);
    }

    /** While the search field is focused, every key but Esc goes to it and nothing leaks to the inventory. */
    @Override
    public boolean keyPressed(KeyEvent event) {
        // Sending every key to the field stops letters such as the inventory key from closing the
        // screen mid-typing. Esc still reaches super, so the screen can always be closed.
        if (search != null && search.isFocused() && !event.isEscape()) {
            search.keyPressed(event);
            return true;
        }
        return super.keyPressed(event);
    }
}
