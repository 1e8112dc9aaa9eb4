package com.ralvivio.v1.client.screen;

import com.ralvivio.v1.client.screen.glass.GlassOptionList;
import com.ralvivio.v1.client.screen.glass.GlassPanel;
import com.ralvivio.v1.client.screen.glass.GlassTheme;
import com.ralvivio.v1.common.net.SynthesizerConfigPayload;
import com.ralvivio.v1.common.registry.OukaItems;
import com.ralvivio.v1.industry.machine.Overclock;
import com.ralvivio.v1.industry.synthesizer.CobblestoneSynthesizerBlockEntity;
import com.ralvivio.v1.industry.synthesizer.SynthesizerConfig;
import com.ralvivio.v1.industry.synthesizer.SynthesizerMenu;
import com.ralvivio.v1.industry.synthesizer.SynthesizerMode;
import com.ralvivio.v1.industry.synthesizer.SynthesizerState;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jspecify.annotations.Nullable;

/**
 * The cobblestone synthesizer's GUI.
 *
 * <p>A glass panel with the title rule across the top and a divider down the
 * middle; on the left the two fluid tanks (lava, water), the progress arrow and
 * the product it makes; on the right the state, the energy bar and the build
 * picker. The tanks and the progress arrow describe themselves on hover.
 */
public class SynthesizerScreen extends AbstractContainerScreen<SynthesizerMenu> {

    /** Ticks after changing a build before the menu's own value is trusted again. */
    static final int ADOPT_AFTER = 10;

    /** Width of the left column; the right column starts a gutter further right. */
    public static final int LEFT_WIDTH = 176;
    public static final int COLUMN_X = LEFT_WIDTH + 8;
    public static final int COLUMN_WIDTH = 100;

    public static final int WIDTH = LEFT_WIDTH + COLUMN_WIDTH + 16;

    /** The panel is never shorter than this. */
    public static final int MIN_HEIGHT = 172;
    static final int TITLE_WIDTH = WIDTH - 16;

    /** The two fluid tanks. */
    static final int LAVA_X = 12;
    static final int WATER_X = 46;
    static final int TANK_TOP = 20;
    static final int TANK_BOTTOM = 58;
    static final int TANK_WIDTH = 14;
    /** Where each tank's name sits, just under it. */
    static final int TANK_LABEL_Y = 62;

    /** The least gap between the two tank names when they would otherwise overlap. */
    static final int TANK_LABEL_GAP = 8;
    /** The progress arrow between the tanks and the product. */
    static final int ARROW_X = 66;
    static final int ARROW_WIDTH = 26;
    static final int ARROW_Y = 50;
    /** The product icon, above the arrow. */
    static final int PRODUCT_X = 71;
    static final int PRODUCT_Y = 28;

    /** Top of the state line in the right column. */
    static final int STATE_Y = 24;
    /** How far the state text sits right of its dot. */
    static final int STATE_INDENT = 9;

    /** The least height of a build picker row. */
    static final int MODE_ROW = 18;

    /** Just under the drawn title, where the rule and the divider meet. */
    private static final int TITLE_RULE_Y = 17;

    /** Lava's surface and body colours. */
    static final int LAVA_HOT = 0xFFFF_B347;
    static final int LAVA = 0xFFF0_582A;

    /** Water's surface and body colours. */
    static final int WATER_HI = 0xFF8F_D3FF;

    static final int WATER = 0xFF3A_7FD0;

    private static final Component LAVA_NAME = Component.translatable("ouka.cobblestone_synthesizer.screen.lava");
    private static final Component WATER_NAME = Component.translatable("ouka.cobblestone_synthesizer.screen.water");
    private static final Component NEVER_USED = Component.translatable("ouka.cobblestone_synthesizer.screen.never_used");
    private static final Component FILL_HINT = Component.translatable("ouka.cobblestone_synthesizer.screen.fill_hint");
    private static final Component ENERGY = Component.translatable("ouka.cobblestone_synthesizer.screen.energy");
    private static final Component MAKES = Component.translatable("ouka.cobblestone_synthesizer.screen.makes");
    private static final Component OUTPUT = Component.translatable("ouka.cobblestone_synthesizer.screen.output");

