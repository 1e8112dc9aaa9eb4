/*
 * Draws the fusion reactor's container screen. Every live reading comes from the menu's synced
 * data slots: 0 phase, 1 output, 2 capacitor, 3 core fuel tenths, 4 burn-up, 5 hold ticks, 6
 * missing flags, 7 needed flags. The nested Layout works out the right-column rows and the screen
 * height from the font before super() receives that height. extractBackground paints the panel,
 * slot wells and three permille bars, and extractLabels paints text at the same Layout rows, so
 * each label, bar and value stays aligned. Text built from changing data is cached and rebuilt
 * only when its source value changes.
 */
package com.ralvivio.v1.client.screen;

import com.ralvivio.v1.client.screen.glass.GlassPanel;
import com.ralvivio.v1.client.screen.glass.GlassTheme;
import com.ralvivio.v1.industry.energy.EnergyFormat;
import com.ralvivio.v1.industry.heavy.Utility;
import com.ralvivio.v1.industry.heavy.power.SunPhase;
import com.ralvivio.v1.industry.heavy.tier3b6.SunMenu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

import org.jspecify.annotations.Nullable;

/**
 * 核聚变堆界面。相位、出力、电容和燃料全从 {@link
 * com.ralvivio.v1.industry.heavy.tier3b6.SunMenu} 的同步数据读出。
 * 物品格在左,状态列在右。
 */
public class SunScreen extends AbstractContainerScreen<SunMenu> {

    /** 总宽。 */
    public static final int WIDTH = 292;
    /** 右栏(状态列)的左缘。 */
    public static final int COLUMN_X = 184;
    /**
     * The right column's right edge is 184 + 100 = 284, which leaves an 8px margin inside the 292
     * total width.
     */
    public static final int COLUMN_WIDTH = 100;
    /**
     * 184 − 8 = 176, the span left of the status column.
     */
    public static final int LEFT_WIDTH = COLUMN_X - 8;

    /** 高度下限。实际高度由 {@link Layout#height} 算出。 */
    public static final int MIN_HEIGHT = 172;
    /**
     * 292 − 16 = 276, an 8px inset on each side. A wider title is ellipsized, and extractTooltip
     * then shows it in full on hover.
     */
    static final int TITLE_WIDTH = WIDTH - 16;

    // ── 左栏 ───────────────────────────────────────────────────────────
    /** 标题下横线的 y。 */
    private static final int TITLE_RULE_Y = 17;
    static final int FUEL_HEADING_Y = 28;
    static final int FUEL_TAG_Y = 46;
    static final int CORE_FUEL_Y = 62;
    static final int LEFT_TEXT_WIDTH = 124;

    // ── 右栏(状态列)──────────────────────────────────────────────────
    static final int STATE_HEADER_Y = 24;
    /** 状态文字相对圆点的缩进。 */
    static final int STATE_INDENT = 9;
    /**
     * Vertical space that Layout gives each bar row. The bar itself is BAR_HEIGHT tall and is
     * drawn 1px below the row top.
     */
    static final int BAR_ROW = 9;
    static final int BAR_HEIGHT = 6;
    static final int VALUE_WIDTH = 40;
    /** 条与数值之间的间隙。 */
    static final int BAR_GAP = 4;
    /**
     * 100 − 40 − 4 = 56px, so the bar and the right-aligned value share one row without
     * overlapping.
     */
    static final int BAR_WIDTH = COLUMN_WIDTH - VALUE_WIDTH - BAR_GAP;
    /** 需求列表的行数。 */
    static final int NEED_ROWS = 2;
    /** 需求列表每行的高度。 */
    static final int NEED_ROW_HEIGHT = 11;
    // ──────────────────────────────────────────────────────────────────

