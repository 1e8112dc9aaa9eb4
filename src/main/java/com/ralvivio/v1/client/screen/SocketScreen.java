package com.ralvivio.v1.client.screen;

import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.client.ui.orrery.GlassPanel;
import com.ralvivio.v1.client.ui.orrery.OrreryImage;
import com.ralvivio.v1.client.ui.orrery.Spring;
import com.ralvivio.v1.client.ui.orrery.Squircle;
import com.ralvivio.v1.common.registry.OukaItems;
import com.ralvivio.v1.industry.energy.EnergyFormat;
import com.ralvivio.v1.industry.smes.SmesBatteryItem;
import com.ralvivio.v1.industry.smes.SmesTier;
import com.ralvivio.v1.industry.socket.SocketMenu;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

// The charge-socket screen: a centred, content-hugging glass panel with the charge read-out,
// one "icon · name · count" line per seated battery tier, and the player inventory beneath.
public class SocketScreen extends AbstractContainerScreen<SocketMenu> {

    static final int IMAGE_W = 200;
    static final int PAD = 10;
    static final int RADIUS_PANEL = 14;
    static final int CELL = 18;
    static final int COLS = 9;

    // Vertical layout, all relative to the panel top and shared by place()/drawHeader/drawInventory
    // so the hit-testing and the draw always agree.
    static final int Y_TITLE = 8;
    static final int Y_HINT = 20;
    static final int Y_HERO = 31;        // hero number, height = 2× scale text
    static final int Y_ENERGY = 52;
    static final int Y_BAR = 63;
    static final int BAR_H = 3;
    static final int Y_ROWS = 72;
    static final int ROW_H = 12;
    static final int MAX_ROW_LINES = 6;
    static final int ICON = 12;
    static final int INV_GAP = 8;
    static final int HOTBAR_GAP = 4;
    static final int BOTTOM = 10;

    static final double TITLE_SIZE = 1.0;  // normal glyph size
    static final double SMALL = 0.8;       // secondary text, slightly smaller
    static final double COUNT = 0.8;       // the count at the right end of a tier row
    static final double HERO_SIZE = 2.0;   // the metal %, double sized

    // Backdrop vignette, faded in as the panel springs open.
    private static final Identifier VIGNETTE = OukaMod.id("textures/gui/sun_v2/vignette.png");
    private static final int VIGNETTE_SIZE = 256;

    // Palette. The panel is dark glass so the light text reads cleanly over the world.
    private static final int DIM = 0x73000000;             // backdrop dim
    private static final int PANEL_FILL = 0x8C0E1016;      // the glass body — dark, translucent
    private static final int PANEL_TOP_LIGHT = 0x40FFFFFF; // faint light rim along the top
    private static final int WELL = 0x1AFFFFFF;            // the translucent item well — faint scrim, not an opaque slab
    private static final int WELL_EDGE = 0x29FFFFFF;       // its hairline (slightly denser, so the faint well keeps an edge)
    private static final int WELL_HOVER = 0x47FFFFFF;      // well lift under the cursor
    private static final int TRACK_FILL = 0x14FFFFFF;      // thin energy track
    private static final int FILL = 0xFF9FECF8;            // accent for the energy fill
    private static final int ROW_HOVER = 0x14FFFFFF;       // quiet glass highlight on a hovered tier row

    private final Spring open = new Spring(0.0, 20.0, 1.0);
    private long lastNanos;

    private @Nullable ItemStack[] icons; // one icon per tier; created lazily, reused

    private final String hint;

    // Tier display names, resolved once; the percent and energy strings are rebuilt only when
    // their numbers change.
    private final String[] tierNames = new String[SmesTier.values().length];

    private String percentText = "0";
    private int percentValue = -1;
    private long energyStored = -1L;
    private long energyCapacity = -1L;
    private String energyText = "";

    private int panelH = 238;
    private int rowLines;
    private int rowCols = 1;

