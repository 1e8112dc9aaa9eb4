/*
 * Client screen for an assembly menu that lists every recipe entry as a product icon and shows one
 * recipe's parts next to the player's stock. The constructor copies the menu's entries into
 * parallel icon, name and id arrays, and the search field narrows them into `shown`. A click on a
 * grid cell only sets the local `preview`; the Select and Clear buttons send the choice to the
 * server, and `containerTick` reads the menu's synced selection back to set the buttons' state.
 * Drawing leans on caches: a change of `preview` reloads the part data on the next background
 * pass, labels recount stock every frame, and the status text is rewrapped only when its signature
 * changes. Two tabs switch between this recipe view and a materials view.
 */
package com.ralvivio.v1.client.screen;

import com.ralvivio.v1.client.screen.glass.GlassButton;
import com.ralvivio.v1.client.screen.glass.GlassPanel;
import com.ralvivio.v1.client.screen.glass.GlassTheme;
import com.ralvivio.v1.common.net.AssemblySelectPayload;
import com.ralvivio.v1.industry.assembly.AssemblyMenu;
import com.ralvivio.v1.industry.assembly.AssemblyRecipe;
import com.ralvivio.v1.industry.assembly.AssemblyStatus;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * The assembly line dialog: pick a pattern, select it with one press.
 *
 * <p>Left is the pattern list: a search field over an 8 columns x 5 rows grid with a 4px-wide
 * scrollbar. A thin rule divides the two columns. Right is the previewed recipe: its product,
 * then its parts, each greened or reddened by whether enough of it is on hand.
 *
 * <p>A second tab switches to the materials view, which hides the list and the buttons.
 */
public class AssemblyLineScreen extends AbstractContainerScreen<AssemblyMenu> {

    /**
     * Passed to the superclass as the image size and reused for the glass panel, so the panel and
     * the container area always coincide.
     */
    public static final int WIDTH = 300;
    public static final int HEIGHT = 238;

    // Layout, fixed: the pattern list is 8x5 by construction.
    private static final int BUFFER_LABEL_Y = 189;
    /**
     * The recipes tab spans x 190–234 and the materials tab x 236–292, leaving a 2px gap and an
     * 8px right margin (292 = WIDTH - 8).
     */
    private static final int RECIPES_TAB_X = 190;
    private static final int TAB_Y = 3;
    private static final int TAB_H = 12;
    private static final int RECIPES_TAB_W = 44;
    private static final int MATERIALS_TAB_X = 236;
    private static final int MATERIALS_TAB_W = 56;
    private static final int INVENTORY_LABEL_Y = 22;

    /**
     * The sunk well is 148x12 at (8, 22); init places the EditBox 2px inside it, at (10, 24), 144
     * wide and 10 tall, so the text sits within the well.
     */
    private static final int SEARCH_X = 8;
    private static final int SEARCH_Y = 22;
    private static final int SEARCH_W = 148;
    private static final int SEARCH_H = 12;

    /**
     * The grid is 8 cells of 18px, so it runs from x 8 to 152; the 4px scrollbar sits at 154–158,
     * the divider at 163, and the detail column at 168–292.
     */
    private static final int LIST_X = 8;
    private static final int LIST_Y = 38;
    private static final int SCROLL_X = 154;
    private static final int DIVIDER_X = 163;
    private static final int DETAIL_X = 168;
    private static final int DETAIL_W = 124;
    private static final int NAME_X = 188;
    private static final int NAME_W = 104;
    private static final int PREVIEW_Y = 22;
    private static final int MAKES_Y = 52;
    private static final int PARTS_Y = 64;
    /**
     * Holds exactly PART_ROWS entries; loadPreview caps the part count at PART_ROWS, so every
     * index used on this array stays in range.
     */
    private static final int[] PART_Y = {75, 93, 111, 129};
    private static final int BUILD_Y = 150;
    private static final int BUTTON_H = 14;
    private static final int BUTTON_W = 60;

    private static final int SLOTS_LABEL_Y = 132;
    private static final int TITLE_RULE_Y = 17;
    private static final int STATUS_RULE_Y = 165;
    private static final int STATUS_Y = 168;
    private static final int STATUS_W = 284;
    /**
     * The most rows missingLines lets the missing-selection message occupy before it shortens the
     * id.
     */
    private static final int STATUS_LINES = 2;
    private static final int DIVIDER_TOP = 22;
    private static final int DIVIDER_BOTTOM = 164;
    private static final int PART_ROWS = 4;
    private static final int INTAKE_SLOTS = 4;

