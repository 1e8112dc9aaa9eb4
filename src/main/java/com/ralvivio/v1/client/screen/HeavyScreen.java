package com.ralvivio.v1.client.screen;

import com.ralvivio.v1.client.screen.glass.GlassButton;
import com.ralvivio.v1.client.screen.glass.GlassPanel;
import com.ralvivio.v1.client.screen.glass.GlassTheme;
import com.ralvivio.v1.industry.heavy.HeavyMenu;
import com.ralvivio.v1.industry.heavy.HeavyState;
import com.ralvivio.v1.industry.heavy.ProductChoice;
import com.ralvivio.v1.industry.heavy.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/**
 * The screen of the heavy machines: slots and progress arrow in the left column, state, energy,
 * water and needs in a right column of the same panel.
 */
public class HeavyScreen extends AbstractContainerScreen<HeavyMenu> {
    /** The left column: the slots. */
    public static final int LEFT_WIDTH = 176;
    /** Where the second column starts. */
    public static final int COLUMN_X = 184;
    public static final int COLUMN_WIDTH = 100;

    /** Both columns with the gap between them. */
    public static final int WIDTH = LEFT_WIDTH + 16 + COLUMN_WIDTH;

    /** The least height. */
    public static final int MIN_HEIGHT = 172;

    /** How wide the title may be, 8 inside the panel on both sides. */
    static final int TITLE_WIDTH = WIDTH - 16;

    /** Where the rule that separates the name from the two columns stands. */
    private static final int TITLE_RULE_Y = 17;

    /** Left edge of the progress arrow's shaft. */
    static final int ARROW_X = 82;

    static final int ARROW_WIDTH = 10;
    static final int ARROW_Y = 29;

    /** Where the input, output and fuel captions stand. */
    static final int CAPTION_Y = 46;

    /** Under the captions. */
    static final int PROGRESS_TEXT_Y = 60;

    /** Where the state caption stands in the right column. */
    static final int STATE_HEADER_Y = 24;

    /** Indent of the text next to a status dot. */
    static final int STATE_INDENT = 9;

    private static final Component INPUT = Component.translatable("ouka.heavy.screen.input");

    private static final Component OUTPUT = Component.translatable("ouka.heavy.screen.output");
    private static final Component FUEL = Component.translatable("ouka.heavy.screen.fuel");
    private static final Component STATE = Component.translatable("ouka.heavy.screen.state");
    private static final Component ENERGY = Component.translatable("ouka.heavy.screen.energy");
    private static final Component WATER = Component.translatable("ouka.heavy.screen.water");
    private static final Component NEEDS = Component.translatable("ouka.heavy.screen.needs");
    private static final Component NOTHING = Component.translatable("ouka.heavy.screen.nothing");
    private static final Component READY = Component.translatable("ouka.heavy.screen.ready");
    private static final Component LACKING = Component.translatable("ouka.heavy.screen.lacking");

    /** One row per utility the machine may need. */
    static final int NEED_ROWS = Utility.values().length;

    /** Height of one need row. */
    static final int NEED_ROW_HEIGHT = 11;

    /** Height of the product button. */
    static final int PRODUCT_HEIGHT = 14;

    /** Gap above the product button. */
    static final int PRODUCT_GAP = 2;

    /** Positions of the right column's rows and the panel height, fixed when the screen is made. */
    private final Layout layout;

    private GlassPanel panel = new GlassPanel(0, 0, 0, 0);

    @Nullable
    private Component stateText;

    @Nullable
    private HeavyState stateOf;

    private int missingOf = -1;

    /** Cycles the machine's product; only present when the block entity offers a choice. */
    @Nullable
    private GlassButton product;

    public HeavyScreen(HeavyMenu menu, Inventory inventory, Component title) {
        // The layout needs the font, whether water is used and whether a product can be chosen
        // before the parent constructor, because the panel height depends on them.
        this(menu, inventory, title, Layout.of(Minecraft.getInstance().font, menu.usesWater(), offersProduct(menu)));
    }

