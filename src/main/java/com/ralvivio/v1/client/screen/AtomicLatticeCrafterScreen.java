package com.ralvivio.v1.client.screen;

import com.ralvivio.v1.client.ui.orrery.GlassPanel;
import com.ralvivio.v1.common.net.LatticeClearPayload;
import com.ralvivio.v1.industry.lattice.AtomicLatticeCrafterMenu;

import java.util.Locale;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * The Atomic Lattice Crafter screen, in the Orrery look. It keeps the vanilla slot
 * mechanics, but the input and output slots are shown through two scrollable windows
 * of five columns by two rows, the status readout and a clear button are painted above
 * them, and the first nine slots are tinted.
 */
public class AtomicLatticeCrafterScreen extends AbstractContainerScreen<AtomicLatticeCrafterMenu> {

    static final int IMAGE_W = 200;
    static final int IMAGE_H = 228;
    /** The outer panel corner radius. */
    static final int RADIUS = 12;
    static final int CELL = 18;
    /** The slot windows' width in cells, and the rows each window shows. */
    static final int COLUMNS = 5;
    static final int WINDOW = 2;
    /** How many rows of the flat slot list the input and output windows can reach. */
    static final int INPUT_ROWS = 8;
    static final int OUTPUT_ROWS = 6;
    static final int CLEAR_X = 19;
    static final int CLEAR_Y = 56;
    static final int CLEAR_W = 77;
    static final int CLEAR_H = 14;

    static final double HERO = 2.4;
    static final double SMALL = 0.8;
    static final double LABEL = 0.7;
    static final int MINT = 0xFF9EF5D0;
    /** Slot well fill and rim colours. */
    static final int WELL = 0x66000000;
    static final int WELL_RIM = 0x22FFFFFF;

    private int inputRow;
    private int outputRow;

    public AtomicLatticeCrafterScreen(AtomicLatticeCrafterMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, IMAGE_W, IMAGE_H);
        // The vanilla labels are pushed far off the panel, since this screen paints its own text.
        this.titleLabelY = -1000;
        this.inventoryLabelY = -1000;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Where menu slot {@code menuIndex} sits on the panel, or {@code null} when its
     * row lies outside its window. Slots 10..45 belong to the input window, 46..72 to
     * the output window; every other slot keeps its own position.
     */
    private int[] windowPos(int menuIndex) {
        if (menuIndex >= 10 && menuIndex < 46) {
            return visible(menuIndex - 10, inputRow, 8, 92);
        }
        // The 27 output slots fill exactly six rows of five, matching OUTPUT_ROWS.
        if (menuIndex >= 46 && menuIndex < 73) {
            return visible(menuIndex - 46, outputRow, 102, 92);
        }
        Slot slot = menu.slots.get(menuIndex);
        return new int[] { slot.x, slot.y };
    }

    /**
     * One window's slot top-left, or {@code null} when its row is scrolled out.
     */
    private static int[] visible(int i, int row, int x0, int y0) {
        int r = i / COLUMNS;
        int c = i % COLUMNS;
        // Only rows row and row + 1 are shown. With row 3, i = 17 (r = 3, c = 2) sits at (x0 + 36,
        // y0).
        if (r < row || r >= row + WINDOW) return null;
        return new int[] { x0 + c * CELL, y0 + (r - row) * CELL };
    }

    private int windowSlotAt(double mx, double my) {
        double x = mx - leftPos;
        double y = my - topPos;
        // Only window slots are scanned. A slot's hit box is its 16px square, so the 2px gaps
        // between cells miss.
        for (int idx = 10; idx < 73; idx++) {
            int[] p = windowPos(idx);
            if (p == null) continue;
            if (x >= p[0] && x < p[0] + 16 && y >= p[1] && y < p[1] + 16) return idx;
        }
        return -1;
    }

    private record Win(int x, int y, int w, int h) {}

    private static boolean inWindow(double mx, double my, Win r) {
        return mx >= r.x() && mx < r.x() + r.w() && my >= r.y() && my < r.y() + r.h();
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int x = leftPos;
        int y = topPos;
        GlassPanel.shadows(graphics, x, y, x + IMAGE_W, y + IMAGE_H, 1.0, 1.0);
        GlassPanel.body(graphics, x, y, x + IMAGE_W, y + IMAGE_H, RADIUS, 1.0);
        // Slot wells — only slots whose rows are in the windows: scrolled-out slots
        // have no cell to hang a well on.
        for (int idx = 0; idx < menu.slots.size(); idx++) {
            int[] p = windowPos(idx);
            // The box starts one pixel outside the slot, and well() adds that pixel back, so the
            // fill covers exactly the 16px slot square.
            if (p != null) well(graphics, x + p[0] - 1, y + p[1] - 1, x + p[0] + 17, y + p[1] + 17);
        }
    }

    private static void well(GuiGraphicsExtractor g, int x0, int y0, int x1, int y1) {
        int cx = x0 + 1;
        int cy = y0 + 1;
        g.fill(cx, cy, cx + 16, cy + 16, WELL);
        g.fill(cx, cy, cx + 16, cy + 1, WELL_RIM);
        g.fill(cx, cy, cx + 1, cy + 16, WELL_RIM);
    }