    private static final int INVENTORY_X_LABEL = 8;
    private static final int TITLE_WIDTH = 178;

    /**
     * ARGB colours: near-white for text, grey for secondary labels.
     */
    private static final int TEXT = 0xFFF5F5F7;
    private static final int DIM = 0xFFA1A1AA;

    private static final Component SEARCH = Component.translatable("ouka.assembly.screen.search");
    private static final Component PICK = Component.translatable("ouka.assembly.screen.pick");
    private static final Component PARTS = Component.translatable("ouka.assembly.screen.parts");
    private static final Component INTAKE = Component.translatable("ouka.assembly.screen.intake");
    private static final Component OUTPUT = Component.translatable("ouka.assembly.screen.output");
    private static final Component BUFFER = Component.translatable("ouka.assembly.screen.buffer");

    private static final Component SELECT = Component.translatable("ouka.assembly.screen.select");
    private static final Component SELECTED = Component.translatable("ouka.assembly.screen.selected");
    private static final Component CLEAR = Component.translatable("ouka.assembly.screen.clear");
    private static final Component RECIPES = Component.translatable("ouka.assembly.screen.recipes");
    private static final Component MATERIALS = Component.translatable("ouka.assembly.screen.materials");
    private static final Component INVENTORY = Component.translatable("ouka.assembly.screen.inventory");
    /**
     * Keys kept as strings because their components are built later with arguments, unlike the
     * fixed components above.
     */
    private static final String MAKES = "ouka.assembly.screen.makes";
    private static final String PART = "ouka.assembly.screen.part";
    private static final String STATUS = "ouka.assembly.screen.status";
    private static final String MISSING = "ouka.assembly.screen.missing";

    /** One product icon per recipe, built once. */
    private final ItemStack[] icons;
    /**
     * Parallel to icons: names feed the search filter, and ids are what gets sent when a recipe is
     * selected.
     */
    private final List<String> names;
    private final String[] ids;

    /** Positions into {@link #icons}; the filter's output, never the source of truth. */
    private int[] shown;
    /** First visible row. */
    private int scroll;
    /** Index into {@link #icons} of the recipe in the detail panel; {@code -1} when none. */
    private int preview;
    /** The recipe the icons below belong to; diverging from {@link #preview} refreshes them. */
    private int loadedPreview = Integer.MIN_VALUE;

    /**
     * Sized to the previewed recipe's shown parts (at most PART_ROWS) and rebuilt by loadPreview.
     */
    private ItemStack[] partIcons = new ItemStack[0];
    private int[] partNeed = new int[0];
    /** A part's "have/need" label; only re-made when the count changes. */
    private Component[] partLabels = new Component[0];
    /**
     * Always PART_ROWS long, so countParts can compare and store any shown part index.
     */
    private int[] partHave = new int[PART_ROWS];
    private Component makesLabel = Component.empty();
    /** The previewed recipe's product name, pre-wrapped to {@link #NAME_W}. */
    private List<FormattedCharSequence> nameLines = List.of();

    /** Status and selection the status lines were last wrapped from. */
    private int statusSignature = Integer.MIN_VALUE;
    /**
     * Only replaced by loadStatus, which extractLabels calls.
     */
    private List<FormattedCharSequence> statusLines = List.of();

    /**
     * A zero-sized placeholder until init rebuilds it at the real leftPos/topPos.
     */
    private GlassPanel panel = new GlassPanel(0, 0, 0, 0);
    private EditBox search;
    private GlassButton build;
    private GlassButton clear;
    private GlassButton recipesTab;
    private GlassButton materialsTab;
    /**
     * Kept across init calls, so a resize re-applies the current view through setView(materials).
     */
    private boolean materials;

