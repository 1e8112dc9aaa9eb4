/*
 * Draws and drives a container screen that lists the menu's assembly recipes in a tabbed,
 * searchable, scrollable grid. It shows a chosen recipe's materials against what the player
 * carries. On the FIT tab it lets the player mount or clear parts on the gun in the menu's gun
 * slot. Clicks, the wheel and search edits change three fields (the active tab, the scroll row and
 * the selected entry index), and refreshShown rebuilds the shown array of menu entry indices that
 * drawing, hit-testing and tooltips all index through. Affordability is worked out afresh from the
 * player's 36 inventory slots at each use, not cached. Crafting and fitting only send payloads
 * with the menu position and an entry id, or a socket ordinal and part id; no stack is changed
 * here.
 */
package com.ralvivio.v1.client.screen;

import com.ralvivio.v1.client.screen.glass.GlassButton;
import com.ralvivio.v1.client.screen.glass.GlassTheme;
import com.ralvivio.v1.client.wonder.ClientWonderDefs;
import com.ralvivio.v1.common.net.WorkbenchCraftPayload;
import com.ralvivio.v1.common.net.WorkbenchFitPayload;
import com.ralvivio.v1.firearm.GunMods;
import com.ralvivio.v1.firearm.Socket;
import com.ralvivio.v1.firearm.data.GunDefinition;
import com.ralvivio.v1.firearm.part.FittingDefinition;
import com.ralvivio.v1.industry.assembly.AssemblyRecipe;
import com.ralvivio.v1.wonder.WonderFit;
import com.ralvivio.v1.wonder.WonderGunItem;
import com.ralvivio.v1.wonder.WonderRoster;
import com.ralvivio.v1.wonder.workbench.WonderWorkbenchMenu;
import com.ralvivio.v1.wonder.workbench.WorkbenchLayout;
import com.ralvivio.v1.wonder.workbench.WorkbenchModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

/** The Wonder Workbench screen. */
public class WorkbenchScreen extends AbstractContainerScreen<WonderWorkbenchMenu> {

    /**
     * Panel width in GUI pixels. The four tabs sit at x 8, 71, 134 and 197, each 62 wide on a 63
     * step, so the last ends at 259 and neighbours keep a one-pixel gap.
     */
    static final int WIDTH = 280;
    static final int TAB_W = 62;
    static final int TAB_STEP = 63;
    static final int TABS_X = 8;

    /**
     * The search well spans x 8 to 168; the EditBox inside it is inset two pixels and made four
     * narrower.
     */
    static final int SEARCH_X = 8;
    static final int SEARCH_W = 160;

    /**
     * Grid cells run eight to a row from x 8. Cell size and row count come from the layout, so
     * every grid position maps as first + row * COLUMNS + column.
     */
    static final int GRID_X = 8;
    static final int COLUMNS = 8;

    /** Rows of material a craft can show. */
    static final int MAX_MATERIALS = 4;

    /**
     * After a 48 px socket label and a 2 px gap, chip i starts at 8 + 48 + 2 + i * 38, so three
     * chips sit at 58, 96 and 134 and end at 170. Drawing, labelling and clickFit each repeat this
     * formula and must change together.
     */
    static final int FIT_LABEL_W = 48;
    static final int CHIP_W = 36;
    static final int CHIP_H = 11;
    static final int CHIP_GAP = 2;
    static final int MAX_CHIPS = 3;

    /**
     * Panel-relative x of the gun slot label; the slot itself is placed by the menu.
     */
    static final int GUN_LABEL_X = 202;

    private static final Component SEARCH = Component.translatable("ouka.workbench.search");
    private static final Component CRAFT = Component.translatable("ouka.workbench.craft");
    private static final Component MATERIALS = Component.translatable("ouka.workbench.materials");
    private static final Component GUN_SLOT = Component.translatable("ouka.workbench.gun_slot");
    private static final Component PICK = Component.translatable("ouka.workbench.pick");
    private static final Component FIT_EMPTY = Component.translatable("ouka.workbench.fit_empty");
    private static final Component FIT_NONE = Component.translatable("ouka.workbench.fit_none");
    private static final Component NO_PARTS = Component.translatable("ouka.workbench.no_parts");