    private static final Component FUEL = Component.translatable("ouka.heavy.power.sun.screen.fuel");
    private static final Component SLOT_DEUTERIUM =
            Component.translatable("ouka.heavy.power.sun.screen.slot_deuterium");
    private static final Component SLOT_HELIUM = Component.translatable("ouka.heavy.power.sun.screen.slot_helium");
    private static final Component OUTPUT = Component.translatable("ouka.heavy.power.sun.screen.output");
    private static final Component CAPACITOR = Component.translatable("ouka.heavy.power.sun.screen.capacitor");
    private static final Component BURN_UP = Component.translatable("ouka.heavy.power.sun.screen.burn_up");
    private static final Component VACUUM = Component.translatable("ouka.heavy.power.sun.screen.vacuum");
    private static final Component COOLANT = Component.translatable("ouka.heavy.power.sun.screen.coolant");
    private static final Component STATE = Component.translatable("ouka.heavy.screen.state");
    private static final Component NEEDS = Component.translatable("ouka.heavy.screen.needs");
    private static final Component NOTHING = Component.translatable("ouka.heavy.screen.nothing");
    private static final Component READY = Component.translatable("ouka.heavy.screen.ready");
    private static final Component LACKING = Component.translatable("ouka.heavy.screen.lacking");
    /**
     * Both slot names joined into a single line under the fuel heading, built once when the class
     * loads.
     */
    private static final Component TAGS = Component.empty()
            .append(SLOT_DEUTERIUM)
            .append(" · ")
            .append(SLOT_HELIUM);

    /**
     * Sets the order of the needs rows; its two entries match NEED_ROWS.
     */
    private static final Utility[] SHOWN_UTILITIES = {Utility.VACUUM, Utility.COOLANT};

    /**
     * Fixed for the screen's lifetime, because the height derived from it was already passed to
     * super().
     */
    private final Layout layout;

    // 玻璃面板只在 init() 里重建,不必每帧新建。
    private GlassPanel panel = new GlassPanel(0, 0, 0, 0);

    // ── 文本缓存:只在依赖的值变了才重建,其余帧复用同一引用 ──────────
    private @Nullable Component phaseText;
    /**
     * The phase that phaseText was built from; phaseText() compares against it by identity.
     */
    private @Nullable SunPhase phaseOf;
    private @Nullable Component coreText; // 堆芯燃料文本,随 coreTenthsOf 变才重建

    private int coreTenthsOf = -1;       // coreText 的依赖;-1 表示尚未缓存
    private String outputText = "";
    /**
     * shownOutputPermille is clamped to 0..1000, so this -1 never matches and the first
     * outputText() call always formats. The empty string is never displayed.
     */
    private int outputPermilleOf = -1;

    public SunScreen(SunMenu menu, Inventory inventory, Component title) {
        // The layout is computed from the client font here so that the height is known before the
        // superclass constructor runs.
        this(menu, inventory, title, Layout.of(Minecraft.getInstance().font));
    }

    private SunScreen(SunMenu menu, Inventory inventory, Component title, Layout layout) {
        // 高度由 Layout 预先算出,传给 super()。
        super(menu, inventory, title, WIDTH, layout.height());
        this.layout = layout;
    }

    /** 右栏各行的 y 与界面总高,按字体折行算出。 */
    record Layout(int stateLines, int stateY, int outputY, int outputBarY, int capacitorY, int capacitorBarY,
            int burnY, int burnBarY, int holdY, int needsY, int rowsY, int height) {

        /**
         * Each block below is label lines × 9 + 2, then BAR_ROW + 5. With every label on one line:
         * stateY 35, outputY 51, outputBarY 62, capacitorY 76, capacitorBarY 87, burnY 101,
         * burnBarY 112, holdY 126, needsY 140, rowsY 151.
         */
        static Layout of(Font font) {
            int line = 9;
            List<Component> phases = new ArrayList<>();
            for (SunPhase phase : SunPhase.values()) {
                phases.add(Component.translatable(phase.key()));
            }
            // Counted over the names of all phases, not only the current one, so the rows below do
            // not depend on which phase is showing.
            int stateLines = ScreenText.lineCount(font, COLUMN_WIDTH - STATE_INDENT, phases);
            int stateY = STATE_HEADER_Y + 11;

            // 条在 label 折行之下,数值与条同行。每组净高 = 折行 + 2px + 条行 + 5px 间隔。
            int outputY = stateY + stateLines * line + 7;
            int outputBarY = outputY + ScreenText.lineCount(font, COLUMN_WIDTH, OUTPUT) * line + 2;
            int capacitorY = outputBarY + BAR_ROW + 5;
            int capacitorBarY = capacitorY + ScreenText.lineCount(font, COLUMN_WIDTH, CAPACITOR) * line + 2;
            int burnY = capacitorBarY + BAR_ROW + 5;
            int burnBarY = burnY + ScreenText.lineCount(font, COLUMN_WIDTH, BURN_UP) * line + 2;
            int holdY = burnBarY + BAR_ROW + 5;
            // 持有文本的位置总按最长秒数留出,相位变化时下面的需求行不会跳。
            int needsY = holdY + ScreenText.lineCount(font, COLUMN_WIDTH, holdText(99)) * line + 5;
            int rowsY = needsY + NEED_ROW_HEIGHT;

            // Below rowsY it reserves two need rows of line + 2 = 11 plus a 6px margin. With the
            // one-line example that is 151 + 22 + 6 = 179, above MIN_HEIGHT.
            return new Layout(stateLines, stateY, outputY, outputBarY, capacitorY, capacitorBarY, burnY, burnBarY,
                    holdY, needsY, rowsY,
                    Math.max(MIN_HEIGHT, rowsY + 2 * (line + 2) + 6));
        }
    }