    /**
     * The vertical layout of the right column. The state name may wrap, and
     * everything under it moves down with it; the panel grows to hold the
     * build picker, but never below {@link #MIN_HEIGHT}.
     */
    record Layout(int stateLines, int energyY, int energyBarY, int makesY,
                  int modesY, int modeRow, int height) {
        static Layout of(Font font) {
            List<Component> states = new ArrayList<>();
            for (SynthesizerState state : SynthesizerState.values()) states.add(Component.translatable(state.key()));
            int stateLines = ScreenText.lineCount(font, COLUMN_WIDTH - STATE_INDENT, states);

            // Every picker row is as high as the tallest wrapped description
            // needs at any overclock mark.
            int modeRow = MODE_ROW;
            // Rows are measured at every overclock mark, not just the current one, so the row
            // height and panel height stay fixed when the overclock changes.
            for (int quarters : Overclock.MARKS) {
                modeRow = Math.max(modeRow,
                        GlassOptionList.rowHeight(font, COLUMN_WIDTH, modeLabels(), modeIcons(), modeNotes(quarters), MODE_ROW));
            }

            // Three font lines of state text push the energy label to STATE_Y + 3 * lineHeight +
            // 7; the gaps below it are fixed: the bar is 11 under the label, "makes" 15 under the
            // bar, the picker 11 under that.
            int energyY = STATE_Y + stateLines * font.lineHeight + 7;
            int energyBarY = energyY + 11;
            int makesY = energyBarY + 15;
            int modesY = makesY + 11;
            // Picker rows plus a 6 pixel margin; if that is shorter than MIN_HEIGHT, MIN_HEIGHT
            // wins, so the panel never shrinks below it.
            int height = Math.max(MIN_HEIGHT, modesY + SynthesizerMode.values().length * modeRow + 6);
            return new Layout(stateLines, energyY, energyBarY, makesY, modesY, modeRow, height);
        }
    }
    /**
     * The outer edges of the panel.
     *
     * @return {@code x, y, width, height}
     */
    public int[] panelBounds() {
        return new int[] {this.panel.x(), this.panel.y(), this.panel.width(), this.panel.height()};
    }

    /** The centre of a build's row in the picker, in pixels on screen. Empty
        before {@link #init}. */
    public double[] modeCentre(SynthesizerMode mode) {
        // Callers get an empty array rather than null when the picker does not exist yet, so they
        // must check the length.
        return this.modes == null ? new double[0] : this.modes.rowCentre(mode.ordinal());
    }

    /** The item each build makes, shown as its icon. */
    static ItemStack productIcon(SynthesizerMode mode) {
        return switch (mode) {
            case COBBLE -> new ItemStack(Items.COBBLESTONE);
            case GRAVEL -> new ItemStack(Items.GRAVEL);
            case SAND -> new ItemStack(Items.SAND);
            case ORE_SAND -> new ItemStack(OukaItems.IRON_DUST);
            case CLAY -> new ItemStack(Items.CLAY);
        };
    }

    /** Seconds a given build spends on one item at an overclock; the seconds a
        description shows. */
    static double secondsPerItem(SynthesizerMode mode, int quarters) {
        // Quarters are clamped to 4..200 so a zero or negative value can never divide; at 4
        // quarters (no overclock) a build with a period of 40 ticks gives 40 * 4 / 4 / 20 = 2.0
        // seconds, and at 8 quarters it gives 1.0.
        int q = Math.clamp(quarters, 4, 200);
        return mode.period() * 4.0 / q / 20.0;
    }

    private static List<Component> modeLabels() {
        List<Component> labels = new ArrayList<>();
        for (SynthesizerMode mode : SynthesizerMode.values()) labels.add(Component.translatable(mode.key()));
        return labels;
    }

    private static List<ItemStack> modeIcons() {
        List<ItemStack> icons = new ArrayList<>();
        for (SynthesizerMode mode : SynthesizerMode.values()) icons.add(productIcon(mode));
        return icons;
    }

    private static List<Component> modeNotes(int quarters) {
        List<Component> notes = new ArrayList<>();
        for (SynthesizerMode mode : SynthesizerMode.values()) {
            notes.add(Component.translatable("ouka.cobblestone_synthesizer.screen.seconds",
                    String.format(Locale.ROOT, "%.1f", secondsPerItem(mode, quarters))));
        }
        return notes;
    }

    private final Layout layout;
    private GlassPanel panel = new GlassPanel(0, 0, 0, 0);

    /** The build picker; rebuilt when the overclock changes. */
    private @Nullable GlassOptionList modes;

