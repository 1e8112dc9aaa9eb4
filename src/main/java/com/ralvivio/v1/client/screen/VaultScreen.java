/*
 * Draws and handles input for a vault container screen whose entries live in the menu and are laid
 * out by a grid widget that owns the scroll, filter, category and sort state. Each frame first
 * rebuilds the grid from the search text when needed, then draws the panel, the cells, the tabs,
 * the sort button, the items and a total. Clicks are tested in order: tabs, sort button, scroll
 * bar, grid. Only then do they fall back to the container's own slot handling. Grid clicks never
 * move items locally; they send an action payload carrying the container id to the server. A
 * static, renderer-free check reports texts that would overflow their strips.
 */
package com.ralvivio.v1.client.screen;

import com.ralvivio.v1.client.screen.vault.VaultGridWidget;
import com.ralvivio.v1.common.net.VaultActionPayload;
import com.ralvivio.v1.industry.vault.VaultMenu;
import com.ralvivio.v1.industry.vault.VaultQuery;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.lwjgl.glfw.GLFW;

/** The Vault screen: a searchable, scrolling grid over the vault's entries, with category
 *  tabs and a sort button. The geometry is checked by the pure {@code layoutProblems}
 *  function, which needs no renderer. */
public class VaultScreen extends AbstractContainerScreen<VaultMenu> {

    /**
     * The visible grid is COLUMNS by ROWS cells of CELL pixels, so it spans 162 by 90 pixels from
     * its origin.
     */
    public static final int COLUMNS = 9;
    public static final int ROWS = 5;
    public static final int CELL = 18;
    public static final int GRID_X = 8;
    /**
     * Offsets here and below are relative to the panel's top-left corner; the screen adds leftPos
     * and topPos when drawing.
     */
    public static final int GRID_Y = 52;          // rows 52..142
    /**
     * The scroll bar is 12 pixels wide, matching the width given to the grid widget and the hit
     * box in the mouse handlers, so it ends at 187, eight pixels inside WIDTH.
     */
    public static final int SCROLL_X = 175;
    /** The category tabs first, then the sort button. */
    public static final int TAB_Y = 30;                           // rows 30..48
    /**
     * The search strip is 12 pixels tall, and the text field inside it is inset by 2 on each side.
     */
    public static final int SEARCH_X = 8;
    public static final int SEARCH_Y = 16;
    public static final int SEARCH_WIDTH = 179;   // ends at 187
    /**
     * The sort label gets SORT_WIDTH minus 4 pixels, the limit that layoutProblems checks.
     */
    public static final int SORT_WIDTH = 42;
    public static final int WIDTH = 195;
    public static final int HEIGHT = 240;

    private static final int PANEL = 0xEE0E151B;
    private static final int PANEL_EDGE = 0xFF3FCFE0;
    private static final int CELL_FILL = 0xFF081015;
    private static final int CELL_EDGE = 0x5535C8D8;
    private static final int HOVER = 0x5535C8D8;
    private static final int TEXT = 0xFFBFF4FA;
    private static final int DIM = 0xFF6FA4AE;

    /**
     * CATEGORY_KEYS and CATEGORY_ICONS are read at the same index as this array, so they must keep
     * its length and order. Likewise SORT_KEYS is read by a Sort constant's ordinal.
     */
    private static final VaultQuery.Category[] CATEGORIES = VaultQuery.Category.values();
    private static final String[] CATEGORY_KEYS = {"ouka.vault.category.all", "ouka.vault.category.blocks",
        "ouka.vault.category.tools", "ouka.vault.category.food",
        "ouka.vault.category.materials", "ouka.vault.category.other"};
    private static final String[] SORT_KEYS = {"ouka.vault.sort.count",
        "ouka.vault.sort.name", "ouka.vault.sort.id"};
    /** The tab icons; the tooltips carry the meaning, not the glyphs. */
    private static final ItemStack[] CATEGORY_ICONS = {new ItemStack(Items.CHEST),
        new ItemStack(Items.BRICKS), new ItemStack(Items.IRON_PICKAXE),
        new ItemStack(Items.BREAD), new ItemStack(Items.IRON_INGOT), new ItemStack(Items.PAPER)};