    @Override
    protected void extractSlot(GuiGraphicsExtractor graphics, Slot slot, int mouseX, int mouseY) {
        // This is a linear lookup. A slot not in the menu's list is not drawn.
        int idx = menu.slots.indexOf(slot);
        int[] p = idx < 0 ? null : windowPos(idx);
        // A scrolled-out slot draws nothing at all, not even its item.
        if (p == null) return;
        ItemStack stack = slot.getItem();
        if (stack.isEmpty()) return;
        int sx = leftPos + p[0];
        int sy = topPos + p[1];
        graphics.item(stack, sx, sy);
        // Slots 0 to 8 get a dark translucent overlay over the item and never show a count.
        if (idx < 9) {
            graphics.fill(sx, sy, sx + 16, sy + 16, 0x8C0B0C10);
            return;
        }
        if (stack.getCount() > 1) {
            String count = Integer.toString(stack.getCount());
            int w = GlassPanel.textWidth(count, LABEL);
            // The count is right-aligned to one pixel past the slot's right edge.
            GlassPanel.text(graphics, count, sx + 17 - w, sy + 10, LABEL, 0xFFF5F5F7);
        }
    }

    @Override
    public void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int x = leftPos;
        int y = topPos;
        GlassPanel.text(graphics, title.getString(), x + 8, y + 6, 1.0, 0xFFF5F5F7);
        // The machine state at the top right.
        String status = capitalised(Component.translatable(menu.state().key()).getString());
        GlassPanel.text(graphics, status, x + IMAGE_W - 8 - GlassPanel.textWidth(status, SMALL), y + 8, SMALL, 0xFFA1A1A6);
        GlassPanel.text(
                graphics,
                Component.translatable("ouka.atomic_lattice_crafter.screen.per_minute").getString(),
                x + CLEAR_X, y + 20, SMALL, 0xFFA1A1A6);
        // Locale.ROOT keeps plain ASCII digits whatever the game language.
        String hero = String.format(Locale.ROOT, "%d", menu.craftsPerMinute());
        GlassPanel.text(graphics, hero, x + CLEAR_X, y + 32, HERO, MINT);
        // The clear button.
        boolean hover = mouseX >= x + CLEAR_X && mouseX < x + CLEAR_X + CLEAR_W
                && mouseY >= y + CLEAR_Y && mouseY < y + CLEAR_Y + CLEAR_H;
        GlassPanel.pill(graphics, x + CLEAR_X, y + CLEAR_Y, x + CLEAR_X + CLEAR_W, y + CLEAR_Y + CLEAR_H, 7,
                hover ? 0x40FFFFFF : 0x26FFFFFF, 0x59FFFFFF);
        String clear = Component.translatable("ouka.atomic_lattice_crafter.screen.clear").getString();
        GlassPanel.text(graphics, clear, x + CLEAR_X + (CLEAR_W - GlassPanel.textWidth(clear, SMALL)) / 2,
                y + CLEAR_Y + 3, SMALL, 0xFFF5F5F7);
        GlassPanel.text(graphics, Component.translatable("ouka.atomic_lattice_crafter.screen.input").getString(),
                x + 8, y + 92 - 9, LABEL, 0xFF6E6E73);
        GlassPanel.text(graphics, Component.translatable("ouka.atomic_lattice_crafter.screen.output").getString(),
                x + 102, y + 92 - 9, LABEL, 0xFF6E6E73);
        GlassPanel.text(graphics, Component.translatable("ouka.atomic_lattice_crafter.screen.inventory").getString(),
                x + CLEAR_X, y + 144 - 9, LABEL,
                0xFF6E6E73);
        extractSlots(graphics, mouseX, mouseY);
    }

    private static String capitalised(String s) {
        return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    @Override
    protected void extractTooltip(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // Hover is resolved against the scroll windows; a window slot that is not
        // under the cursor in its window shows no tooltip.
        int idx = windowSlotAt(mouseX, mouseY);
        if (idx >= 0) {
            hoveredSlot = menu.slots.get(idx);
        } else if (hoveredSlot != null) {
            int i = menu.slots.indexOf(hoveredSlot);
            // Slots outside 10..72 keep whatever hover vanilla found.
            if (i >= 10 && i < 73) hoveredSlot = null;
        }
        super.extractTooltip(graphics, mouseX, mouseY);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        int x = leftPos;
        int y = topPos;
        // The clear pill: one click, handled server side.
        if (event.x() >= x + CLEAR_X && event.x() < x + CLEAR_X + CLEAR_W
                && event.y() >= y + CLEAR_Y && event.y() < y + CLEAR_Y + CLEAR_H) {
            ClientPlayNetworking.send(new LatticeClearPayload(menu.pos()));
            return true;
        }
        // Slots inside the windows: shift quick-moves, a plain click picks up or places.
        int idx = windowSlotAt(event.x(), event.y());
        if (idx >= 0) {
            ContainerInput type = Minecraft.getInstance().hasShiftDown()
                    ? ContainerInput.QUICK_MOVE
                    : ContainerInput.PICKUP;
            // The menu index doubles as the slot id passed to slotClicked.
            slotClicked(menu.slots.get(idx), idx, event.button(), type);
            return true;
        }
        // Clicks outside the pill and the windows, including inventory slots, go to vanilla
        // handling.
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Only the sign matters: scrolling up moves the window up by one row per event, whatever
        // the magnitude.
        int step = scrollY > 0 ? -1 : (scrollY < 0 ? 1 : 0);
        if (step == 0) return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        // Each window's hit box is 90 by 36 pixels at its panel offset.
        if (inWindow(mouseX, mouseY, window(8, 92))) {
            // This keeps the top row in 0..6 for input and 0..4 for output, so two rows always
            // show.
            inputRow = Math.clamp(inputRow + step, 0, INPUT_ROWS - WINDOW);
            return true;
        }
        if (inWindow(mouseX, mouseY, window(102, 92))) {
            outputRow = Math.clamp(outputRow + step, 0, OUTPUT_ROWS - WINDOW);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /** A window's absolute hit box: five columns of 18px by two rows. */
    private Win window(int x0, int y0) {
        return new Win(leftPos + x0, topPos + y0, COLUMNS * CELL, WINDOW * CELL);
    }
}