    // ── 同步数据的读取点 ──
    private int shown(int index) {
        // Every synced read goes through this method; the index is one of the menu's data slots.
        return menu.data(index);
    }

    private SunPhase shownPhase() {
        return SunPhase.byId(shown(0));
    }

    private int shownOutputPermille() {
        // Clamped so that neither the bar fill nor the shown value can go below empty or above
        // full.
        return Math.clamp(shown(1), 0, 1000);
    }

    private int shownCapacitorPermille() {
        return Math.clamp(shown(2), 0, 1000);
    }

    private int shownBurnPermille() {
        return Math.clamp(shown(4), 0, 1000);
    }

    private int shownCoreTenths() {
        // A negative synced count is shown as zero.
        return Math.max(0, shown(3));
    }

    private int shownHoldTicks() {
        return Math.max(0, shown(5));
    }

    private int shownMissing() {
        // & 0xf keeps only the low four bits as utility flags; any higher bits in the synced value
        // are ignored.
        return shown(6) & 0xf;
    }

    private int shownNeeds() {
        return shown(7) & 0xf;
    }

    /** 持有倒计时文本;Layout 也用它估算占位行数。 */
    private static Component holdText(int seconds) {
        return Component.translatable("ouka.heavy.power.sun.screen.hold", seconds);
    }

    // ── 缓存 getter:依赖不变时返回同一引用 ──
    private Component phaseText() {
        // A new Component is built only when the phase changes. Otherwise the same reference is
        // returned every frame.
        SunPhase phase = shownPhase();
        Component text = phaseText;
        if (text == null || phase != phaseOf) {
            text = Component.translatable(phase.key());
            phaseText = text;
            phaseOf = phase;
        }
        return text;
    }

    private Component coreText() {
        int tenths = shownCoreTenths();
        Component text = coreText;
        // The null check covers the first call. After that, a change in the tenths count triggers
        // a rebuild; for example, 37 renders as "3.7".
        if (text == null || tenths != coreTenthsOf) {
            // 显示到十分位。
            text = Component.translatable("ouka.heavy.power.sun.screen.core_fuel", SunScreenText.coreCells(tenths));
            coreText = text;
            coreTenthsOf = tenths;
        }
        return text;
    }

    private String outputText() {
        int permille = shownOutputPermille();
        if (permille != outputPermilleOf) {
            // The permille is scaled to J/t (500 → 125,000,000) and then formatted as power.
            outputText = EnergyFormat.watts(SunScreenText.outputJoulesPerTick(permille));
            outputPermilleOf = permille;
        }
        return outputText;
    }

    @Override
    protected void init() {
        super.init();
        // Built here because super.init() is what sets leftPos and topPos.
        panel = new GlassPanel(leftPos, topPos, imageWidth, imageHeight);
    }