    /** What the rows were built for, compared with the menu every tick: when the
        overclock changes, every build's seconds change with it. */
    private int shownQuarters = -1;

    /** Ticks since a build was clicked, or "never" – adopting the menu's build
        waits on this. */
    private int sinceChange = Integer.MAX_VALUE;

    public SynthesizerScreen(SynthesizerMenu menu, Inventory inventory, Component title) {
        this(menu, inventory, title, Layout.of(Minecraft.getInstance().font));
    }

    private SynthesizerScreen(SynthesizerMenu menu, Inventory inventory, Component title, Layout layout) {
        super(menu, inventory, title, WIDTH, layout.height());
        this.layout = layout;
    }

    private @Nullable CobblestoneSynthesizerBlockEntity synthesizer() {
        return this.minecraft.level != null
                && this.minecraft.level.getBlockEntity(this.menu.pos()) instanceof CobblestoneSynthesizerBlockEntity synthesizer
                ? synthesizer : null;
    }

    /** The build on screen: the block entity's while the menu reports no
        period, otherwise the menu's. */
    private SynthesizerMode mode() {
        CobblestoneSynthesizerBlockEntity synthesizer = synthesizer();
        // A zero period from the menu is read as "not synced yet", so the block entity's own build
        // is shown until the menu reports one.
        if (synthesizer == null || this.menu.period() != 0) return this.menu.mode();
        return synthesizer.mode();
    }

    @Override
    protected void init() {
        super.init();
        this.panel = new GlassPanel(this.leftPos, this.topPos, this.imageWidth, this.imageHeight);
        // The same floor of 4 is applied in containerTick, so a menu value below 4 never looks
        // like a change and never forces a rebuild.
        this.shownQuarters = Math.max(4, this.menu.overclockQuarters());
        buildModes();
    }

    /** The picker for the current rate; called again when the rate changes,
        because every build's seconds change with it. */
    private void buildModes() {
        // The old list is removed before a new one is added so that only one picker is ever
        // registered as a widget.
        if (this.modes != null) removeWidget(this.modes);
        this.modes = addRenderableWidget(new GlassOptionList(this.leftPos + COLUMN_X, this.topPos + this.layout.modesY(),
                COLUMN_WIDTH, this.layout.modeRow(), MAKES, modeLabels(), modeIcons(), modeNotes(this.shownQuarters),
                mode().ordinal(), index -> send(SynthesizerConfig.Op.MODE, index)));
    }