    private HeavyScreen(HeavyMenu menu, Inventory inventory, Component title, Layout layout) {
        super(menu, inventory, title, WIDTH, layout.height());
        this.layout = layout;
    }

    /**
     * The right column's rows. The state text takes as many lines as the longest state needs, so
     * the rows under it do not move when the state changes.
     */
    record Layout(
            int stateLines,
            int stateY,
            int energyY,
            int energyBarY,
            int waterY,
            int waterBarY,
            int needsY,
            int rowsY,
            int speedY,
            int productY,
            int height) {
        static Layout of(Font font, boolean usesWater, boolean choosesProduct) {
            List<Component> states = new ArrayList<>();
            // Mask 15 sets all four low bits, the most any shown mask can carry after the 0xf
            // masks below.
            Component everything = namesOf(15);
            for (HeavyState state : HeavyState.values()) {
                states.add(Component.translatable(state.key(), everything));
            }
            // The state area is sized for the longest possible state text, built with every
            // utility bit set, so the rows below keep their place.
            int lines = ScreenText.lineCount(font, COLUMN_WIDTH - STATE_INDENT, states);

            int state = STATE_HEADER_Y + 11;
            int energy = state + lines * font.lineHeight + 7;
            int energyBar = energy + 11;
            // Without water both water rows are -1 and the needs row follows the energy bar
            // directly.
            int water = usesWater ? energyBar + 11 : -1;
            int waterBar = usesWater ? water + 11 : -1;
            int needs = (usesWater ? waterBar : energyBar) + 15;
            int rows = needs + 11;
            int speed = rows + NEED_ROWS * NEED_ROW_HEIGHT + 4;
            // The panel never gets shorter than MIN_HEIGHT; the product button, when present, is
            // added below that height.
            int height = Math.max(MIN_HEIGHT, speed + font.lineHeight + 6);
            int product = -1;
            if (choosesProduct) {
                // A productY of -1 means no button; init checks for a non-negative value.
                product = height + PRODUCT_GAP;
                height = product + PRODUCT_HEIGHT + 8;
            }
            return new Layout(lines, state, energy, energyBar, water, waterBar, needs, rows, speed, product, height);
        }
    }

    private HeavyState shownState() {
        return menu.state();
    }

    private int shownProgress() {
        return menu.progress();
    }

    private int shownTicks() {
        return menu.ticks();
    }

    private int shownEnergyPermille() {
        return Math.clamp(menu.energyPermille(), 0, 1000);
    }

    private int shownWaterPermille() {
        return Math.clamp(menu.waterPermille(), 0, 1000);
    }

    private int shownQuarters() {
        // Never shows less than a multiplier of 1, since four quarters make one.
        return Math.max(4, menu.overclockQuarters());
    }

    private int shownMissing() {
        return menu.missingMask() & 0xf;
    }

    private int shownNeeds() {
        return menu.needsMask() & 0xf;
    }

    /** The names of the utilities whose bits are set in {@code mask}, joined by the list separator. */
    static Component namesOf(int mask) {
        String separator = Component.translatable("ouka.heavy.list_separator").getString();
        StringBuilder names = new StringBuilder();
        for (Utility utility : Utility.values()) {
            if ((mask & utility.bit()) != 0) {
                if (!names.isEmpty()) {
                    names.append(separator);
                }
                names.append(Component.translatable(utility.key()).getString());
            }
        }
        return Component.literal(names.toString());
    }

    private Component stateText() {
        HeavyState state = shownState();
        int missing = shownMissing();
        Component current = stateText;
        // The translated state text is cached and rebuilt only when the state or the missing mask
        // changes, to avoid translating every frame.
        if (current == null || state != stateOf || missing != missingOf) {
            current = Component.translatable(state.key(), namesOf(missing));
            stateText = current;
            stateOf = state;
            missingOf = missing;
        }
        return current;
    }