    public SocketScreen(SocketMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, IMAGE_W, 240);
        this.hint = Component.translatable("ouka.socket.screen.hint").getString();
        for (SmesTier tier : SmesTier.values()) {
            tierNames[tier.ordinal()] = new ItemStack(OukaItems.smesBattery(tier)).getHoverName().getString();
        }
    }

    // A modal over the world, never a pause.
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    public int rowCount() {
        int rows = 0;
        for (SmesTier tier : SmesTier.values()) {
            if (menu.countOf(tier) > 0) {
                rows++;
            }
        }
        return rows;
    }

    public int panelHeight() {
        return panelH;
    }

    private void layoutFor(int rows) {
        // Two columns once the seated tiers would need more than MAX_ROW_LINES lines; the panel
        // folds rather than grows. Row lines and panel height both derive from rowCols here.
        rowCols = rows > MAX_ROW_LINES ? 2 : 1;
        // Ceiling division so a leftover tier still gets a line: seven tiers in two columns give
        // (7 + 1) / 2 = 4 lines.
        rowLines = rows == 0 ? 0 : (rows + rowCols - 1) / rowCols;
        // The panel height is the rows block plus the inventory block. With three rows that is (72
        // + 36) + 8 + (54 + 4 + 18) + 10 = 202.
        panelH = (Y_ROWS + rowLines * ROW_H) + INV_GAP + (3 * CELL + HOTBAR_GAP + CELL) + BOTTOM;
    }

    private void place() {
        layoutFor(rowCount());
        this.leftPos = (this.width - IMAGE_W) / 2;
        this.topPos = (this.height - panelH) / 2;
    }

    private int invY() {
        return Y_ROWS + rowLines * ROW_H + INV_GAP;
    }

    private int slotX(int containerSlot) {
        // Container slots 0..8 are the hotbar and 9..35 the main inventory, so a modulo by nine
        // gives the column for both ranges.
        int col = containerSlot < COLS ? containerSlot : containerSlot % COLS;
        return PAD + 9 + col * CELL;
    }

    private int slotY(int containerSlot) {
        // The hotbar is drawn as row 3, below the three main rows. Main slots 9..35 map to rows
        // 0..2 through containerSlot / 9 - 1.
        int row = containerSlot < COLS ? 3 : containerSlot / COLS - 1;
        // Rows 0..2 stack at whole cells. The hotbar sits one HOTBAR_GAP below them, at 3 * 18 + 4
        // = 58 below invY().
        return invY() + (row < 3 ? row * CELL : 3 * CELL + HOTBAR_GAP);
    }

    private @Nullable Slot slotAt(double mx, double my) {
        for (int i = 0; i < menu.slots.size(); i++) {
            Slot slot = menu.slots.get(i);
            int x = this.leftPos + slotX(slot.getContainerSlot());
            int y = this.topPos + slotY(slot.getContainerSlot());
            if (mx >= x && mx < x + CELL && my >= y && my < y + CELL) {
                return slot;
            }
        }
        return null;
    }

    // Which tier row a screen point is on (as a tier ordinal); -1 outside the rows. The full row
    // rect is the click target, and folded rows each get an equal slice of the content width.
    private int tierAt(double mx, double my) {
        double colW = (IMAGE_W - 2 * PAD) / (double) rowCols;
        // Math.floor, not a cast, so a point just left of or above the rows gives -1 and is
        // rejected, rather than truncating to 0.
        int col = (int) Math.floor((mx - this.leftPos - PAD) / colW);
        int line = (int) Math.floor((my - this.topPos - Y_ROWS) / (double) ROW_H);
        if (col < 0 || col >= rowCols || line < 0 || line >= rowLines) {
            return -1;
        }
        // Rows are filled left to right, then top to bottom, which matches the index order that
        // drawRows uses.
        int index = line * rowCols + col;
        // The row index counts only tiers with a non-zero count, in enum order, just as drawRows
        // and rowCount do. If the filters differ, a click lands on a different tier than the one
        // drawn.
        int seen = 0;
        for (SmesTier tier : SmesTier.values()) {
            if (menu.countOf(tier) > 0) {
                if (seen == index) {
                    return tier.ordinal();
                }
                seen++;
            }
        }
        return -1;
    }

    private boolean inPanel(double mx, double my) {
        return mx >= this.leftPos && mx < this.leftPos + IMAGE_W
                && my >= this.topPos && my < this.topPos + panelH;
    }

    private void tickSpring() {
        long now = System.nanoTime();
        // The first frame has no previous time, so it steps the spring by zero rather than by the
        // whole time since the epoch of System.nanoTime.
        double dt = this.lastNanos == 0L ? 0.0 : (now - this.lastNanos) / 1_000_000_000.0;
        this.lastNanos = now;
        this.open.setTarget(1.0);
        this.open.step(dt);
    }

    private double fade() {
        return Math.clamp(this.open.position(), 0.0, 1.0);
    }

    private int c(int argb) {
        return GlassPanel.scaleAlpha(argb, fade());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        tickSpring();
        // Layout is recomputed every frame, because the number of seated tiers can change while
        // the screen is open. hoveredSlot is then taken from this frame's positions.
        place();
        this.hoveredSlot = slotAt(mouseX, mouseY);

        double f = fade();
        graphics.fill(0, 0, this.width, this.height, GlassPanel.scaleAlpha(DIM, f));
        OrreryImage.blit(graphics, VIGNETTE, VIGNETTE_SIZE, 0, 0, this.width, this.height, GlassPanel.scaleAlpha(~0, f));

        // The 1.03 ceiling lets the spring overshoot slightly, so the panel briefly scales past
        // full size: 0.94 + 0.06 * 1.03 ≈ 1.002. The fade itself is clamped at 1.
        double p = Math.clamp(this.open.position(), 0.0, 1.03);
        double scale = 0.94 + 0.06 * p;
        double cx = this.leftPos + IMAGE_W / 2.0;
        double cy = this.topPos + panelH / 2.0;
        graphics.pose().pushMatrix();
        // Scaling about the panel centre, via translate, scale, then translate back, makes the
        // panel grow in place rather than toward the screen origin.
        graphics.pose().translate((float) cx, (float) cy);
        graphics.pose().scale((float) scale);
        graphics.pose().translate((float) -cx, (float) -cy);

        drawPanel(graphics, f);
        drawHeader(graphics);
        drawRows(graphics, mouseX, mouseY);
        drawInventory(graphics);
        graphics.pose().popMatrix();

        // The carried item and the tooltip are drawn after popMatrix, so they follow the real
        // cursor and are not scaled with the panel.
        extractCarriedItem(graphics, mouseX, mouseY);
        // A tooltip is shown only when nothing is on the cursor, so it never covers a stack being
        // moved.
        if (this.hoveredSlot != null && menu.getCarried().isEmpty()) {
            extractTooltip(graphics, mouseX, mouseY);
        }
    }

    // The glass body — drop shadow + a translucent super-squircle; a single light rim follows
    // the top edge.
    private void drawPanel(GuiGraphicsExtractor g, double f) {
        int x = this.leftPos;
        int y = this.topPos;
        GlassPanel.shadows(g, x, y, x + IMAGE_W, y + panelH, 1.0, f);
        Squircle.fill(g, x, y, x + IMAGE_W, y + panelH, RADIUS_PANEL, GlassPanel.scaleAlpha(PANEL_FILL, f));
        // One rim round the glass.
        Squircle.rim(g, x, y, x + IMAGE_W, y + panelH, RADIUS_PANEL,
                GlassPanel.scaleAlpha(0x26FFFFFF, f), GlassPanel.scaleAlpha(0x26FFFFFF, f));
        // One sharp top highlight.
        g.fill(x + RADIUS_PANEL, y, x + IMAGE_W - RADIUS_PANEL, y + 1, GlassPanel.scaleAlpha(PANEL_TOP_LIGHT, f));
    }

    // The header: title and hint, then the hero % (metal number + thin bar) and current/max energy.
    private void drawHeader(GuiGraphicsExtractor g) {
        int x = this.leftPos;
        int y = this.topPos;
        double f = fade();

        String title = this.title.getString();
        GlassPanel.text(g, title, x + (IMAGE_W - GlassPanel.textWidth(title, TITLE_SIZE)) / 2, y + Y_TITLE, TITLE_SIZE, c(0xFFF5F5F7));
        String hint = GlassPanel.fitted(this.hint, SMALL, IMAGE_W - 2 * PAD);
        GlassPanel.text(g, hint, x + (IMAGE_W - GlassPanel.textWidth(hint, SMALL)) / 2, y + Y_HINT, SMALL, c(0xFFA1A1A6));

        // The strings are cached and only rebuilt when the underlying numbers move.
        long stored = menu.stored();
        long capacity = menu.capacity();
        int permille = SmesTier.permille(stored, capacity);
        if (stored != this.energyStored || capacity != this.energyCapacity) {
            this.energyStored = stored;
            this.energyCapacity = capacity;
            this.energyText = EnergyFormat.joules(stored) + " / " + EnergyFormat.joules(capacity);
        }

        // The % is the hero — the metal number beside its label, centred as one unit.
        int percent = permille / 10;
        if (percent != this.percentValue) {
            this.percentValue = percent;
            this.percentText = Integer.toString(percent);
        }
        // The width is measured at the font's raw width times HERO_SIZE, to match the double-size
        // metal number rather than the GlassPanel text scale.
        int numW = Math.round(GlassPanel.font().width(this.percentText) * (float) HERO_SIZE);
        int pctW = GlassPanel.textWidth("%", SMALL);
        // The number, a 2 px gap and the "%" are centred together as one block.
        int hx = x + IMAGE_W / 2 - (numW + 2 + pctW) / 2;
        GlassPanel.metalNumber(g, this.percentText, hx, y + Y_HERO, 1, HERO_SIZE, f);
        // The "+6" drops the smaller "%" so it lines up below the cap height of the double-size
        // number.
        GlassPanel.text(g, "%", hx + numW + 2, y + Y_HERO + 6, SMALL, c(0xFFA1A1A6));

        // Current / max energy beneath the hero number.
        GlassPanel.text(g, this.energyText, x + (IMAGE_W - GlassPanel.textWidth(this.energyText, SMALL)) / 2, y + Y_ENERGY, SMALL, c(0xFFA1A1A6));

        int bx0 = x + PAD;
        int bx1 = x + IMAGE_W - PAD;
        g.fill(bx0, y + Y_BAR, bx1, y + Y_BAR + BAR_H, GlassPanel.scaleAlpha(TRACK_FILL, f));
        // At 500 permille over the 180 px track this gives a fill 90 px wide. The fill is skipped
        // while it rounds to nothing.
        int fill = bx0 + (int) Math.round((bx1 - bx0) * (permille / 1000.0));
        if (fill > bx0) {
            g.fill(bx0, y + Y_BAR, fill, y + Y_BAR + BAR_H, GlassPanel.scaleAlpha(FILL, f));
        }
    }

    private void drawRows(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        if (this.icons == null) {
            this.icons = new ItemStack[SmesTier.values().length];
        }
        // Rows fold into two columns per layoutFor — each tier still reads [icon · name · count].
        double colW = (IMAGE_W - 2 * PAD) / (double) rowCols;
        int hovered = tierAt(mouseX, mouseY);
        int seen = 0;
        for (SmesTier tier : SmesTier.values()) {
            int count = menu.countOf(tier);
            if (count <= 0) {
                continue;
            }
            int index = seen++;
            int col = index % rowCols;
            int line = index / rowCols;
            int rx = this.leftPos + PAD + (int) Math.round(col * colW);
            int ry = this.topPos + Y_ROWS + line * ROW_H;
            // Both the hover rect and the count are placed from this width, so the count sits at
            // the right edge of its column.
            int rw = (int) Math.round(colW) - 2; // minus a small gutter between the two columns
            // A faint glass highlight behind the row under the cursor — the row is a click target.
            if (tier.ordinal() == hovered) {
                Squircle.fill(g, rx - 2, ry, rx + rw, ry + ROW_H, 3, c(ROW_HOVER));
            }
            // The battery item icon at small model scale (0.75).
            ItemStack icon = this.icons[tier.ordinal()];
            if (icon == null) {
                icon = new ItemStack(OukaItems.smesBattery(tier));
                this.icons[tier.ordinal()] = icon;
            }
            g.pose().pushMatrix();
            g.pose().translate(rx + 1.0f, ry + 0.0f);
            g.pose().scale(0.75f);
            g.item(icon, 0, 0);
            g.pose().popMatrix();
            // The tier name, trimmed to leave room for the count at the row's right end.
            String name = GlassPanel.fitted(this.tierNames[tier.ordinal()], SMALL, rw - ICON - 22);
            GlassPanel.text(g, name, rx + ICON + 4, ry + 2, SMALL, c(0xFFF5F5F7));
            String n = Integer.toString(count);
            int nw = GlassPanel.textWidth(n, COUNT);
            GlassPanel.text(g, n, rx + rw - nw - 2, ry + 2, COUNT, c(0xFFF5F5F7));
        }
    }

    private void drawInventory(GuiGraphicsExtractor g) {
        // The item wells first, then the items over them. The hovered well gets a highlight.
        for (int i = 0; i < menu.slots.size(); i++) {
            Slot slot = menu.slots.get(i);
            int x = this.leftPos + slotX(slot.getContainerSlot());
            int y = this.topPos + slotY(slot.getContainerSlot());
            well(g, x, y, x + CELL, y + CELL);
            if (slot == this.hoveredSlot) {
                // Inset by 1 on each side, so the highlight sits inside the well's rim and leaves
                // the hairline visible.
                Squircle.fill(g, x + 1, y + 1, x + CELL - 1, y + CELL - 1, 4, c(WELL_HOVER));
            }
        }
        // This is a second pass, so that no well drawn later covers an item that was drawn
        // earlier.
        for (int i = 0; i < menu.slots.size(); i++) {
            Slot slot = menu.slots.get(i);
            ItemStack stack = slot.getItem();
            if (!stack.isEmpty()) {
                int x = this.leftPos + slotX(slot.getContainerSlot()) + 1;
                int y = this.topPos + slotY(slot.getContainerSlot()) + 1;
                g.item(stack, x, y);
                g.itemDecorations(this.font, stack, x, y);
            }
        }
    }

    // The translucent item well — a faint scrim (not an opaque slab) plus a super-squircle hairline.
    private void well(GuiGraphicsExtractor g, int x0, int y0, int x1, int y1) {
        Squircle.fill(g, x0, y0, x1, y1, 4, c(WELL));
        Squircle.rim(g, x0, y0, x1, y1, 4, c(WELL_EDGE), c(WELL_EDGE));
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Clicks are resolved against this screen's own layout; every click is consumed.
        Minecraft mc = Minecraft.getInstance();
        MultiPlayerGameMode gameMode = mc.gameMode;
        Player player = mc.player;
        if (gameMode == null || player == null) {
            // Without a game mode or player, the click is swallowed with no effect.
            return true;
        }
        double mx     = event.x();
        double my     = event.y();
        Slot   slot   = slotAt(mx, my);
        if (slot != null) {
            ContainerInput type = event.hasShiftDown() ? ContainerInput.QUICK_MOVE : ContainerInput.PICKUP;
            // slot.index is the menu index, while slotAt places the slot by its container slot.
            // The two are different numbering schemes.
            slotClicked(slot, slot.index, event.button(), type);
            return true;
        }

        // Outside the panel a carried stack is dropped (-999 = clicked outside the window).
        // A battery carried anywhere in the panel is sent to the server as button 32; otherwise a
        // left click on a tier row sends the tier ordinal, plus 16 when shift is held.
        ItemStack carried = this.menu.getCarried();
        if (!inPanel(mx, my)) {
            // A click outside the panel with an empty cursor does nothing.
            if (!carried.isEmpty()) {
                this.slotClicked(null, -999, event.button(), ContainerInput.PICKUP);
            }
            return true;
        }
        // While a battery is carried, this branch takes priority over the tier rows, so clicking a
        // row places the battery rather than withdrawing one.
        if (!carried.isEmpty() && carried.getItem() instanceof SmesBatteryItem) {
            gameMode.handleInventoryButtonClick(this.menu.containerId, 32);
            return true;
        }

        int tier = tierAt(mx, my);
        // Only a left click on a row sends anything. Ids 0..15 are a plain tier and 16..31 a tier
        // with shift held, which leaves 32 free for the battery drop.
        if (tier >= 0 && event.button() == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            int id = (event.hasShiftDown() ? 16 : 0) + tier;
            gameMode.handleInventoryButtonClick(this.menu.containerId, id);
        }
        return true;
    }
}