    @Override
    public boolean isPauseScreen() {
        return false; // 游戏不暂停
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // 半透明 + 模糊，底下可见游戏画面（游戏继续运行）。
        extractBlurredBackground(graphics);
        // Drawn after the blur and before the rules, wells and bars, so those sit on top of the
        // glass.
        panel.extract(graphics);
        int x = leftPos;
        int y = topPos;

        // hairlines —— 标题线、分栏线各 1px。
        GlassTheme.hairline(graphics, x + 8, x + imageWidth - 8, y + TITLE_RULE_Y);
        // A 1px vertical divider 5px left of the status column, running from 5px below the title
        // rule to 8px above the bottom.
        graphics.fill(x + COLUMN_X - 5, y + TITLE_RULE_Y + 5, x + COLUMN_X - 4, y + imageHeight - 8, 654311423);
        // 每个槽位底下画一口井。
        for (Slot slot : menu.slots) {
            // An 18×18 well frames each 16px slot with a 1px border.
            GlassTheme.well(graphics, x + slot.x - 1, y + slot.y - 1, x + slot.x + 17, y + slot.y + 17);
        }
        // 三条读数条:出力、电容、燃耗。
        bar(graphics, y + layout.outputBarY(), shownOutputPermille(), -8519760);
        bar(graphics, y + layout.capacitorBarY(), shownCapacitorPermille(), -419463256);
        bar(graphics, y + layout.burnBarY(), shownBurnPermille(), -14249);
    }

    private void bar(GuiGraphicsExtractor graphics, int rowY, int permille, int colour) {
        int x = leftPos + COLUMN_X;
        int top = rowY + 1;
        GlassTheme.well(graphics, x, top, x + BAR_WIDTH, top + BAR_HEIGHT);
        // The fill is measured against the inner width, 56 − 2 = 54px. At zero nothing is drawn,
        // leaving only the empty well.
        int filled = HeavyBars.fill(permille, BAR_WIDTH - 2);
        if (filled > 0) {
            // The fill is inset 1px inside the well, which makes it BAR_HEIGHT − 2 = 4px tall.
            graphics.fill(x + 1, top + 1, x + 1 + filled, top + BAR_HEIGHT - 1, colour);
        }
    }

    private static void dot(GuiGraphicsExtractor graphics, int x, int y, int colour) {
        // 5×5 的圆角小点。
        graphics.fill(x + 1, y + 1, x + 4, y + 6, colour);
        graphics.fill(x, y + 2, x + 5, y + 5, colour);
    }

    private void value(GuiGraphicsExtractor graphics, String text, int rowY) {
        // Right-aligned to the column's right edge.
        graphics.text(font, text, COLUMN_X + COLUMN_WIDTH - font.width(text), rowY, -657929);
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // The hover area in extractTooltip (8, 6, TITLE_WIDTH × 9) matches this position.
        graphics.text(font, ScreenText.ellipsize(font, title, TITLE_WIDTH), 8, 6, -657929);

        graphics.text(font, FUEL, 8, FUEL_HEADING_Y, -6184534);
        ScreenText.draw(
                graphics,
                font,
                TAGS,
                44,
                FUEL_TAG_Y,
                LEFT_TEXT_WIDTH,
                -6184534);

        ScreenText.draw(graphics, font, coreText(), 44, CORE_FUEL_Y, LEFT_TEXT_WIDTH, -657929);

        graphics.text(font, playerInventoryTitle, 8, 79, -6184534);

        SunPhase phase = shownPhase();
        // 右栏 —— label/value 跟着其下的条走。
        graphics.text(font, STATE, COLUMN_X, STATE_HEADER_Y, -6184534);
        // 相位色随 heavyState() 走。
        dot(graphics, COLUMN_X, layout.stateY() + 1, HeavyScreen.stateColour(phase.heavyState()));
        // COLUMN_X + 9 is the STATE_INDENT offset. 124 − 33 = 91 equals COLUMN_WIDTH −
        // STATE_INDENT, the same width Layout used to count the phase lines.
        ScreenText.draw(
                graphics,
                font,
                phaseText(),
                COLUMN_X + 9,
                layout.stateY(),
                LEFT_TEXT_WIDTH - 33,
                -657929);

        ScreenText.draw(
                graphics, font, OUTPUT, COLUMN_X, layout.outputY(), COLUMN_WIDTH, -6184534);
        // The value sits on the bar's row, right-aligned beside the 56px bar.
        value(graphics, outputText(), layout.outputBarY() + 1);

        ScreenText.draw(
                graphics,
                font,
                CAPACITOR,
                COLUMN_X,
                layout.capacitorY(),
                COLUMN_WIDTH,
                -6184534);
        // Integer division truncates, so 999 permille shows as 99.
        value(graphics, PlantConsoleText.percent(shownCapacitorPermille() / 10), layout.capacitorBarY() + 1);

        ScreenText.draw(
                graphics, font, BURN_UP, COLUMN_X, layout.burnY(), COLUMN_WIDTH, -6184534);
        value(graphics, PlantConsoleText.percent(shownBurnPermille() / 10), layout.burnBarY() + 1);

        // 持有倒计时只在缺真空或缺冷却时显示。
        if (SunScreenText.showsHold(phase)) {
            // holdSeconds rounds up, so 21 ticks shows as 2 s. Layout already reserved the lines
            // needed for 99 s at holdY.
            ScreenText.draw(
                    graphics,
                    font,
                    holdText(SunScreenText.holdSeconds(shownHoldTicks())),
                    COLUMN_X,
                    layout.holdY(),
                    COLUMN_WIDTH,
                    -14249);
        }

        graphics.text(font, NEEDS, COLUMN_X, layout.needsY(), -6184534);
        extractNeeds(graphics);
    }