    /** The speed multiplier from quarter steps: whole numbers bare, otherwise up to two places. */
    static String speedText(int quarters) {
        // Ten quarters give 2.50, shown as 2.5; eight give 2.
        if (quarters % 4 == 0) {
            return Integer.toString(quarters / 4);
        }
        // A trailing zero, as in 1.50, is dropped.
        String text = String.format(Locale.ROOT, "%.2f", quarters / 4.0);
        // Only one zero is dropped; whole numbers never get here, so 1.50 becomes 1.5 and 1.25
        // stays.
        return text.endsWith("0") ? text.substring(0, text.length() - 1) : text;
    }

    /** Green while it works, amber while it waits, grey otherwise. */
    static int stateColour(HeavyState state) {
        if (state == HeavyState.WORKING) {
            return 0xFF7DFFB0;
        }
        return state.waiting() ? 0xFFFFC857 : 0xFFA1A1AA;
    }

    @Override
    protected void init() {
        super.init();
        this.panel = new GlassPanel(this.leftPos, this.topPos, this.imageWidth, this.imageHeight);
        // Layout only leaves room for the button when the block entity offers a product choice.
        if (layout.productY() >= 0) {
            product = addRenderableWidget(new GlassButton(
                    this.leftPos + 8,
                    this.topPos + layout.productY(),
                    LEFT_WIDTH + 16 + COLUMN_WIDTH - 16,
                    PRODUCT_HEIGHT,
                    productText(),
                    this::cycleProduct));
        }
    }

    /** Whether the block entity at the menu's position offers a product choice. */
    private static boolean offersProduct(HeavyMenu menu) {
        Level level = Minecraft.getInstance().level;
        return level != null && level.getBlockEntity(menu.pos()) instanceof ProductChoice;
    }

    @Nullable
    private ProductChoice choice() {
        Level level = this.minecraft.level;
        // Read fresh each time, since the block entity can change or go while the screen is open.
        return level != null && level.getBlockEntity(menu.pos()) instanceof ProductChoice choice ? choice : null;
    }

    private Component productText() {
        ProductChoice choice = choice();
        if (choice == null) {
            return Component.empty();
        }
        // An out-of-range index reads as the nearest product.
        int index = Math.clamp(menu.data(8), 0, choice.productCount() - 1);
        return Component.translatable("ouka.cryo.product.target", choice.productName(index));
    }