    /** The look of the vault: filled slots, a track in the slot colour, a knob that dims when nothing scrolls. */
    private static final VaultGridWidget.Look LOOK = new VaultGridWidget.Look() {
        @Override public void cell(GuiGraphicsExtractor graphics, final int x, final int y) {
            graphics.fill(x, y, x + CELL, y + CELL, CELL_FILL);
            graphics.outline(x, y, CELL, CELL, CELL_EDGE);
        }

        @Override public void track(GuiGraphicsExtractor graphics, final int x0, final int y0,
                                    final int x1, final int y1) {
            graphics.fill(x0, y0, x1, y1, CELL_FILL);
        }

        @Override public void knob(GuiGraphicsExtractor graphics, final int x0, final int y0,
                                   final int x1, final int y1, final boolean scrollable) {
            graphics.fill(x0, y0, x1, y1, scrollable ? PANEL_EDGE : DIM);
        }

        @Override public int hover() {
            return HOVER;
        }
    };

    private EditBox search;
    /**
     * The grid is built once per screen, but its screen position is set in init, which runs again
     * whenever the window is resized.
     */
    private final VaultGridWidget grid;

    public VaultScreen(final VaultMenu menu, final Inventory inventory,
                       final Component title) {
        super(menu, inventory, title, WIDTH, HEIGHT);
        // This puts the inventory label 146 pixels down, the same row where the total is drawn and
        // where its tooltip is hit-tested.
        this.inventoryLabelY = HEIGHT - 94;
        this.grid = new VaultGridWidget(menu, GRID_X, GRID_Y, COLUMNS, ROWS, SCROLL_X, 12, LOOK);
    }

    @Override
    protected void init() {
        super.init();
        // This must run before any drawing or hit test, because it gives the grid the current
        // panel origin.
        grid.place(leftPos, topPos);
        search = new EditBox(font, leftPos + SEARCH_X + 2, topPos + SEARCH_Y + 2,
                SEARCH_WIDTH - 4, 10, Component.translatable("ouka.vault.search"));
        search.setMaxLength(64);
        search.setBordered(false);
        search.setTextColor(TEXT);
        search.setHint(Component.translatable("ouka.vault.search.hint"));
        // Every edit to the filter text returns the grid to its first row, so a shorter result
        // list is not shown from an old scroll offset.
        search.setResponder(text -> grid.resetScroll());
        addRenderableWidget(search);
    }

    private void rebuildIfNeeded() {
        // Before init has created the box, an empty filter is used, so shownCount can be called on
        // a screen that is not yet open.
        grid.rebuildIfNeeded(search == null ? "" : search.getValue());
    }

    /** How many entries the current filter shows. */
    public int shownCount() {
        // The rebuild runs first so the count reflects the current search text rather than the
        // last frame's.
        rebuildIfNeeded();
        return grid.shown();
    }

    /** Focuses the search box. */
    public void focusSearch() {
        // This needs init to have run, since the search box is created there.
        setFocused(search);
        search.setFocused(true);
    }