    private void extractNeeds(GuiGraphicsExtractor graphics) {
        int missing = shownMissing();
        // Needs and missing flags are merged, so a missing utility gets a row even when it is not
        // flagged as needed.
        int shown = shownNeeds() | missing;
        int y = layout.rowsY();

        // When neither the vacuum bit nor the coolant bit is set, a single NOTHING line takes the
        // first row's place.
        if ((shown & (Utility.VACUUM.bit() | Utility.COOLANT.bit())) == 0) {
            graphics.text(font, NOTHING, COLUMN_X + 9, y, -6184534);
            return;
        }

        // 每项一行:缺的标红,满足的标绿。
        for (Utility utility : SHOWN_UTILITIES) {
            if ((shown & utility.bit()) != 0) {
                boolean lacking = (missing & utility.bit()) != 0;
                int colour = lacking ? -38022 : -8519760;
                Component name = utility == Utility.VACUUM ? VACUUM : COOLANT;
                Component word = lacking ? LACKING : READY;
                dot(graphics, COLUMN_X, y + 1, colour);
                graphics.text(font, name, COLUMN_X + 9, y, -657929);
                // The status word is drawn only if dot indent + name + a 6px gap + word fits in
                // 100px. Otherwise the name stands alone, with its state given by the dot colour.
                if (9 + font.width(name) + 6 + font.width(word) <= COLUMN_WIDTH) {
                    graphics.text(font, word, COLUMN_X + COLUMN_WIDTH - font.width(word), y, colour);
                }
                // y advances only for rows actually drawn, so rows pack upward with no gaps, at
                // most NEED_ROWS of them.
                y += NEED_ROW_HEIGHT;
            }
        }
    }

    @Override
    protected void extractTooltip(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // tooltips only when the cursor is empty.
        super.extractTooltip(graphics, mouseX, mouseY);
        if (!menu.getCarried().isEmpty()) {
            return; // dragging a stack: no extra tooltips
        }
        // cut title: hover-read the full line
        if (ScreenText.isCut(font, title, TITLE_WIDTH) && isHovering(8, 6, TITLE_WIDTH, 9, mouseX, mouseY)) {
            graphics.setTooltipForNextFrame(font, title, mouseX, mouseY);
            return;
        }
        // 空的氘、氦槽:提示槽名;有物品时交给原版提示。
        for (int i = 0; i < 2 && i < menu.slots.size(); i++) {
            Slot slot = menu.slots.get(i);
            if (!slot.hasItem() && isHovering(slot.x, slot.y, 16, 16, mouseX, mouseY)) {
                graphics.setTooltipForNextFrame(font, i == 0 ? SLOT_DEUTERIUM : SLOT_HELIUM, mouseX, mouseY);
                return;
            }
        }
    }
}
