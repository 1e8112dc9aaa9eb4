package com.ralvivio.v1.client.screen.vault;

import com.ralvivio.v1.industry.vault.VaultEntriesView;
import com.ralvivio.v1.industry.vault.VaultQuery;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.tag.convention.v2.ConventionalItemTags;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.Mth;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * A scrollable item grid over a {@link VaultEntriesView}: it draws item cells
 * straight from the source's aggregated contents, with a hover highlight, one
 * continuous scrollbar, and the category + sort + search pipeline of
 * {@link VaultQuery}.
 *
 * <p>The widget is a plain layout object; callers set its origin with
 * {@link #place} so drawing and hit-testing use the same position.</p>
 */
public final class VaultGridWidget {
    public static final int CELL = 18;
    public static final int KNOB = 15;

    /** Draws the grid's cells, scrollbar track and knob, and supplies the hover colour. */
    public interface Look {
        void cell(GuiGraphicsExtractor graphics, int x, int y);

        void track(GuiGraphicsExtractor graphics, int x1, int y1, int x2, int y2);

        void knob(GuiGraphicsExtractor graphics, int x1, int y1, int x2, int y2, boolean enabled);

        int hover();
    }

    private final VaultEntriesView source;
    private final int gridX;
    private final int gridY;
    private final int columns;
    private final int rows;
    private final int scrollX;
    private final int scrollWidth;
    private final Look look;

    private int left;
    private int top;
    private VaultQuery.Category category = VaultQuery.Category.ALL;
    private VaultQuery.Sort sort = VaultQuery.Sort.COUNT;
    private int scrollRow;
    private boolean draggingScroll;

    // Filtered view plus the variant and stack for each source index, aligned.
    // The view is only valid for the (version, query) pair that produced it.
    private List<VaultQuery.Entry> view = List.of();
    private final List<ItemVariant> variants = new ArrayList<>();
    private final List<ItemStack> stacks = new ArrayList<>();
    private int builtVersion = -1;
    private String builtQuery = "";

    // The stack actually drawn into each cell of the last frame, null for an
    // empty one.
    private final @Nullable ItemStack[] drawn;

    public VaultGridWidget(VaultEntriesView source, int gridX, int gridY,
            int columns, int rows, int scrollX, int scrollWidth, Look look) {
        this.source = source;
        this.gridX = gridX;
        this.gridY = gridY;
        this.columns = columns;
        this.rows = rows;
        this.scrollX = scrollX;
        this.scrollWidth = scrollWidth;
        this.look = look;
        // Holds one slot per visible cell, indexed row * columns + column, and is refilled by
        // every extractItems call.
        this.drawn = new ItemStack[columns * rows];
    }

    public void place(int left, int top) {
        this.left = left;
        this.top = top;
    }

    /** The category a stack is filtered under. */
    public static VaultQuery.Category categoryOf(ItemStack stack) {
        if (stack.has(DataComponents.FOOD)) {
            return VaultQuery.Category.FOOD;
        }
        if (stack.has(DataComponents.TOOL) || stack.has(DataComponents.WEAPON) || stack.isDamageableItem()) {
            return VaultQuery.Category.TOOLS;
        }
        if (stack.getItem() instanceof BlockItem) {
            return VaultQuery.Category.BLOCKS;
        }
        if (stack.is(ConventionalItemTags.INGOTS) || stack.is(ConventionalItemTags.GEMS)
                || stack.is(ConventionalItemTags.DUSTS) || stack.is(ConventionalItemTags.NUGGETS)
                || stack.is(ConventionalItemTags.RAW_MATERIALS) || stack.is(ConventionalItemTags.DYES)) {
            return VaultQuery.Category.MATERIALS;
        }
        return VaultQuery.Category.OTHER;
    }

    public void rebuildIfNeeded(String query) {
        // The rebuild is skipped only when both the source version and the query text match the
        // last build. The setters force a rebuild by resetting builtVersion to -1.
        if (builtVersion == source.entriesVersion() && query.equals(builtQuery)) {
            return;
        }
        builtVersion = source.entriesVersion();
        builtQuery = query;
        variants.clear();
        stacks.clear();
        // variants, stacks and the entries are filled together in the map's iteration order, so an
        // entry's index names the same position in both lists. It survives filtering and sorting,
        // so a shown row maps back to its exact variant.
        List<VaultQuery.Entry> all = new ArrayList<>(source.entries().size());
        for (Map.Entry<ItemVariant, Long> e : source.entries().entrySet()) {
            ItemStack stack = e.getKey().toStack();
            int index = variants.size();
            variants.add(e.getKey());
            stacks.add(stack);
            all.add(new VaultQuery.Entry(
                    stack.getHoverName().getString(),
                    BuiltInRegistries.ITEM.getKey(stack.getItem()).toString(),
                    e.getValue(),
                    categoryOf(stack),
                    index));
        }
        // The category and sort set on this widget feed in here. That is why setCategory and
        // setSort must invalidate the build.
        view = VaultQuery.apply(all, query, category, sort);
        // A narrower result can leave the old scroll row past the last page, so it is clamped
        // after every rebuild.
        scrollRow = Mth.clamp(scrollRow, 0, maxScroll());
    }

    // --- view state -----------------------------------------------------

    public VaultQuery.Category category() {
        return category;
    }

    public void setCategory(VaultQuery.Category category) {
        this.category = category;
        // A new category can shrink the list, so scrolling restarts at the top. setSort keeps the
        // scroll position because the row count does not change.
        this.builtVersion = -1; // re-filter on the next rebuild
        this.scrollRow = 0;
    }

    public VaultQuery.Sort sort() {
        return sort;
    }

    public void setSort(VaultQuery.Sort sort) {
        this.sort = sort;
        this.builtVersion = -1;
    }

    public void resetScroll() {
        scrollRow = 0;
    }

    public int shown() {
        return view.size();
    }

    /** The exact item a filtered row stands for. */
    public ItemVariant variant(VaultQuery.Entry entry) {
        return variants.get(entry.index());
    }

    public ItemStack stack(VaultQuery.Entry entry) {
        return stacks.get(entry.index());
    }

    private int maxScroll() {
        // This is the number of rows beyond one page. For example, 50 shown entries in 9 columns
        // need 6 rows; with 4 visible rows the maximum is 2. An empty view gives 0.
        return Math.max(0, (view.size() + columns - 1) / columns - rows);
    }

    /** The row under the mouse, or null over empty cells / outside the grid. */
    public VaultQuery.@Nullable Entry entryAt(double x, double y) {
        // Math.floor keeps points left of or above the grid negative. For example, -5 / 18 floors
        // to -1 rather than truncating to 0, so they fail the bounds check.
        int gx = (int) Math.floor((x - left - gridX) / CELL);
        int gy = (int) Math.floor((y - top - gridY) / CELL);
        if (gx < 0 || gx >= columns || gy < 0 || gy >= rows) {
            return null;
        }
        // This maps a visible cell to a view index. For example, with scroll row 2, 9 columns and
        // the cell at gy 1, gx 3, the index is 3 * 9 + 3 = 30.
        int i = (scrollRow + gy) * columns + gx;
        return i < view.size() ? view.get(i) : null;
    }

    public boolean overGrid(double x, double y) {
        return x >= left + gridX && x < left + gridX + columns * CELL
                && y >= top + gridY && y < top + gridY + rows * CELL;
    }

    // --- scrolling ------------------------------------------------------

    public void startDrag(double mouseY) {
        draggingScroll = true;
        scrollTo(mouseY);
    }

    public boolean dragging() {
        return draggingScroll;
    }

    public void stopDrag() {
        draggingScroll = false;
    }

    public void scrollTo(double mouseY) {
        // This maps the mouse to the knob centre: t is 0 with the knob at the track top and 1 at
        // the bottom. For example, 4 rows give 72 - 15 = 57 pixels of travel; out-of-range values
        // are clamped.
        double t = (mouseY - top - gridY - KNOB / 2.0) / (rows * CELL - KNOB);
        scrollRow = Mth.clamp((int) Math.round(t * maxScroll()), 0, maxScroll());
    }

    public void scrollBy(double scrollY) {
        // Each wheel event moves exactly one row whatever its magnitude. Positive scrollY scrolls
        // toward the top.
        scrollRow = Mth.clamp(scrollRow - (int) Math.signum(scrollY), 0, maxScroll());
    }

    // --- drawing --------------------------------------------------------

    public void extractCells(GuiGraphicsExtractor graphics) {
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                int cx = left + gridX + column * CELL;
                int cy = top + gridY + row * CELL;
                look.cell(graphics, cx, cy);
            }
        }
    }

    public void extractScrollBar(GuiGraphicsExtractor graphics) {
        int trackTop = top + gridY;
        int trackHeight = rows * CELL;
        int sx = left + scrollX;
        look.track(graphics, sx, trackTop, sx + scrollWidth, trackTop + trackHeight);
        int max = maxScroll();
        // This is the knob offset in pixels. For example, a 72-pixel track with max 2 and scroll
        // row 1 gives (72 - 15) * 0.5 = 28.
        int knob = max == 0 ? 0 : (int) ((trackHeight - KNOB) * ((double) scrollRow / max));
        // The knob is drawn as disabled when everything fits on one page.
        look.knob(graphics, sx + 1, trackTop + knob, sx + scrollWidth - 1, trackTop + knob + KNOB, max != 0);
    }

    /**
     * Items draw straight from the aggregated stack, and their amounts draw at
     * half scale in the cell's lower right corner.
     */
    public void extractItems(GuiGraphicsExtractor graphics, Font font, int mouseX, int mouseY) {
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                // cell is the on-screen slot and i is the position in the filtered view; they
                // differ by scrollRow * columns.
                int cell = row * columns + column;
                int i = (scrollRow + row) * columns + column;
                if (i >= view.size()) {
                    // Cells past the end are recorded as empty, so drawnIds reports "" for them.
                    drawn[cell] = null;
                    continue;
                }
                VaultQuery.Entry entry = view.get(i);
                int cx = left + gridX + column * CELL + 1;
                int cy = top + gridY + row * CELL + 1;
                ItemStack stack = stacks.get(entry.index());
                graphics.item(stack, cx, cy);
                graphics.pose().pushMatrix();
                // The translation comes before the half scale, so the anchor sits at the cell's
                // lower right in screen pixels. Drawing the label at x = -width then right-aligns
                // it there.
                graphics.pose().translate(cx + 16.5F, cy + 12.0F);
                graphics.pose().scale(0.5F, 0.5F);
                String label = VaultQuery.compact(entry.count());
                graphics.text(font, label, -font.width(label), 0, 0xFFFFFFFF, true);
                graphics.pose().popMatrix();
                drawn[cell] = stack;
            }
        }
        VaultQuery.Entry hovered = entryAt(mouseX, mouseY);
        if (hovered != null) {
            // The cell is recomputed from the mouse position. entryAt returning non-null already
            // proves it lies inside the grid.
            int gx = (int) Math.floor((mouseX - left - gridX) / (double) CELL);
            int gy = (int) Math.floor((mouseY - top - gridY) / (double) CELL);
            graphics.fill(
                    left + gridX + gx * CELL + 1,
                    top + gridY + gy * CELL + 1,
                    left + gridX + gx * CELL + CELL - 1,
                    top + gridY + gy * CELL + CELL - 1,
                    look.hover());
        }
    }

    /** Receives one shown entry with the top-left corner of its item area. */
    public interface ShownCell {
        void accept(VaultQuery.Entry entry, int x, int y);
    }

    /** Walks the visible (filtered) entries in grid order with their item positions. */
    public void forEachShown(ShownCell action) {
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                int i = (scrollRow + row) * columns + column;
                if (i >= view.size()) {
                    continue;
                }
                action.accept(view.get(i), left + gridX + column * CELL + 1, top + gridY + row * CELL + 1);
            }
        }
    }

    /** The grid's cell count. */
    public int cells() {
        return columns * rows;
    }

    /** What the client actually sees: per cell, the drawn item id or "". */
    public List<String> drawnIds() {
        List<String> ids = new ArrayList<>(drawn.length);
        for (ItemStack stack : drawn) {
            // An empty cell is reported as "".
            ids.add(stack == null ? "" : BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
        }
        return ids;
    }

    /** The bounds {x, y, w, h} of one grid cell. */
    public int[] cellBounds(int cell) {
        int row = cell / columns;
        int column = cell % columns;
        return new int[]{left + gridX + column * CELL, top + gridY + row * CELL, CELL, CELL};
    }

    /** The centre point of a variant's cell, or empty when it is not shown. */
    public double[] centreOf(ItemVariant variant) {
        for (int cell = 0; cell < columns * rows; cell++) {
            // This uses the same scrolled index mapping as extractItems, so only variants on the
            // current page are found.
            int i = (scrollRow + cell / columns) * columns + cell % columns;
            if (i < view.size() && variants.get(view.get(i).index()).equals(variant)) {
                int[] bounds = cellBounds(cell);
                return new double[]{bounds[0] + CELL / 2.0, bounds[1] + CELL / 2.0};
            }
        }
        // An empty array means the variant is filtered out or not on the current page.
        return new double[0];
    }
}