    /**
     * Snapshots the menu's entries once: each product icon comes from the recipe result, and its
     * hover name becomes the searchable name.
     */
    public AssemblyLineScreen(AssemblyMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, WIDTH, HEIGHT);
        List<AssemblyMenu.Entry> entries = menu.entries();
        icons = new ItemStack[entries.size()];
        ids = new String[entries.size()];
        names = new ArrayList<>(entries.size());
        for (int i = 0; i < entries.size(); i++) {
            AssemblyMenu.Entry entry = entries.get(i);
            ids[i] = entry.id();
            icons[i] = entry.recipe().result().create();
            names.add(icons[i].getHoverName().getString());
        }
        // The initial filter uses an empty query.
        shown = AssemblyScreenModel.filter(names, "");
        int chosen = menu.selectedIndex();
        // A selection outside the entry list, such as -2 or an index of 7 with five entries,
        // starts with no preview (-1).
        preview = chosen >= 0 && chosen < entries.size() ? chosen : -1;
    }

    /** Panel left/top/width/height on screen, for tests. */
    public int[] panelBounds() {
        return new int[] {leftPos, topPos, WIDTH, HEIGHT};
    }

    /** Rows currently shown, after the filter. */
    public int shownCount() {
        return shown.length;
    }

    /** Which recipe the detail panel is showing, or {@code -1}. */
    public int previewIndex() {
        return preview;
    }

    /** The centre of the grid cell showing list position {@code position}. */
    public double[] cellCentre(int position) {
        // Maps a list position to its on-screen cell centre. For example, with scroll 1 the first
        // visible position is 8; position 19 gives k = 11, column 3 and row 1, so the centre is
        // (leftPos + 71, topPos + 65). Positions outside the visible window are not rejected.
        int first = AssemblyScreenModel.clampScroll(scroll, shown.length) * 8;
        int k = position - first;
        int column = k % 8;
        int row = k / 8;
        return new double[] {
                leftPos + LIST_X + column * 18 + 9.0,
                topPos + LIST_Y + row * 18 + 9.0};
    }

    public double[] buildCentre() {
        // Only valid after init, since build is created there.
        return new double[] {build.getX() + build.getWidth() / 2.0, build.getY() + build.getHeight() / 2.0};
    }

    public String partText(int row) {
        // Returns "" for a row outside the current part list, or for a row whose label countParts
        // has not built yet.
        return row >= 0 && row < partLabels.length && partLabels[row] != null ? partLabels[row].getString() : "";
    }

    @Override
    protected void init() {
        // super.init sets leftPos/topPos, which every widget position below depends on; init
        // reruns on resize and rebuilds all widgets.
        super.init();
        panel = new GlassPanel(leftPos, topPos, WIDTH, HEIGHT);

        search = new EditBox(font, leftPos + SEARCH_X + 2, topPos + SEARCH_Y + 2, SEARCH_W - 4, 10, SEARCH);
        search.setMaxLength(64);
        search.setBordered(false);
        search.setTextColor(TEXT);
        search.setHint(SEARCH);
        // Each text change refilters the list.
        search.setResponder(this::applyFilter);
        addRenderableWidget(search);

        build = addRenderableWidget(new GlassButton(leftPos + DETAIL_X, topPos + BUILD_Y, BUTTON_W, BUTTON_H, SELECT, this::buildPressed));
        clear = addRenderableWidget(
                new GlassButton(leftPos + DETAIL_X + BUTTON_W + 4, topPos + BUILD_Y, BUTTON_W, BUTTON_H, CLEAR, this::clearPressed));
        recipesTab = addRenderableWidget(new GlassButton(leftPos + RECIPES_TAB_X, topPos + TAB_Y, RECIPES_TAB_W, TAB_H,
                RECIPES, () -> setView(false)));
        materialsTab = addRenderableWidget(new GlassButton(leftPos + MATERIALS_TAB_X, topPos + TAB_Y, MATERIALS_TAB_W,
                TAB_H, MATERIALS, () -> setView(true)));
        // Must run after all four widgets exist, because setView sets the state of each of them.
        setView(materials);

        // MIN_VALUE can never equal a preview (at least -1) or a status signature (at least 0 for
        // selections of -2 and up), so both caches reload on the next frame with the current font.
        loadedPreview = Integer.MIN_VALUE;
        statusSignature = Integer.MIN_VALUE;
    }

    /** Flips between the recipes view and the materials view. */
    void setView(boolean materialsView) {
        // Also tells the menu which view is shown. The tab for the current view is deactivated and
        // the other tab activated, so only the tab that would change the view responds.
        materials = materialsView;
        menu.setMaterialsShown(materialsView);
        search.setVisible(!materialsView);
        build.visible = !materialsView;
        clear.visible = !materialsView;
        recipesTab.active = materialsView;
        materialsTab.active = !materialsView;
    }

    /** {x, y, w, h} of the two action buttons and the two tabs, for tests. */
    public int[][] buttonBoxes() {
        // Order is build, clear, recipes tab, materials tab.
        return new int[][] {box(build), box(clear), box(recipesTab), box(materialsTab)};
    }

    private static int[] box(GlassButton button) {
        return new int[] {button.getX(), button.getY(), button.getWidth(), button.getHeight()};
    }

    /** Widths of the button and tab labels, as drawn, for tests. */
    public int[] buttonLabelWidths() {
        // Measures both Select and Selected, since the build button switches between the two
        // labels.
        return new int[] {font.width(SELECT), font.width(SELECTED), font.width(CLEAR), font.width(RECIPES),
                font.width(MATERIALS)};
    }

    public int bufferLabelWidth() {
        return font.width(BUFFER);
    }

    public boolean materialsView() {
        return materials;
    }

    public double[] slotCentre(int menuSlot) {
        // Slot coordinates are relative to the panel; +8 is the centre of the 16px slot.
        Slot slot = menu.slots.get(menuSlot);
        return new double[] {leftPos + slot.x + 8.0, topPos + slot.y + 8.0};
    }

    public double[] materialsTabCentre() {
        // Computed from the constants, so it is valid even before the tab widget exists.
        return new double[] {leftPos + MATERIALS_TAB_X + MATERIALS_TAB_W / 2.0, topPos + TAB_Y + TAB_H / 2.0};
    }

    public int guiLeft() {
        return leftPos;
    }

    private void applyFilter(String text) {
        // The scroll goes back to the first row so a shorter result is not left scrolled past its
        // end.
        shown = AssemblyScreenModel.filter(names, text);
        scroll = 0;
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // Buttons follow the menu's synced selection, not the local preview alone.
        int chosen = menu.selectedIndex();
        boolean isChosen = preview >= 0 && preview == chosen;
        build.active = preview >= 0 && !isChosen;
        build.setMessage(isChosen ? SELECTED : SELECT);
        clear.active = chosen != -1;
    }

    public int guiTop() {
        return topPos;
    }

    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Records preview first so extractBackground does not reload again. An out-of-range preview
     * empties every cache, which makes countParts and the part drawing loops do nothing.
     */
    private void loadPreview() {
        loadedPreview = preview;
        if (preview < 0 || preview >= icons.length) {
            partIcons = new ItemStack[0];
            partNeed = new int[0];
            partLabels = new Component[0];
            makesLabel = Component.empty();
            nameLines = List.of();
            return;
        }
        ItemStack product = icons[preview];
        nameLines = ScreenText.lines(font, product.getHoverName(), NAME_W);
        makesLabel = Component.translatable(MAKES, Integer.toString(product.getCount()));
        List<AssemblyRecipe.Part> parts = menu.entries().get(preview).recipe().inputs();
        // A recipe with six inputs shows only its first four.
        int count = Math.min(parts.size(), PART_ROWS);
        partIcons = new ItemStack[count];
        partNeed = new int[count];
        partLabels = new Component[count];
        // A fresh partHave plus null labels make the next countParts build every label for the new
        // recipe.
        partHave = new int[PART_ROWS];
        for (int i = 0; i < count; i++) {
            AssemblyRecipe.Part part = parts.get(i);
            partIcons[i] = iconOf(part);
            partNeed[i] = part.count();
            // Built lazily by countParts().
            partLabels[i] = null;
        }
    }

    /**
     * Walks the item registry in its iteration order and returns the default stack of the first
     * item the ingredient accepts, or a barrier when none matches. Because this scans every item,
     * it runs only from loadPreview, once per part when the preview changes.
     */
    private static ItemStack iconOf(AssemblyRecipe.Part part) {
        for (Item item : BuiltInRegistries.ITEM) {
            ItemStack stack = new ItemStack(item);
            if (part.ingredient().test(stack)) {
                return stack;
            }
        }
        return new ItemStack(Items.BARRIER);
    }

    /** Counts each part of the previewed recipe across the menu slots, skipping slot 4. */
    private void countParts() {
        for (int i = 0; i < partIcons.length; i++) {
            int have = 0;
            for (int slot = 0; slot < 23; slot++) {
                if (slot == 4) {
                    continue;
                }
                ItemStack stack = menu.slots.get(slot).getItem();
                if (!stack.isEmpty() && menu.entries().get(preview).recipe().inputs().get(i).ingredient().test(stack)) {
                    have += stack.getCount();
                }
            }
            if (have != partHave[i] || partLabels[i] == null) {
                partHave[i] = have;
                partLabels[i] = Component.translatable(PART, Integer.toString(have), Integer.toString(partNeed[i]));
            }
        }
    }

    /** The status line for the current selection, rewrapped only when status or selection changes. */
    private void loadStatus() {
        AssemblyStatus status = menu.status();
        int chosen = menu.selectedIndex();
        // Packs status and selection into one int as ordinal * 1024 + (chosen + 2). For example,
        // ordinal 3 with selection 5 gives 3079, and with selection -2 gives 3072. Pairs stay
        // distinct while chosen + 2 is below 1024.
        int signature = status.ordinal() * 1024 + (chosen + 2);
        if (signature == statusSignature) {
            return;
        }
        statusSignature = signature;
        // Selection -2 takes the missing-selection message, built from the menu's selected id
        // rather than from an entry.
        if (chosen == -2) {
            statusLines = missingLines(menu.selectedId());
            return;
        }
        Component line;
        // A selection inside the entry list names its product alongside the status; any other
        // value, such as -1, shows the status text alone.
        if (chosen >= 0 && chosen < icons.length) {
            line = Component.translatable(STATUS, icons[chosen].getHoverName(), Component.translatable(status.key()));
        } else {
            line = Component.translatable(status.key());
        }
        statusLines = ScreenText.lines(font, line, STATUS_W);
    }

    /**
     * The missing-selection message, with the id shortened and ellipsized until the text fits
     * in STATUS_LINES rows.
     */
    private List<FormattedCharSequence> missingLines(String id) {
        // Starts from the full id, then keeps the first keep characters plus an ellipsis, one
        // character fewer each round. A 10-character id goes from the full id to 9 + "…", then 8 +
        // "…" and so on, down to 1 + "…"; if that still wraps past STATUS_LINES, the last attempt
        // is returned. An id of length 0 or 1 skips the loop.
        List<FormattedCharSequence> lines = ScreenText.lines(font, Component.translatable(MISSING, id), STATUS_W);
        int keep = id.length() - 1;
        while (lines.size() > STATUS_LINES && keep > 0) {
            lines = ScreenText.lines(font, Component.translatable(MISSING, id.substring(0, keep) + "\u2026"), STATUS_W);
            keep--;
        }
        return lines;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        extractBlurredBackground(graphics);
        // Reloads here, before the detail icons are drawn, so partIcons matches the current
        // preview for this frame.
        if (loadedPreview != preview) {
            loadPreview();
        }
        panel.extract(graphics);

        int x = leftPos;
        int y = topPos;

        GlassTheme.hairline(graphics, x + 8, x + WIDTH - 8, y + TITLE_RULE_Y);
        GlassTheme.hairline(graphics, x + 8, x + WIDTH - 8, y + STATUS_RULE_Y);
        if (!materials) {
            // A 1px translucent white divider between the list and the detail column, drawn only
            // in the recipe view.
            graphics.fill(x + DIVIDER_X, y + DIVIDER_TOP, x + DIVIDER_X + 1, y + DIVIDER_BOTTOM, 0x26FFFFFF);

            // The sunk field, so the search reads as a field and not as text.
            GlassTheme.well(graphics, x + SEARCH_X, y + SEARCH_Y, x + SEARCH_X + SEARCH_W, y + SEARCH_Y + SEARCH_H);

            extractList(graphics, x, y, mouseX, mouseY);
            extractDetailIcons(graphics, x, y);
        }

        // A sunk well behind every active slot.
        for (Slot slot : menu.slots) {
            if (slot.isActive()) {
                // Frames each 16px slot from -1 to +17. Slots the menu reports as inactive get no
                // well.
                GlassTheme.well(graphics, x + slot.x - 1, y + slot.y - 1, x + slot.x + 17, y + slot.y + 17);
            }
        }
    }

    /** The fixed grid window, and the green bar under anything craftable now. */
    private void extractList(GuiGraphicsExtractor graphics, int x, int y, int mouseX, int mouseY) {
        // Draws the 5x8 window starting at the clamped first row and skips positions past the end
        // of the filtered list. Each cell is layered: well, preview tint, hover tint, outline for
        // the server's selection, green bar when the menu reports the entry as craftable now, and
        // the icon on top.
        int chosen = menu.selectedIndex();
        int hovered = positionAt(mouseX, mouseY);
        int first = AssemblyScreenModel.clampScroll(scroll, shown.length) * 8;
        int cell = 18;

        for (int row = 0; row < 5; row++) {
            for (int column = 0; column < 8; column++) {
                int position = first + row * 8 + column;
                if (position >= shown.length) {
                    continue;
                }
                int cx = x + LIST_X + column * cell;
                int cy = y + LIST_Y + row * cell;
                int entry = shown[position];

                GlassTheme.well(graphics, cx, cy, cx + cell, cy + cell);
                if (entry == preview) {
                    graphics.fill(cx + 1, cy + 1, cx + cell - 1, cy + cell - 1,
                            0x40FFFFFF);
                }
                if (position == hovered) {
                    graphics.fill(cx + 1, cy + 1, cx + cell - 1, cy + cell - 1,
                            0x33FFFFFF);
                }
                if (entry == chosen) {
                    graphics.outline(cx, cy, cell, cell, 0xE6FF7FA8);
                }
                if (menu.craftableNow(entry)) {
                    graphics.fill(cx + 2, cy + cell - 2, cx + cell - 2,
                            cy + cell - 1, 0xFF7DFFB0);
                }
                graphics.fakeItem(icons[entry], cx + 1, cy + 1);
            }
        }

        // A rail even for a single page, so the control's extent reads regardless of content.
        int trackTop = y + LIST_Y;
        // The track is 5 rows of 18px = 90px. The knob height is max(12, 90 * 5 / rows), so with
        // 100 entries (13 rows) it is max(12, 34) = 34. Its offset scales the clamped scroll over
        // maxScroll, so at scroll == maxScroll its bottom meets the track's end.
        int trackHeight = 5 * cell;
        GlassTheme.well(graphics, x + SCROLL_X, trackTop, x + SCROLL_X + 4, trackTop + trackHeight);
        int maxScroll = AssemblyScreenModel.maxScroll(shown.length);
        if (maxScroll > 0) {
            int rows = (shown.length + 8 - 1) / 8;
            int knob = Math.max(12, trackHeight * 5 / rows);
            int at = (trackHeight - knob) * AssemblyScreenModel.clampScroll(scroll, shown.length) / maxScroll;
            graphics.fill(x + SCROLL_X + 1, trackTop + at, x + SCROLL_X + 3, trackTop + at + knob, TEXT);
        }
    }

    /** GUI-space items: the icon for the preview, then one per part. */
    private void extractDetailIcons(GuiGraphicsExtractor graphics, int x, int y) {
        // Part icons sit 1px below their row's PART_Y so they line up with the labels drawn at
        // PART_Y + 5.
        if (preview >= 0 && preview < icons.length) {
            graphics.fakeItem(icons[preview], x + DETAIL_X, y + PREVIEW_Y);
        }
        for (int i = 0; i < partIcons.length; i++) {
            graphics.fakeItem(partIcons[i], x + DETAIL_X, y + PART_Y[i] + 1);
        }
    }

    /**
     * Coordinates here are relative to the panel, unlike the background code, which adds
     * leftPos/topPos. The materials view draws the title, slot labels, inventory label and status,
     * and returns before any recipe detail.
     */
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        graphics.text(font, ScreenText.ellipsize(font, title, TITLE_WIDTH), 8, 6, TEXT);
        graphics.text(font, INTAKE, INVENTORY_X_LABEL, SLOTS_LABEL_Y, DIM);
        graphics.text(font, OUTPUT, 98, SLOTS_LABEL_Y, DIM);
        graphics.text(font, BUFFER, INVENTORY_X_LABEL, BUFFER_LABEL_Y, DIM);

        if (materials) {
            graphics.text(font, INVENTORY, INVENTORY_X_LABEL, INVENTORY_LABEL_Y, DIM);
            loadStatus();
            for (int i = 0; i < statusLines.size(); i++) {
                graphics.text(font, statusLines.get(i), INVENTORY_X_LABEL, STATUS_Y + i * font.lineHeight,
                        TEXT);
            }
            return;
        }

        graphics.text(font, PARTS, DETAIL_X, PARTS_Y, DIM);

        // With no preview, a prompt stands in for the recipe detail; otherwise the wrapped name,
        // yield and part rows are drawn.
        if (preview < 0) {
            ScreenText.draw(graphics, font, PICK, DETAIL_X, PREVIEW_Y, DETAIL_W, DIM);
        } else {
            for (int i = 0; i < nameLines.size(); i++) {
                graphics.text(font, nameLines.get(i), NAME_X, PREVIEW_Y + i * font.lineHeight, TEXT);
            }
            ScreenText.draw(graphics, font, makesLabel, DETAIL_X, MAKES_Y, DETAIL_W, DIM);
            // Runs every frame so the counts follow slot changes, while countParts itself only
            // re-makes labels whose count moved.
            countParts();
            for (int i = 0; i < partLabels.length; i++) {
                // Green once enough of the part is on hand.
                boolean enough = partHave[i] >= partNeed[i];
                graphics.text(font, partLabels[i], NAME_X, PART_Y[i] + 5,
                        enough ? 0xFF7DFFB0 : 0xFFFF6B7A);
            }
        }

        loadStatus();
        for (int i = 0; i < statusLines.size(); i++) {
            graphics.text(font, statusLines.get(i), INVENTORY_X_LABEL, STATUS_Y + i * font.lineHeight, TEXT);
        }
    }

    @Override
    protected void extractTooltip(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // Slot tooltips come from the superclass first. In the recipe view, a grid cell shows its
        // product's full item tooltip; otherwise a 16x16 part icon area shows that part's name.
        // The first match returns.
        super.extractTooltip(graphics, mouseX, mouseY);
        if (materials) {
            return;
        }
        int position = positionAt(mouseX, mouseY);
        if (position >= 0) {
            int entry = shown[position];
            graphics.setComponentTooltipForNextFrame(
                    font, getTooltipFromContainerItem(icons[entry]), mouseX, mouseY);
            return;
        }
        for (int i = 0; i < partIcons.length; i++) {
            if (isHovering(DETAIL_X, PART_Y[i], 16, 16, mouseX, mouseY)) {
                graphics.setTooltipForNextFrame(font, partIcons[i].getHoverName(), mouseX, mouseY);
                return;
            }
        }
    }

    private int positionAt(double mouseX, double mouseY) {
        // Converts screen coordinates to list-local pixels and lets the model map them to a list
        // position using scroll and entry count; callers treat a negative result as no cell.
        return AssemblyScreenModel.cellAt(
                (int) mouseX - leftPos - LIST_X, (int) mouseY - topPos - LIST_Y, scroll, shown.length);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Clicks outside the list fall through to the slots and widgets.
        if (!materials && isHovering(LIST_X, LIST_Y, 144, 90, event.x(), event.y())) {
            int position = positionAt(event.x(), event.y());
            if (position >= 0) {
                // Changing preview makes loadedPreview differ, so the next background pass reloads
                // the detail caches.
                preview = shown[position];
            }
            // Clicking a cell only previews; the Select button sends it.
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        if (!materials && isHovering(LIST_X, LIST_Y, 144, 90, x, y)) {
            // Moves one row per wheel event, whatever the delta's size: scrolling up (positive
            // scrollY) lowers scroll, and the model clamps the result.
            scroll = AssemblyScreenModel.clampScroll(scroll - (int) Math.signum(scrollY), shown.length);
            return true;
        }
        return super.mouseScrolled(x, y, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // While the visible search field has focus, every key except escape goes to it and is
        // consumed, so typed letters do not reach the container screen's own key handling, such as
        // the inventory key closing it.
        if (search != null && search.isVisible() && search.isFocused() && !event.isEscape()) {
            search.keyPressed(event);
            return true;
        }
        return super.keyPressed(event);
    }

    private void buildPressed() {
        // Sends the previewed entry's id; with no valid preview nothing is sent.
        if (preview >= 0 && preview < ids.length) {
            send(ids[preview]);
        }
    }

    private void clearPressed() {
        // Clear sends the same payload as Select, with an empty id string.
        send("");
    }

    void send(String id) {
        // The payload carries the menu's block position with the id. This screen changes no
        // selection state locally; containerTick and loadStatus pick up whatever the menu reports
        // afterwards.
        ClientPlayNetworking.send(new AssemblySelectPayload(menu.pos(), id));
    }
}