    /** Sends a change to the server, which confirms it on its next sync. */
    private void send(SynthesizerConfig.Op op, int value) {
        ClientPlayNetworking.send(new SynthesizerConfigPayload(this.menu.pos(), op.ordinal(), value));
        // Restarting the counter keeps containerTick from overwriting the clicked row with the
        // menu's old build before the server confirms.
        this.sinceChange = 0;
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        int quarters = Math.max(4, this.menu.overclockQuarters());
        if (quarters != this.shownQuarters) {
            this.shownQuarters = quarters;
            buildModes();
        }
        // MAX_VALUE means no build was ever clicked; it is held there so the counter cannot
        // overflow.
        this.sinceChange = this.sinceChange == Integer.MAX_VALUE ? Integer.MAX_VALUE : this.sinceChange + 1;
        // Once ADOPT_AFTER ticks have passed since a click, the picker follows the menu quietly,
        // which also picks up changes made by anyone else.
        if (this.sinceChange >= ADOPT_AFTER && this.modes != null) this.modes.setSelectedQuietly(mode().ordinal());
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        extractBlurredBackground(graphics);
        this.panel.extract(graphics);

        int x = this.leftPos;
        int y = this.topPos;

        // The title rule, the column divider, and a well under every slot.
        GlassTheme.hairline(graphics, x + 8, x + this.imageWidth - 8, y + TITLE_RULE_Y);
        graphics.fill(x + COLUMN_X - 5, y + TITLE_RULE_Y + 5, x + COLUMN_X - 4, y + this.imageHeight - 8, 0x26FF_FFFF);
        for (Slot slot : this.menu.slots) {
            GlassTheme.well(graphics, x + slot.x - 1, y + slot.y - 1, x + slot.x + 17, y + slot.y + 17);
        }

        tank(graphics, x + LAVA_X, y, this.menu.lavaMillibuckets(), LAVA, LAVA_HOT);
        tank(graphics, x + WATER_X, y, this.menu.waterMillibuckets(), WATER, WATER_HI);

        // The progress arrow, then the product it makes.
        int ay = y + ARROW_Y;
        GlassTheme.well(graphics, x + ARROW_X, ay, x + ARROW_X + ARROW_WIDTH, ay + 6);
        // The period is floored at 1 so a zero period cannot divide; progress is clamped to the
        // period, so the bar never overruns.
        int period = Math.max(1, this.menu.period());
        // The bar has 24 pixels of inner width; at progress 20 of period 40 that fills round(24 *
        // 20 / 40) = 12 pixels.
        int filled = Math.round((float) ((ARROW_WIDTH - 2) * Math.clamp(this.menu.progress(), 0, period)) / period);
        if (filled > 0) graphics.fill(x + ARROW_X + 1, ay + 1, x + ARROW_X + 1 + filled, ay + 5, 0xE6FF_7FA8);
        int tip = x + ARROW_X + ARROW_WIDTH + 1;
        // The tip is four one-pixel columns, each two pixels shorter than the one before, and the
        // last one is dimmed.
        for (int i = 0; i < 4; i++) {
            graphics.fill(tip + i, ay - 1 + i, tip + i + 1, ay + 7 - i, i == 3 ? 0x26FF_FFFF : 0xFFA1_A1AA);
        }
        graphics.fakeItem(productIcon(mode()), x + PRODUCT_X, y + PRODUCT_Y);

        int bar = y + this.layout.energyBarY();
        GlassTheme.well(graphics, x + COLUMN_X, bar, x + COLUMN_X + COLUMN_WIDTH, bar + 6);
        // Energy is given per mille; at 500 the 98-pixel inner bar fills round(98 * 0.5) = 49
        // pixels.
        int energy = Math.round((COLUMN_WIDTH - 2) * Math.clamp(this.menu.energyPermille(), 0, 1000) / 1000.0F);
        if (energy > 0) graphics.fill(x + COLUMN_X + 1, bar + 1, x + COLUMN_X + 1 + energy, bar + 5, 0xFF7D_FFB0);
    }

    /** A fluid tank: a well filled to its level, with a lighter surface line. */
    static void tank(GuiGraphicsExtractor graphics, int x, int top, int millibuckets, int colour, int surface) {
        int y0 = top + TANK_TOP;
        int y1 = top + TANK_BOTTOM;
        GlassTheme.well(graphics, x, y0, x + TANK_WIDTH, y1);
        // The inner height is 58 - 20 - 2 = 36 pixels, so a tank holding 500 mB fills 18 of them.
        int inner = y1 - y0 - 2;
        int level = Math.round(inner * Math.clamp(millibuckets, 0, 1000) / 1000.0F);
        if (level > 0) {
            graphics.fill(x + 1, y1 - 1 - level, x + TANK_WIDTH - 1, y1 - 1, colour);
            // The surface line is the top pixel row of the fill, drawn over the body colour, so it
            // always sits on the level.
            graphics.fill(x + 1, y1 - 1 - level, x + TANK_WIDTH - 1, y1 - level, surface);
        }
        // Quarter marks, so half a bucket reads as half without guesswork.
        for (int k = 1; k < 4; k++) {
            // For a 36-pixel inner height the marks fall 9, 18 and 27 pixels above the inner
            // bottom.
            int ty = y1 - 1 - Math.round(inner * k / 4.0F);
            graphics.fill(x + TANK_WIDTH - 4, ty, x + TANK_WIDTH - 1, ty + 1, 0x59FF_FFFF);
        }
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        graphics.text(this.font, ScreenText.ellipsize(this.font, this.title, TITLE_WIDTH), 8, 6, 0xFFF5_F5F7);

        // Each name is centred under its own tank.
        int lavaWidth = this.font.width(LAVA_NAME);
        int lavaX = LAVA_X + TANK_WIDTH / 2 - lavaWidth / 2;
        // The water's name is moved right only as far as needed to keep it
        // clear of the lava's.
        int waterX = Math.max(WATER_X + TANK_WIDTH / 2 - this.font.width(WATER_NAME) / 2,
                lavaX + lavaWidth + TANK_LABEL_GAP);
        graphics.text(this.font, LAVA_NAME, lavaX, TANK_LABEL_Y, 0xFFA1_A1AA);
        graphics.text(this.font, WATER_NAME, waterX, TANK_LABEL_Y, 0xFFA1_A1AA);

        // This is the right edge of the nine 16-pixel inventory columns starting at x 7, so the
        // output label ends flush with the grid.
        int gridRight = 7 + 16 * 9 - 1;
        graphics.text(this.font, OUTPUT, gridRight - this.font.width(OUTPUT), 79, 0xFFA1_A1AA);
        graphics.text(this.font, this.playerInventoryTitle, 8, 79, 0xFFA1_A1AA);

        int right = WIDTH - 8;

        SynthesizerState state = this.menu.state();
        // A coloured dot before the state's name.
        int dot = stateColour(state);
        graphics.fill(COLUMN_X + 1, STATE_Y + 1, COLUMN_X + 4, STATE_Y + 6, dot);
        graphics.fill(COLUMN_X, STATE_Y + 2, COLUMN_X + 5, STATE_Y + 5, dot);
        ScreenText.draw(graphics, this.font, Component.translatable(state.key()), COLUMN_X + STATE_INDENT, STATE_Y, COLUMN_WIDTH - STATE_INDENT, 0xFFF5_F5F7);

        // The stored energy as a whole percentage, right-aligned.
        int energyY = this.layout.energyY();
        // Integer division truncates to whole percent, so 999 per mille reads as 99%.
        String percent = (Math.clamp(this.menu.energyPermille(), 0, 1000) / 10) + "%";
        graphics.text(this.font, ENERGY, COLUMN_X, energyY, 0xFFA1_A1AA);
        graphics.text(this.font, percent, right - this.font.width(percent), energyY, 0xFFF5_F5F7);

        graphics.text(this.font, MAKES, COLUMN_X, this.layout.makesY(), 0xFFF5_F5F7);
    }