    @Override
    public void extractBackground(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY,
                                  final float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        final int x = leftPos, y = topPos;
        graphics.fill(x, y, x + imageWidth, y + imageHeight, PANEL);
        graphics.outline(x, y, imageWidth, imageHeight, PANEL_EDGE);
        // The fill matches the 12-pixel strip that the bordered-off text field sits inside.
        graphics.fill(x + SEARCH_X, y + SEARCH_Y, x + SEARCH_X + SEARCH_WIDTH, y + SEARCH_Y + 12, CELL_FILL);
        graphics.outline(x + SEARCH_X, y + SEARCH_Y, SEARCH_WIDTH, 12, CELL_EDGE);
        grid.extractCells(graphics);
        // The player inventory slots; the hotbar row sits a little lower.
        final int invTop = y + HEIGHT - 4 * CELL - 11;
        for (int row = 0; row < 4; row++) {
            // Rows 0 to 2 start at 156, 174 and 192. The hotbar row is pushed down 4 extra pixels,
            // to 156 + 58 = 214. Every frame starts one pixel above and left of the offset it
            // surrounds.
            final int cy = invTop - 1 + (row == 3 ? 3 * CELL + 4 : row * CELL);
            for (int column = 0; column < 9; column++) {
                final int slot = x + 8 - 1 + column * CELL;
                graphics.fill(slot, cy, slot + CELL, cy + CELL, CELL_FILL);
                graphics.outline(slot, cy, CELL, CELL, CELL_EDGE);
            }
        }
        // The scroll bar is drawn after the inventory cells, which leaves it on top of anything
        // drawn earlier.
        grid.extractScrollBar(graphics);
    }

    @Override
    public void extractContents(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY,
                                final float partialTick) {
        // The rebuild runs before the parent draws anything, so the items, the tab highlight and
        // the count all come from the same filtered list in this frame.
        rebuildIfNeeded();
        super.extractContents(graphics, mouseX, mouseY, partialTick);
        final int x = leftPos, y = topPos;
        for (int i = 0; i < CATEGORIES.length; i++) {
            // Tabs are 18 pixels wide on a 20-pixel pitch; tab i starts at 8 + 20i, and the click
            // and tooltip handlers use the same formula.
            final int tx = x + 8 + i * 20, ty = y + TAB_Y;
            final boolean selected = CATEGORIES[i] == grid.category();
            graphics.fill(tx, ty, tx + 18, ty + 18, selected ? 0xFF1F4650 : CELL_FILL);
            graphics.outline(tx, ty, 18, 18, selected ? PANEL_EDGE : CELL_EDGE);
            graphics.item(CATEGORY_ICONS[i], tx + 1, ty + 1);
        }
        // The sort button starts 4 pixels after the last tab. With six categories that is 8 + 120
        // + 4 = 132, and the button ends at 174.
        final int sx = x + 8 + CATEGORIES.length * 20 + 4;
        graphics.fill(sx, y + TAB_Y, sx + SORT_WIDTH, y + TAB_Y + 18, CELL_FILL);
        graphics.outline(sx, y + TAB_Y, SORT_WIDTH, 18, CELL_EDGE);
        graphics.centeredText(font, Component.translatable(SORT_KEYS[grid.sort().ordinal()]),
                sx + SORT_WIDTH / 2, y + TAB_Y + 5, TEXT);
        grid.extractItems(graphics, font, mouseX, mouseY);
        // Total + entry count, right-aligned, the width of the status we actually draw.
        final Component status = status(false);
        graphics.text(font, status, x + imageWidth - 8 - font.width(status),
                y + 157 - 11, DIM, false);
    }

    private Component status(final boolean full) {
        // The total is summed as a long, so many large counts cannot overflow an int. An empty
        // vault gives 0 and an entry count of 0.
        long total = 0;
        for (long count : menu.entries().values()) {
            total += count;
        }
        // The full form is for the tooltip, with grouped digits under Locale.ROOT. The short form
        // uses compact numbers for the label drawn on screen.
        return full
                ? Component.translatable("ouka.vault.status.full",
                String.format(Locale.ROOT, "%,d", total),
                String.format(Locale.ROOT, "%,d", Integer.MAX_VALUE),
                menu.entries().size())
                : Component.translatable("ouka.vault.status",
                VaultQuery.compact(total), VaultQuery.compact(Integer.MAX_VALUE),
                menu.entries().size());
    }