    /**
     * Order of the tab strip and its hit test. Index i here matches index i in TAB_KEYS, so both
     * arrays must keep the same length and order.
     */
    private static final WorkbenchModel.Tab[] TABS = {
            WorkbenchModel.Tab.GUNS,
            WorkbenchModel.Tab.ATTACHMENTS,
            WorkbenchModel.Tab.AMMO,
            WorkbenchModel.Tab.FIT,
    };

    private static final String[] TAB_KEYS = {
            "ouka.workbench.tab.guns",
            "ouka.workbench.tab.attachments",
            "ouka.workbench.tab.ammo",
            "ouka.workbench.tab.fit",
    };

    /** One part chip in a socket row: its item, how many are carried, and whether it is mounted. */
    record Chip(Identifier item, int carried, boolean mounted) {}

    /**
     * Layout taken from the menu. It supplies the panel height given to super, every y offset, the
     * cell size, the row count and the detail-panel geometry used below.
     */
    private final WorkbenchLayout lay;

    /**
     * Kept across init, so a rebuild of the widgets stays on the same tab, while the recreated
     * search box starts empty.
     */
    private WorkbenchModel.Tab tab = WorkbenchModel.Tab.GUNS;
    private EditBox search;
    private GlassButton craft;

    /** Index of the first row visible on the grid. */
    private int scroll;

    /** The visible slice of the menu's entries: what clicks, hover and wheel index over. */
    private int[] shown = new int[0];

    /** Menu entry index that the detail panel and craft button point at, or -1. */
    private int selected = -1;

    /** Result icons, built once. */
    private final ItemStack[] icons;

    /** Result names, built once for display and search. */
    private final String[] names;

    /**
     * Builds one icon and one display name per menu entry, indexed like menu.entries(), so
     * entries, icons and names stay parallel while the entry list is unchanged. Names are read
     * once, so search matches the text as it read when the screen opened.
     */
    public WorkbenchScreen(WonderWorkbenchMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, WIDTH, menu.layout().height);
        this.lay = menu.layout();