    @Override
    protected void extractTooltip(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        super.extractTooltip(graphics, mouseX, mouseY);
        // No hover tooltips appear while an item is held on the cursor, so they cannot cover the
        // slot being aimed at.
        if (!this.menu.getCarried().isEmpty()) return;
        int height = TANK_BOTTOM - TANK_TOP;
        // The full title, when it was cut off.
        if (ScreenText.isCut(this.font, this.title, TITLE_WIDTH)
                && isHovering(8, 6, TITLE_WIDTH, this.font.lineHeight, mouseX, mouseY)) {
            graphics.setTooltipForNextFrame(this.font, this.title, mouseX, mouseY);
        } else if (isHovering(LAVA_X, TANK_TOP, TANK_WIDTH, height, mouseX, mouseY)) {
            graphics.setComponentTooltipForNextFrame(this.font, tankLines(LAVA_NAME, this.menu.lavaMillibuckets()), mouseX, mouseY);
        } else if (isHovering(WATER_X, TANK_TOP, TANK_WIDTH, height, mouseX, mouseY)) {
            graphics.setComponentTooltipForNextFrame(this.font, tankLines(WATER_NAME, this.menu.waterMillibuckets()), mouseX, mouseY);
        } else if (isHovering(ARROW_X, PRODUCT_Y, ARROW_WIDTH + 5, 29, mouseX, mouseY)) {
            graphics.setTooltipForNextFrame(this.font,
                    Component.translatable("ouka.cobblestone_synthesizer.screen.progress",
                            this.menu.progress(), Math.max(1, this.menu.period())), mouseX, mouseY);
        }
    }

    private static List<Component> tankLines(Component name, int millibuckets) {
        List<Component> lines = new ArrayList<>();
        lines.add(Component.translatable("ouka.cobblestone_synthesizer.screen.tank", name, Math.clamp(millibuckets, 0, 1000), 1000));
        // Above 1000 mB the value is clamped for display in the first line, but the second line
        // still takes the full-tank branch.
        lines.add(millibuckets >= 1000 ? NEVER_USED
                : millibuckets > 0
                ? Component.translatable("ouka.cobblestone_synthesizer.screen.fill_more", 1000 - millibuckets)
                : FILL_HINT);
        return lines;
    }

    static int stateColour(SynthesizerState state) {
        return switch (state) {
            case WORKING -> 0xFF7D_FFB0;
            case UNPOWERED -> 0xFFFF_6B7A;
            case NO_FLUID, FULL -> 0xFFFF_C857;
        };
    }
}