    /** Every text the screen draws must fit its strip: the title, the search hint, the sort
     *  label in the sort button, and the total must not run into the inventory label. Pure,
     *  so it runs without a renderer. */
    public static List<String> layoutProblems(final Font font, final String title, final String status,
                                              final String inventory, final List<String> sortNames,
                                              final String hint) {
        final List<String> problems = new ArrayList<>();
        // Text may run up to 8 pixels from the right edge, which with WIDTH 195 is x 187.
        final int right = WIDTH - 8;
        // The title starts at x 8, so it fits in 179 pixels. A 180-pixel title gives 8 + 180 = 188
        // > 187 and is reported.
        if (8 + font.width(title) > right) {
            problems.add("the title \"" + title + "\" is " + font.width(title)
                    + " px wide (" + (right - 8) + " px fit)");
        }
        if (font.width(hint) > SEARCH_WIDTH - 4) {
            problems.add("the search hint \"" + hint + "\" is " + font.width(hint)
                    + " px wide (" + (SEARCH_WIDTH - 4) + " px fit)");
        }
        for (final String sort : sortNames) {
            if (font.width(sort) > SORT_WIDTH - 4) {
                problems.add("the sort label \"" + sort + "\" is " + font.width(sort)
                        + " px wide (" + (SORT_WIDTH - 4) + " px fit)");
            }
        }
        // The status is right-aligned at 187 and the inventory label is left-aligned at 8. They
        // clash when less than a 4-pixel gap remains, for example a 60-pixel label ending at 68
        // and a status starting at 70.
        final int statusLeft = right - font.width(status);
        final int inventoryRight = 8 + font.width(inventory);
        if (statusLeft < inventoryRight + 4) {
            problems.add("the total \"" + status + "\" (from x " + statusLeft
                    + ") runs into \"" + inventory + "\" (to x " + inventoryRight + ")");
        }
        return problems;
    }

    @Override
    protected void extractTooltip(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY) {
        super.extractTooltip(graphics, mouseX, mouseY);
        // While the cursor holds a stack, only the parent's tooltip is shown, so these tooltips do
        // not cover the vault as the player drops items into it.
        if (!menu.getCarried().isEmpty()) {
            return;
        }
        final Component status = status(false);
        // The hit box repeats the status position from extractContents, relative to the panel,
        // with a 9-pixel line height.
        if (isHovering(imageWidth - 8 - font.width(status), HEIGHT - 94, font.width(status), 9, mouseX, mouseY)) {
            graphics.setTooltipForNextFrame(font, status(true), mouseX, mouseY);
            return;
        }
        // The checks run in the order status, grid entry, tabs; the first hit sets the tooltip and
        // returns.
        final VaultQuery.Entry hovered = grid.entryAt(mouseX, mouseY);
        if (hovered != null) {
            // The item's normal tooltip is copied into a new list before the exact stored count is
            // added as an extra line.
            final List<Component> lines = new ArrayList<>(getTooltipFromContainerItem(grid.stack(hovered)));
            lines.add(Component.translatable("ouka.vault.count",
                    String.format(Locale.ROOT, "%,d", hovered.count())));
            graphics.setComponentTooltipForNextFrame(font, lines, mouseX, mouseY);
            return;
        }
        for (int i = 0; i < CATEGORIES.length; i++) {
            if (isHovering(8 + i * 20, TAB_Y, 18, 18, mouseX, mouseY)) {
                graphics.setTooltipForNextFrame(font, Component.translatable(CATEGORY_KEYS[i]), mouseX, mouseY);
            }
        }
    }

    @Override
    protected void extractLabels(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY) {
        graphics.text(font, title, titleLabelX, titleLabelY, TEXT, false);
        graphics.text(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, DIM, false);
    }