        List<WonderWorkbenchMenu.Entry> entries = menu.entries();
        this.icons = new ItemStack[entries.size()];
        this.names = new String[entries.size()];
        for (int i = 0; i < entries.size(); i++) {
            ItemStack result = entries.get(i).recipe().result().create();
            this.icons[i] = result;
            this.names[i] = result.getHoverName().getString();
        }
    }

    @Override
    protected void init() {
        // super.init sets leftPos and topPos, which every widget position below adds.
        super.init();

        // Inset past the well's face, so the text sits inside it rather than on the hairline.
        this.search = new EditBox(this.font, this.leftPos + SEARCH_X + 2, this.topPos + lay.searchY + 2,
                SEARCH_W - 4, 10, SEARCH);
        this.search.setHint(SEARCH);
        // Each edit refilters the grid. Scroll is left as it is, and clampedScroll pulls it back
        // into range if the list shrank.
        this.search.setResponder(query -> refreshShown());
        this.addRenderableWidget(this.search);

        // These buttons and the manual tab hit test in mouseClicked share the x formula TABS_X + i
        // * TAB_STEP.
        for (int i = 0; i < TABS.length; i++) {
            WorkbenchModel.Tab next = TABS[i];
            this.addRenderableWidget(new GlassButton(
                    this.leftPos + TABS_X + i * TAB_STEP, this.topPos + lay.tabY,
                    TAB_W, lay.tabH,
                    Component.translatable(TAB_KEYS[i]),
                    () -> this.selectTab(next)));
        }

        this.craft = this.addRenderableWidget(new GlassButton(
                this.leftPos + lay.detailX, this.topPos + lay.craftY, lay.detailW, lay.craftH,
                CRAFT, this::craftSelected));

        // Fills shown for the current tab before the first frame; without it the grid would stay
        // empty until the search changed.
        refreshShown();
    }

    /**
     * Scroll returns to the top because one tab's row index means nothing in another's list. The
     * selection is kept only if it survives the refilter.
     */
    private void selectTab(WorkbenchModel.Tab next) {
        this.tab = next;
        this.scroll = 0;
        refreshShown();
    }

    /** Rebuilds what the grid shows: entries of the active tab whose names match the search. */
    private void refreshShown() {
        // Indices gathered here are menu entry indices, not grid positions; names[i] lines up with
        // entries.get(i).
        List<WonderWorkbenchMenu.Entry> entries = this.menu.entries();
        // Search is null if this runs before init creates the box; an empty query is then used.
        String query = this.search == null ? "" : this.search.getValue();

        List<Integer> hits = new ArrayList<>();
        // FIT crafts nothing: an empty grid, whatever the search holds.
        if (this.tab != WorkbenchModel.Tab.FIT) {
            for (int i = 0; i < entries.size(); i++) {
                if (WorkbenchModel.tabOf(WorkbenchModel.resultId(entries.get(i).recipe())) == this.tab
                        && WorkbenchModel.matches(this.names[i], query)) {
                    hits.add(i);
                }
            }
        }

        // Example: if entries 2, 5 and 9 are guns matching the query, shown is {2, 5, 9} and grid
        // position 1 shows entry 5.
        this.shown = hits.stream().mapToInt(Integer::intValue).toArray();
        // Drops a selection hidden by the new tab or query, so the detail panel and craft button
        // only point at an entry the grid lists.
        if (this.selected >= 0 && !hits.contains(this.selected)) this.selected = -1;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Draw order matters: blur and panel first, then wells and outlines, then icons, and last
        // the slot wells that the menu's items are drawn over.
        this.extractBlurredBackground(graphics);
        int x = this.leftPos;
        int y = this.topPos;

        GlassTheme.panel(graphics, x, y, x + WIDTH, y + lay.height);

        // A hairline under the tab strip.
        GlassTheme.hairline(graphics, x + TABS_X, x + WIDTH - TABS_X, y + lay.tabY + lay.tabH + 2);

        GlassTheme.well(graphics, x + SEARCH_X, y + lay.searchY,
                x + SEARCH_X + SEARCH_W, y + lay.searchY + lay.searchH);

        // The active tab keeps its slot and takes the outline: state without layout shift.
        for (int i = 0; i < TABS.length; i++) {
            if (TABS[i] == this.tab) {
                // ARGB colour; the same pink marks the selected cell and the mounted chip.
                graphics.outline(x + TABS_X + i * TAB_STEP, y + lay.tabY, TAB_W, lay.tabH, 0xE6FF7FA8);
            }
        }

        if (this.tab == WorkbenchModel.Tab.FIT) {
            extractFit(graphics, x, y, mouseX, mouseY);
        } else {
            extractGrid(graphics, x, y, mouseX, mouseY);
        }
        // Runs on every tab; it returns at once on FIT or when nothing is selected.
        extractDetailIcons(graphics, x, y);

        // Every active slot the menu exposes gets its well.
        for (Slot slot : this.menu.slots) {
            if (!slot.isActive()) continue;
            // An 18 px well around each 16 px slot, one pixel out on every side.
            GlassTheme.well(graphics, x + slot.x - 1, y + slot.y - 1,
                    x + slot.x + 17, y + slot.y + 17);
        }
    }

    /** The catalog: result icons, an outline for the selection, and a bar for what can be crafted. */
    private void extractGrid(GuiGraphicsExtractor graphics, int x, int y, int mouseX, int mouseY) {
        // hovered is a grid position and is compared with position; entry is a menu index and is
        // compared with selected.
        int hovered = cellAt(mouseX, mouseY);
        // Example: with scroll clamped to 1, first is 8, so row 0, column 3 shows shown[11].
        int first = clampedScroll() * COLUMNS;
        for (int row = 0; row < lay.rows; row++) {
            for (int column = 0; column < COLUMNS; column++) {
                int position = first + row * COLUMNS + column;
                // Positions past the end of the list still draw an empty well, so the grid keeps
                // its full shape.
                if (position >= this.shown.length) {
                    GlassTheme.well(graphics, x + GRID_X + column * lay.cell, y + lay.gridY + row * lay.cell,
                            x + GRID_X + column * lay.cell + lay.cell, y + lay.gridY + row * lay.cell + lay.cell);
                    continue;
                }

                int cx = x + GRID_X + column * lay.cell;
                int cy = y + lay.gridY + row * lay.cell;
                int entry = this.shown[position];

                GlassTheme.well(graphics, cx, cy, cx + lay.cell, cy + lay.cell);

                if (position == hovered) {
                    // Hover highlight.
                    graphics.fill(cx + 1, cy + 1, cx + lay.cell - 1, cy + lay.cell - 1, 0x33FFFFFF);
                }

                if (entry == this.selected) {
                    graphics.outline(cx, cy, lay.cell, lay.cell, 0xE6FF7FA8);
                }

                // Affordable recipes get a bar along the bottom of their cell.
                if (craftableEntry(entry)) {
                    graphics.fill(cx + 2, cy + lay.cell - 2, cx + lay.cell - 2, cy + lay.cell - 1, 0xFF7DFFB0);
                }

                graphics.fakeItem(this.icons[entry], cx + 2, cy + 2);
            }
        }
    }

    /** The gun's sockets top to bottom, each with the parts carried that fit, mounted first. */
    private void extractFit(GuiGraphicsExtractor graphics, int x, int y, int mouseX, int mouseY) {
        // Only wells and the mounted outline are drawn here. Socket and part names come from
        // extractFitLabels in the label pass, which uses the same row and chip formulas.
        ItemStack gun = this.menu.gunStack();
        GunDefinition base = gunDefinitionOf(gun);
        // With no gun, or no definition found, nothing is drawn here; the label pass shows the
        // matching message.
        if (base == null) return;

        int row = 0;
        for (Socket socket : socketsOf(base)) {
            // The row advances once per granted socket, so rows pack with no gaps for sockets the
            // gun lacks.
            int top = y + lay.gridY + row * lay.fitRow;
            row++;

            List<Chip> chips = chipsFor(gun, socket);
            for (int i = 0; i < chips.size(); i++) {
                Chip chip = chips.get(i);
                int cx = x + GRID_X + FIT_LABEL_W + CHIP_GAP + i * (CHIP_W + CHIP_GAP);
                // The mounted part gets an outline: the one chip that is "on".
                int color = chip.mounted() ? 0xE6FF7FA8 : 0x26FFFFFF;
                GlassTheme.well(graphics, cx, top, cx + CHIP_W, top + CHIP_H);
                if (chip.mounted()) graphics.outline(cx, top, CHIP_W, CHIP_H, color);
            }
        }
    }

    /**
     * Draws text at full size when it fits, and otherwise scales it toward maxWidth but never
     * below half size. The position is divided by the scale because the pose scale applies to it
     * too. Example: width 96 into 48 gives scale 0.5, and drawing at (2x, 2y) lands at (x, y).
     * Text wider than twice maxWidth stays at half size.
     */
    private void drawShrunk(GuiGraphicsExtractor graphics, Component text, int x, int y, int maxWidth, int colour) {
        int width = this.font.width(text);
        if (width <= maxWidth) {
            graphics.text(this.font, text, x, y, colour);
            return;
        }
        float scale = Math.max(0.5F, (float) maxWidth / width);
        graphics.pose().pushMatrix();
        graphics.pose().scale(scale, scale);
        graphics.text(this.font, text, (int) (x / scale), (int) (y / scale), colour);
        graphics.pose().popMatrix();
    }

    /** Detail-panel icons: the result, then its input parts. */
    private void extractDetailIcons(GuiGraphicsExtractor graphics, int x, int y) {
        // Panel offsets are added here because this runs in the background pass, unlike
        // extractLabels.
        if (this.tab == WorkbenchModel.Tab.FIT || this.selected < 0) return;
        graphics.fakeItem(this.icons[this.selected], x + lay.detailX, y + lay.gridY);

        List<AssemblyRecipe.Part> parts = this.menu.entries().get(this.selected).recipe().inputs();
        // Shows at most four inputs; the tooltip lists them all.
        for (int i = 0; i < parts.size() && i < MAX_MATERIALS; i++) {
            graphics.fakeItem(firstOf(parts.get(i).ingredient()), x + lay.detailX, y + lay.materialY + i * lay.materialStep);
        }
    }

    /**
     * Coordinates here are panel-relative: the title, labels and counts are placed without leftPos
     * or topPos.
     */
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        graphics.text(this.font, this.title, TABS_X, 6, 0xFFF5F5F7);
        graphics.text(this.font, GUN_SLOT, GUN_LABEL_X, lay.gunLabelY, 0xFFA1A1AA);

        if (this.tab == WorkbenchModel.Tab.FIT) {
            extractFitLabels(graphics);
            return;
        }

        if (this.selected < 0) {
            // With nothing picked, the detail panel shows only a prompt.
            ScreenText.draw(graphics, this.font, PICK, lay.detailX, lay.gridY, lay.detailW, 0xFFA1A1AA);
            return;
        }

        // The name starts past its icon.
        ScreenText.draw(graphics, this.font, Component.literal(this.names[this.selected]),
                lay.detailX + 18, lay.gridY, lay.detailW - 18, 0xFFF5F5F7);

        // Only the FULL layout gets a materials heading, placed at a fixed y of 84 rather than at
        // a layout field.
        if (lay == WorkbenchLayout.FULL) {
            graphics.text(this.font, MATERIALS, lay.detailX, 84, 0xFFA1A1AA);
        }

        List<AssemblyRecipe.Part> parts = this.menu.entries().get(this.selected).recipe().inputs();
        for (int i = 0; i < parts.size() && i < MAX_MATERIALS; i++) {
            AssemblyRecipe.Part part = parts.get(i);
            int top = lay.materialY + i * lay.materialStep;

            // have sums every carried stack the ingredient accepts. Example: stacks of 10 and 5
            // against a count of 12 give have 15, and both the colour test and the label are
            // worked from 15 and 12.
            int have = carriedOf(part.ingredient());
            int color = WorkbenchModel.enough(have, part.count()) ? 0xFF7DFFB0 : 0xFFFF6B7A;
            graphics.text(this.font, Component.literal(WorkbenchModel.countLabel(have, part.count())),
                    lay.detailX + 18, top + 5, color);
        }
    }

    /** FIT labels: socket names and the chips' part names. */
    private void extractFitLabels(GuiGraphicsExtractor graphics) {
        // Checks in order: no usable gun, then no part definitions at all. Either case replaces
        // the whole list with one message 160 px wide.
        ItemStack gun = this.menu.gunStack();
        GunDefinition base = gunDefinitionOf(gun);
        if (base == null) {
            ScreenText.draw(graphics, this.font, FIT_EMPTY, GRID_X, lay.gridY + 4, FIT_LABEL_W + 112, 0xFFA1A1AA);
            return;
        }
        if (ClientWonderDefs.parts().isEmpty()) {
            ScreenText.draw(graphics, this.font, NO_PARTS, GRID_X, lay.gridY + 4, FIT_LABEL_W + 112, 0xFFA1A1AA);
            return;
        }

        int row = 0;
        for (Socket socket : socketsOf(base)) {
            // Same row formula as extractFit and clickFit, but without panel offsets, since labels
            // are panel-relative.
            int top = lay.gridY + row * lay.fitRow;
            row++;

            drawShrunk(graphics, socketName(socket), GRID_X, top + 2, FIT_LABEL_W, 0xFFA1A1AA);

            List<Chip> chips = chipsFor(gun, socket);
            // A socket with nothing mounted and no fitting part carried shows a dim placeholder
            // instead of chips.
            if (chips.isEmpty()) {
                graphics.text(this.font, FIT_NONE, GRID_X + FIT_LABEL_W + CHIP_GAP, top + 2, 0xFF5C5C66);
                continue;
            }

            for (int i = 0; i < chips.size(); i++) {
                Chip chip = chips.get(i);
                int cx = GRID_X + FIT_LABEL_W + CHIP_GAP + i * (CHIP_W + CHIP_GAP);
                Component label = Component.literal(itemName(chip.item()));
                // Chip text is inset by the gap on each side, leaving 32 px, and shrinks to fit;
                // the mounted chip's text is brighter.
                drawShrunk(graphics, label, cx + CHIP_GAP, top + 2, CHIP_W - CHIP_GAP * 2,
                        chip.mounted() ? 0xFFF5F5F7 : 0xFFA1A1AA);
            }
        }
    }

    @Override
    protected void extractTooltip(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        super.extractTooltip(graphics, mouseX, mouseY);

        // Chips label themselves.
        if (this.tab == WorkbenchModel.Tab.FIT) return;

        // cell is a grid position; shown maps it to the entry whose name and full input list
        // appear, coloured by the same enough test as the detail panel.
        int cell = cellAt(mouseX, mouseY);
        if (cell < 0) return;

        int entryIndex = this.shown[cell];
        List<Component> lines = new ArrayList<>();
        lines.add(Component.literal(this.names[entryIndex]));
        for (AssemblyRecipe.Part part : this.menu.entries().get(entryIndex).recipe().inputs()) {
            int have = carriedOf(part.ingredient());
            int color = WorkbenchModel.enough(have, part.count()) ? 0xFF7DFFB0 : 0xFFFF6B7A;
            lines.add(Component.translatable("ouka.workbench.material_line",
                    firstOf(part.ingredient()).getHoverName(),
                    Component.literal(WorkbenchModel.countLabel(have, part.count())).withColor(color)));
        }
        graphics.setComponentTooltipForNextFrame(this.font, lines, mouseX, mouseY);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mx = event.x();
        double my = event.y();

        // Tabs are hit-tested first and the click is consumed, so super never passes it to the tab
        // buttons; both paths end in selectTab.
        for (int i = 0; i < TABS.length; i++) {
            int tx = this.leftPos + TABS_X + i * TAB_STEP;
            if (mx >= tx && mx < tx + TAB_W
                    && my >= this.topPos + lay.tabY && my < this.topPos + lay.tabY + lay.tabH) {
                selectTab(TABS[i]);
                return true;
            }
        }

        if (this.tab == WorkbenchModel.Tab.FIT) {
            // A FIT click that misses every chip falls through to the default container handling,
            // as does a grid click outside any filled cell.
            if (clickFit(mx, my)) return true;
        } else {
            int cell = cellAt(mx, my);
            if (cell >= 0) {
                // Stores the menu entry index, not the grid position, so the selection stays on
                // the same entry through scrolling.
                this.selected = this.shown[cell];
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        // Scrolls only when the list is taller than the grid. A positive scrollY moves up one row.
        // The value is clamped before the step, so turning past either end does not pile up.
        if (this.tab != WorkbenchModel.Tab.FIT && this.shown.length > COLUMNS * lay.rows) {
            this.scroll = clampedScroll() - (int) Math.signum(scrollY);
            return true;
        }
        return super.mouseScrolled(x, y, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Typing into the search must reach it before inventory-close steals E. Escape is passed on
        // so the screen can still close.
        if (this.search != null && this.search.isFocused() && !event.isEscape()) {
            this.search.keyPressed(event);
            return true;
        }
        return super.keyPressed(event);
    }

    // --- crafting ---

    private void craftSelected() {
        // Rechecks against the client's view of the inventory, so a click on an unaffordable
        // recipe sends nothing.
        if (this.selected < 0) return;
        WonderWorkbenchMenu.Entry entry = this.menu.entries().get(this.selected);
        if (!craftableRecipe(entry.recipe())) return;

        // Only the selected entry's id is sent, never a result.
        ClientPlayNetworking.send(new WorkbenchCraftPayload(this.menu.pos(), entry.id()));
    }

    private boolean craftableEntry(int entry) {
        return craftableRecipe(this.menu.entries().get(entry).recipe());
    }

    /** Plans the recipe against the stacks the client can see. */
    private boolean craftableRecipe(AssemblyRecipe recipe) {
        // plan gets fresh scratch arrays sized to the 36 stacks and to inputs by stacks. Only its
        // boolean is used, so nothing it records carries over between calls.
        List<ItemStack> held = heldStacks();
        return recipe.plan(held, new int[held.size()], new int[recipe.inputs().size()][held.size()]);
    }

    private List<ItemStack> heldStacks() {
        // Slots 0 to 35 of the player inventory: hotbar and main grid, without armour or offhand.
        List<ItemStack> held = new ArrayList<>(36);
        for (int i = 0; i < 36; i++) {
            held.add(this.minecraft.player.getInventory().getItem(i));
        }
        return held;
    }

    /** Sum of every stack the predicate accepts, not one stack's size. */
    private int carriedOf(Ingredient ingredient) {
        int total = 0;
        for (ItemStack stack : heldStacks()) {
            if (!stack.isEmpty() && ingredient.test(stack)) total += stack.getCount();
        }
        return total;
    }

    // --- fit ---

    /** The part mounted at a socket, then carried parts that fit it, up to {@link #MAX_CHIPS}. */
    private List<Chip> chipsFor(ItemStack gun, Socket socket) {
        List<Chip> chips = new ArrayList<>();

        // mountedOf gives an empty map for a gun without mod state, so on is null and only carried
        // parts are listed.
        Identifier on = mountedOf(gun).get(socket);
        if (on != null) chips.add(new Chip(on, carriedItem(on), true));

        for (Map.Entry<String, FittingDefinition> entry : ClientWonderDefs.parts().entrySet()) {
            // The cap is checked before each candidate and the mounted chip counts toward it, so a
            // mounted part leaves room for two more.
            if (chips.size() >= MAX_CHIPS) break;

            FittingDefinition part = entry.getValue();
            if (part.socket() != socket) continue;

            // Part keys become item ids through WonderFit; chips follow the parts map's iteration
            // order.
            Identifier item = WonderFit.partItemId(entry.getKey());
            if (item.equals(on)) continue; // the mounted part shows itself above

            int carried = carriedItem(item);
            // A part carried zero times is hidden, but the mounted part is listed even when none
            // is carried.
            if (carried > 0) chips.add(new Chip(item, carried, false));
        }
        return chips;
    }

    /** Hit-tests the FIT rows; a chip click sends a fit request for that socket. */
    private boolean clickFit(double mx, double my) {
        // Rebuilds rows and chips exactly as the draw passes do, so a click lands on what was
        // drawn.
        ItemStack gun = this.menu.gunStack();
        GunDefinition base = gunDefinitionOf(gun);
        if (base == null) return false;

        int row = 0;
        for (Socket socket : socketsOf(base)) {
            int top = this.topPos + lay.gridY + row * lay.fitRow;
            row++;
            // Rows are CHIP_H tall, so any space between a chip's bottom edge and the next row's
            // top misses every row.
            if (my < top || my >= top + CHIP_H) continue;

            List<Chip> chips = chipsFor(gun, socket);
            for (int i = 0; i < chips.size(); i++) {
                int cx = this.leftPos + GRID_X + FIT_LABEL_W + CHIP_GAP + i * (CHIP_W + CHIP_GAP);
                if (mx < cx || mx >= cx + CHIP_W) continue;

                // Clicking the mounted chip sends an empty part; any other chip sends its item.
                Chip chip = chips.get(i);
                String part = chip.mounted() ? "" : chip.item().toString();
                // The socket goes by enum ordinal, so the receiving side must read the same Socket
                // order.
                ClientPlayNetworking.send(new WorkbenchFitPayload(this.menu.pos(), socket.ordinal(), part));
                return true;
            }
            return false; // the row was hit, but no chip
        }
        return false;
    }

    /** Centre of a blank spot near the panel's top-right corner. */
    public double[] blankCentre() {
        // Works out to 266 px right of the panel's left edge and 8 px down, past the last tab,
        // which ends at 259.
        return new double[] {this.leftPos + WIDTH - TABS_X - 6, this.topPos + TABS_X};
    }

    /** Screen centre of the tab at an index. */
    public double[] tabCentre(int index) {
        // Example: tab 2 spans x 134 to 196, so its centre x is leftPos + 165.
        return new double[] {this.leftPos + TABS_X + index * TAB_STEP + TAB_W / 2.0,
                this.topPos + lay.tabY + lay.tabH / 2.0};
    }

    /** Screen centre of this entry's cell, wherever the scroll left it, or null if not visible. */
    public double[] cellCentre(String entryId) {
        // Positions count from the start of shown; removing the scrolled-off rows gives the
        // visible slot. Example: position 19 with scroll 1 gives visible 11, which is row 1,
        // column 3.
        for (int position = 0; position < this.shown.length; position++) {
            if (!this.menu.entries().get(this.shown[position]).id().equals(entryId)) continue;

            int visible = position - clampedScroll() * COLUMNS;
            if (visible < 0 || visible >= COLUMNS * lay.rows) return null; // scrolled off the grid
            int row = visible / COLUMNS;
            int column = visible % COLUMNS;
            return new double[] {this.leftPos + GRID_X + column * lay.cell + lay.cell / 2.0,
                    this.topPos + lay.gridY + row * lay.cell + lay.cell / 2.0};
        }
        return null; // filtered out or outside the active tab
    }

    /** Screen centre of the craft button. */
    public double[] craftCentre() {
        return new double[] {this.leftPos + lay.detailX + lay.detailW / 2.0,
                this.topPos + lay.craftY + lay.craftH / 2.0};
    }

    /** The id of the selected entry, or an empty string. */
    public String selectedId() {
        // selected is a menu entry index, so the id comes straight from entries.
        return this.selected < 0 ? "" : this.menu.entries().get(this.selected).id();
    }

    /**
     * The active tab's enum constant name, such as GUNS or FIT.
     */
    public String tabName() {
        return this.tab.name();
    }

    /** The grid cell under a point, as an index into {@link #shown}, or -1. */
    private int cellAt(double mx, double my) {
        int x = this.leftPos + GRID_X;
        int y = this.topPos + lay.gridY;
        // The bounds cover the whole grid, empty wells included; a point over an empty well still
        // gets -1 from the length check below.
        if (mx < x || my < y || mx >= x + COLUMNS * lay.cell || my >= y + lay.rows * lay.cell) return -1;
        int column = (int) ((mx - x) / lay.cell);
        int row = (int) ((my - y) / lay.cell);
        // Example: scroll 0, 18 px cells, and a point 30 px right and 20 px down of the grid
        // corner give column 1, row 1, position 9.
        int position = clampedScroll() * COLUMNS + row * COLUMNS + column;
        return position < this.shown.length ? position : -1;
    }

    private int clampedScroll() {
        // Ceiling division of entries into rows. Example: 20 entries make 3 rows, and on a two-row
        // grid the furthest scroll is 1. An empty list clamps to 0.
        int rows = (this.shown.length + COLUMNS - 1) / COLUMNS;
        int max = Math.max(0, rows - lay.rows);
        return Math.max(0, Math.min(this.scroll, max));
    }

    private int carriedItem(Identifier id) {
        // Counts by exact item, unlike carriedOf's ingredient test; used for part chips.
        Item item = BuiltInRegistries.ITEM.getValue(id);
        int total = 0;
        for (ItemStack stack : heldStacks()) {
            if (!stack.isEmpty() && stack.is(item)) total += stack.getCount();
        }
        return total;
    }

    private static String itemName(Identifier id) {
        // Name of a plain one-item stack, so no per-stack custom name applies.
        Item item = BuiltInRegistries.ITEM.getValue(id);
        return new ItemStack(item).getHoverName().getString();
    }

    private static Component socketName(Socket socket) {
        // The switch has no default, so it must name every Socket constant to compile.
        String key = switch (socket) {
            case OPTIC -> "ouka.workbench.socket.optic";
            case MUZZLE -> "ouka.workbench.socket.muzzle";
            case UNDERBARREL -> "ouka.workbench.socket.underbarrel";
            case MAGAZINE -> "ouka.workbench.socket.magazine";
            case STOCK -> "ouka.workbench.socket.stock";
            case RAIL -> "ouka.workbench.socket.rail";
        };
        return Component.translatable(key);
    }

    /** The sockets a gun's own definition grants, ordered like the {@link Socket} enum. */
    private static List<Socket> socketsOf(GunDefinition base) {
        List<Socket> out = new ArrayList<>();
        // Walking the enum rather than the definition's set fixes the row order, which drawing and
        // clickFit both rely on.
        for (Socket socket : Socket.values()) {
            if (base.sockets().contains(socket)) out.add(socket);
        }
        return out;
    }

    private static ItemStack firstOf(Ingredient ingredient) {
        // The first item the ingredient lists represents it; an ingredient with no items gives an
        // empty stack.
        return ingredient.items().findFirst()
                .map(holder -> new ItemStack(holder.value()))
                .orElse(ItemStack.EMPTY);
    }

    /** The base definition of the gun an item was minted from, or null for not-a-gun. */
    private static GunDefinition gunDefinitionOf(ItemStack gun) {
        if (gun.isEmpty()) return null;
        // Null for an empty stack or one with no roster; otherwise the result is whatever
        // ClientWonderDefs holds for the roster id, which callers also check for null.
        WonderRoster roster = WonderGunItem.rosterOf(gun);
        return roster == null ? null : ClientWonderDefs.gun(roster.id());
    }

    /** Mounted parts by socket, read from the gun's state; empty when it has none. */
    private static Map<Socket, Identifier> mountedOf(ItemStack gun) {
        GunMods mods = WonderGunItem.mods(gun);
        return mods == null ? Map.of() : mods.mounted();
    }
}