    /** Asks the server to switch to the next product through a menu button click. */
    private void cycleProduct() {
        ProductChoice choice = choice();
        if (choice == null) {
            return;
        }
        // Wraps to the first product after the last. The index is sent as the button id, so the
        // server reads the button id as the product to pick.
        int next = (menu.data(8) + 1) % choice.productCount();
        this.minecraft.gameMode.handleInventoryButtonClick(menu.containerId, next);
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        if (this.product != null) {
            this.product.setMessage(productText());
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        extractBlurredBackground(graphics);
        panel.extract(graphics);

        int x = this.leftPos;
        int y = this.topPos;

        GlassTheme.hairline(graphics, x + 8, x + this.imageWidth - 8, y + TITLE_RULE_Y);
        // A one-pixel vertical line just left of the right column, from below the title rule to 8
        // above the bottom.
        graphics.fill(
                x + COLUMN_X - 5, y + TITLE_RULE_Y + 5, x + COLUMN_X - 4, y + this.imageHeight - 8, 0x26FFFFFF);

        // Every slot sits in a well.
        for (Slot slot : menu.slots) {
            GlassTheme.well(graphics, x + slot.x - 1, y + slot.y - 1, x + slot.x + 17, y + slot.y + 17);
        }

        // Progress arrow shaft, filled up to 8 pixels by progress.
        int ay = y + ARROW_Y;
        GlassTheme.well(graphics, x + ARROW_X, ay, x + ARROW_X + ARROW_WIDTH, ay + 6);
        // At least 1, to avoid dividing by zero when no recipe runs; progress is clamped so the
        // shaft fills at most 8 pixels.
        int ticks = Math.max(1, shownTicks());
        // Halfway through 200 ticks, 100 of 200, fills 4 pixels.
        int progress = Math.round(8F * Math.clamp(shownProgress(), 0, ticks) / ticks);
        if (progress > 0) {
            graphics.fill(x + ARROW_X + 1, ay + 1, x + ARROW_X + 1 + progress, ay + 5, 0xE6FF7FA8);
        }
        // The arrow head: four columns tapering to the right.
        int tip = x + ARROW_X + ARROW_WIDTH + 1;
        // Each column is one pixel narrower at top and bottom, from 8 high down to 2; the last one
        // uses the faint colour.
        for (int i = 0; i < 4; i++) {
            graphics.fill(
                    tip + i,
                    ay - 1 + i,
                    tip + i + 1,
                    ay + 7 - i,
                    i == 3 ? 0x26FFFFFF : 0xFFA1A1AA);
        }

        int bar = y + layout.energyBarY();
        GlassTheme.well(graphics, x + COLUMN_X, bar, x + COLUMN_X + COLUMN_WIDTH, bar + 6);
        // The bar's inner width is two less than the well, leaving a one-pixel border on each
        // side.
        int energy = HeavyBars.fill(shownEnergyPermille(), COLUMN_WIDTH - 2);
        if (energy > 0) {
            graphics.fill(x + COLUMN_X + 1, bar + 1, x + COLUMN_X + 1 + energy, bar + 5, 0xFF7DFFB0);
        }

        if (menu.usesWater()) {
            int waterBar = y + layout.waterBarY();
            GlassTheme.well(graphics, x + COLUMN_X, waterBar, x + COLUMN_X + COLUMN_WIDTH, waterBar + 6);
            int water = HeavyBars.fill(shownWaterPermille(), COLUMN_WIDTH - 2);
            if (water > 0) {
                graphics.fill(x + COLUMN_X + 1, waterBar + 1, x + COLUMN_X + 1 + water, waterBar + 5, 0xFFF5F5F7);
            }
        }
    }

    /** A 5-pixel dot: 3 wide at top and bottom, 5 across the middle. */
    private static void dot(GuiGraphicsExtractor graphics, int x, int y, int colour) {
        graphics.fill(x + 1, y + 1, x + 4, y + 6, colour);
        graphics.fill(x, y + 2, x + 5, y + 5, colour);
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        graphics.text(this.font, ScreenText.ellipsize(this.font, this.title, TITLE_WIDTH), 8, 6, 0xFFF5F5F7);

        if (menu.inputSlots() > 0) {
            graphics.text(this.font, INPUT, 26, CAPTION_Y, 0xFFA1A1AA);
        }
        graphics.text(this.font, OUTPUT, 98, CAPTION_Y, 0xFFA1A1AA);

        if (menu.fuelSlots() > 0) {
            graphics.text(this.font, FUEL, menu.fuelX(), CAPTION_Y, 0xFFA1A1AA);
        }

        int ticks = shownTicks();
        if (ticks > 0) {
            int progress = shownProgress();
            Component remaining =
                    Component.translatable("ouka.heavy.screen.progress", progress, ticks);
            graphics.text(this.font, remaining, 26, PROGRESS_TEXT_Y, 0xFFA1A1AA);
        }

        graphics.text(this.font, this.playerInventoryTitle, 8, 79, 0xFFA1A1AA);

        // Right column: state, energy, water, needs and speed.
        int right = COLUMN_X + COLUMN_WIDTH;
        HeavyState state = shownState();
        graphics.text(this.font, STATE, COLUMN_X, STATE_HEADER_Y, 0xFFA1A1AA);
        int stateY = layout.stateY();
        dot(graphics, COLUMN_X, stateY + 1, stateColour(state));
        ScreenText.draw(
                graphics,
                this.font,
                stateText(),
                COLUMN_X + STATE_INDENT,
                stateY,
                right - COLUMN_X - STATE_INDENT,
                0xFFF5F5F7);

        int energyY = layout.energyY();
        String energyPercent = (shownEnergyPermille() / 10) + "%";
        graphics.text(this.font, ENERGY, COLUMN_X, energyY, 0xFFA1A1AA);
        graphics.text(this.font, energyPercent, right - this.font.width(energyPercent), energyY, 0xFFF5F5F7);
        if (menu.usesWater()) {
            int waterY = layout.waterY();
            String waterPercent = (shownWaterPermille() / 10) + "%";
            graphics.text(this.font, WATER, COLUMN_X, waterY, 0xFFA1A1AA);
            graphics.text(this.font, waterPercent, right - this.font.width(waterPercent), waterY, 0xFFF5F5F7);
        }

        graphics.text(this.font, NEEDS, COLUMN_X, layout.needsY(), 0xFFA1A1AA);
        extractNeeds(graphics, right);
        Component speed = Component.translatable("ouka.heavy.screen.speed", speedText(shownQuarters()));
        ScreenText.draw(graphics, this.font, speed, COLUMN_X, layout.speedY(), COLUMN_WIDTH, 0xFFA1A1AA);
    }

    /**
     * One row per needed or missing utility: a dot, its name, and whether it is ready or lacking.
     * The word is dropped when it does not fit beside the name.
     */
    private void extractNeeds(GuiGraphicsExtractor graphics, int right) {
        int missing = shownMissing();
        // A utility that is missing is listed even when the needs mask does not name it.
        int shown = (shownNeeds() | missing);
        int y = layout.rowsY();
        if (shown == 0) {
            graphics.text(this.font, NOTHING, COLUMN_X + STATE_INDENT, y, 0xFFA1A1AA);
            return;
        }

        for (Utility utility : Utility.values()) {
            if ((shown & utility.bit()) == 0) {
                continue;
            }
            boolean lacking = (missing & utility.bit()) != 0;
            // Red when lacking, green when ready.
            int colour = lacking ? 0xFFFF6B7A : 0xFF7DFFB0;
            Component name = Component.translatable(utility.key());
            Component word = lacking ? LACKING : READY;
            dot(graphics, COLUMN_X, y + 1, colour);
            graphics.text(this.font, name, COLUMN_X + STATE_INDENT, y, 0xFFF5F5F7);
            // The ready or lacking word is drawn only when it fits with at least 6 pixels after
            // the name; otherwise the tooltip still shows it.
            if (STATE_INDENT + this.font.width(name) + 6 + this.font.width(word) <= COLUMN_WIDTH) {
                graphics.text(this.font, word, right - this.font.width(word), y, colour);
            }
            y += NEED_ROW_HEIGHT;
        }
    }

    @Override
    protected void extractTooltip(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        super.extractTooltip(graphics, mouseX, mouseY);
        // No tooltips while an item is held on the cursor.
        if (!menu.getCarried().isEmpty()) {
            return;
        }
        // A shortened title shows in full on hover.
        if (ScreenText.isCut(this.font, this.title, TITLE_WIDTH)
                && isHovering(8, 6, TITLE_WIDTH, this.font.lineHeight, mouseX, mouseY)) {
            graphics.setTooltipForNextFrame(this.font, this.title, mouseX, mouseY);
            return;
        }

        // This area covers the arrow, from its x to the tip and a little above and below the
        // shaft.
        if (shownTicks() > 0 && isHovering(82, 24, 15, 18, mouseX, mouseY)) {
            Component progress =
                    Component.translatable("ouka.heavy.screen.progress", shownProgress(), shownTicks());
            graphics.setTooltipForNextFrame(this.font, progress, mouseX, mouseY);
            return;
        }

        int missing = shownMissing();
        int shown = shownNeeds() | missing;
        // Walks the rows in the same order and spacing as extractNeeds, so the hovered row matches
        // the drawn one.
        int y = layout.rowsY();
        // Each need row names its utility and status on hover, also when the word did not fit.
        for (Utility utility : Utility.values()) {
            if ((shown & utility.bit()) == 0) {
                continue;
            }
            if (isHovering(COLUMN_X, y, COLUMN_WIDTH, NEED_ROW_HEIGHT, mouseX, mouseY)) {
                Component word = (missing & utility.bit()) != 0 ? LACKING : READY;
                Component line = Component.literal(Component.translatable(utility.key())
                        .getString()
                        + ": "
                        + word.getString());
                graphics.setTooltipForNextFrame(this.font, line, mouseX, mouseY);
                return;
            }
            y += NEED_ROW_HEIGHT;
        }
    }
}