    @Override
    public boolean mouseClicked(final MouseButtonEvent event, final boolean doubleClick) {
        final double mx = event.x(), my = event.y();
        // The tabs and the sort button are tested before the grid and the slots, so a click there
        // never reaches the parent's slot handling.
        for (int i = 0; i < CATEGORIES.length; i++) {
            if (isHovering(8 + i * 20, TAB_Y, 18, 18, mx, my)) {
                grid.setCategory(CATEGORIES[i]);
                return true;
            }
        }
        final int sx = 8 + CATEGORIES.length * 20 + 4;
        if (isHovering(sx, TAB_Y, SORT_WIDTH, 18, mx, my)) {
            final VaultQuery.Sort[] sorts = VaultQuery.Sort.values();
            // Each click moves to the next Sort constant, wrapping from the last back to the
            // first.
            grid.setSort(sorts[(grid.sort().ordinal() + 1) % sorts.length]);
            return true;
        }
        if (isHovering(SCROLL_X, GRID_Y, 12, ROWS * CELL, mx, my)) {
            grid.startDrag(my);
            return true;
        }
        // Any click over the grid is consumed, even on an empty cell, so the parent never treats
        // that area as a slot.
        if (grid.overGrid(mx, my)) {
            clickGrid(grid.entryAt(mx, my), event.button(), event.hasShiftDown());
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    private void clickGrid(final VaultQuery.Entry entry, final int button, final boolean shift) {
        final ItemStack carried = menu.getCarried();
        // A carried stack takes priority over the entry under the mouse; it is offered to the
        // vault wherever in the grid it is clicked. The count sent is the whole carried count,
        // even for the right-button action.
        if (!carried.isEmpty()) {
            // Holding something: put the cursor stack (or one of it) into the vault.
            final VaultActionPayload.Action action = button == GLFW.GLFW_MOUSE_BUTTON_RIGHT
                    ? VaultActionPayload.Action.PUT_ONE_FROM_CURSOR
                    : VaultActionPayload.Action.PUT_CURSOR;
            ClientPlayNetworking.send(new VaultActionPayload(menu.containerId, action, ItemVariant.blank(),
                    carried.getCount()));
            return;
        }
        if (entry == null) {
            return;
        }
        final ItemVariant variant = grid.variant(entry);
        // The limit is one full stack of that item, so a take never asks for more than fits in one
        // slot or on the cursor.
        final int max = grid.stack(entry).getMaxStackSize();
        if (shift) {
            ClientPlayNetworking.send(new VaultActionPayload(menu.containerId,
                    VaultActionPayload.Action.TAKE_TO_INVENTORY, variant, max));
        } else {
            // The right button takes half of what one stack could hold, at least one.
            final int amount = button == GLFW.GLFW_MOUSE_BUTTON_RIGHT ? (int) Math.max(1, (Math.min(entry.count(), max) + 1) / 2) : max;
            ClientPlayNetworking.send(new VaultActionPayload(menu.containerId,
                    VaultActionPayload.Action.TAKE_TO_CURSOR, variant, amount));
        }
    }

    @Override
    public boolean mouseDragged(final MouseButtonEvent event, final double dx, final double dy) {
        if (grid.dragging()) {
            // Only a drag that began on the scroll bar moves the grid; the grid maps the pointer's
            // y to a scroll position.
            grid.scrollTo(event.y());
            return true;
        }
        return super.mouseDragged(event, dx, dy);
    }

    @Override
    public boolean mouseReleased(final MouseButtonEvent event) {
        // Dragging stops on any button release, wherever the pointer is, before the parent handles
        // the event.
        grid.stopDrag();
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseScrolled(final double x, final double y, final double scrollX, final double scrollY) {
        // The wheel scrolls the vault only over the grid or its bar. Elsewhere it goes to the
        // parent.
        if (!grid.overGrid(x, y) && !isHovering(SCROLL_X, GRID_Y, 12, ROWS * CELL, x, y)) {
            return super.mouseScrolled(x, y, scrollX, scrollY);
        }
        grid.scrollBy(scrollY);
        return true;
    }

    @Override
    public boolean keyPressed(final KeyEvent event) {
        // With the search focused, every key except Escape goes to the text field.
        if (search.isFocused() && event.key() != GLFW.GLFW_KEY_ESCAPE) {
            // Returning true here keeps keys such as the inventory key from closing the screen
            // while the user types.
            search.keyPressed(event);
            return true;
        }
        return super.keyPressed(event);
    }
}
