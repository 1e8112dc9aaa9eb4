package com.ralvivio.v1.client.screen;

import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.client.screen.glass.GlassButton;
import com.ralvivio.v1.client.screen.glass.GlassPanel;
import com.ralvivio.v1.client.screen.glass.GlassTheme;
import com.ralvivio.v1.common.net.CrafterConfigPayload;
import com.ralvivio.v1.industry.crafter.CrafterConfig;
import com.ralvivio.v1.industry.crafter.CrafterMenu;
import com.ralvivio.v1.industry.crafter.CrafterState;
import com.ralvivio.v1.industry.machine.Overclock;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/** The crafter's screen: the pattern grid, input and output slots, and a side column with the state, energy,
 *  speed, rate and crafted count, drawn on glass. */
public class CrafterScreen extends AbstractContainerScreen<CrafterMenu> {

    /* Logical widths: the slot area on the left and the text column beside it. */
    public static final int LEFT_WIDTH = 176;
    public static final int COLUMN_X = LEFT_WIDTH + 8;
    public static final int COLUMN_WIDTH = 100;
    public static final int WIDTH = COLUMN_X + COLUMN_WIDTH + 8;
    public static final int HEIGHT = 224;

    static final int STATE_Y = 24, CLEAR_HEIGHT = 16, STATE_WIDTH = COLUMN_WIDTH - 9, TITLE_WIDTH = 276;
    static final int GROUP_GAP = 7, ENERGY_BAR_OFFSET = 11, SPEED_OFFSET = 13, PAIR_GAP = 3;
    static final long MAX_CRAFTED = 1_073_741_823L;

    private static final int TITLE_RULE_Y = STATE_Y - 7;
    static final int GRID_LABEL_Y = 77;
    static final int INVENTORY_LABEL_Y = 131;
    static final int OUTPUT_LABEL_RIGHT = LEFT_WIDTH - 8;
    static final int INPUT_LABEL_RIGHT = LEFT_WIDTH - 8;
    static final int LABEL_GAP = 6;
    static final int INPUT_CAPTION_Y = 127;
    static final int TOOLTIP_WIDTH = 200;

    private static final Component PATTERN = Component.translatable("ouka.molecular_micro_crafter.screen.pattern");
    private static final Component INPUT = Component.translatable("ouka.molecular_micro_crafter.screen.input");
    private static final Component OUTPUT = Component.translatable("ouka.molecular_micro_crafter.screen.output");
    private static final Component ENERGY = Component.translatable("ouka.molecular_micro_crafter.screen.energy");
    private static final Component CLEAR = Component.translatable("ouka.molecular_micro_crafter.screen.clear");
    private static final Component NO_RESULT = Component.translatable("ouka.molecular_micro_crafter.screen.no_result");
    private static final Component PATTERN_HINT = Component.translatable("ouka.molecular_micro_crafter.screen.pattern_hint");

    static final int PATTERN_EDGE = 0x80FF7FA8;
    static final int GHOST_VEIL = 0x730F0F14;

    private GlassPanel panel = new GlassPanel(0, 0, 0, 0);
    private GlassButton clear;
    private Layout layout;
    private boolean inventoryTitleShown = true;
    private int inputLabelX = OUTPUT_LABEL_RIGHT;
    private int inputLabelY = INVENTORY_LABEL_Y;
    private List<Component> patternHint = List.of();
    private List<Component> titleTooltip = List.of();

    /** The last input label warned about, so each over-long translation is logged only once. */
    private static String omittedInventoryLogged;

    public CrafterScreen(CrafterMenu menu, Inventory inv, Component title) {
        super(menu, inv, title, WIDTH, HEIGHT);
    }

    /** x, y, width, height of the glass panel. */
    public int[] panelBounds() {
        return new int[] { panel.x(), panel.y(), panel.width(), panel.height() };
    }

    /** Screen coordinates of the centre of a pattern cell. */
    public double[] patternCentre(int cell) {
        // Cells are numbered row by row, three per row with an 18 px pitch, starting at (8, 20) in
        // the panel. The +8 moves to the middle of a 16 px item. For example, cell 4 is at leftPos
        // + 34, topPos + 46.
        return new double[] {
                leftPos + 8 + (cell % 3) * 18 + 8.0, topPos + 20 + (cell / 3) * 18 + 8.0
        };
    }

    /** Whether the player's inventory title is drawn; it is hidden when the input label leaves no room for it. */
    public boolean inventoryTitleShown() {
        return inventoryTitleShown;
    }

    /** Vertical positions of the side column's groups, derived from how many lines each text needs at its wrap
     *  width, so longer translations push the following groups down instead of overlapping. */
    record Layout(int energyY, int energyBarY, int speedY, int rateY, int craftedY, int clearY) {

        /** Measures the widest texts each group can show with the given font. */
        static Layout of(Font font) {
            List<Component> states = new ArrayList<>();
            for (CrafterState state : CrafterState.values()) {
                states.add(Component.translatable(state.key()));
            }
            List<Component> speeds = new ArrayList<>();
            List<Component> rates = new ArrayList<>();
            // Every overclock mark is paired with every boost from 4 to 40, so the column is sized
            // for the widest speed and rate text any combination can produce.
            for (int parallel : Overclock.MARKS) {
                for (int boost = 4; boost <= 40; boost++) {
                    speeds.add(speedText(parallel, boost));
                    rates.add(rateText(speed(parallel, boost)));
                }
            }
            List<Component> crafted = new ArrayList<>();
            // Starting at 0 and stepping count * 10 + 9 yields 0, 9, 99, 999 and so on, the widest
            // value of each digit length below MAX_CRAFTED. MAX_CRAFTED is then added on its own
            // because the loop stops before reaching it.
            for (long count = 0; count < MAX_CRAFTED; count = count * 10 + 9) {
                /* All-nines counts: the widest value of each digit length. */
                crafted.add(craftedText(count));
            }
            crafted.add(craftedText(MAX_CRAFTED));
            // Each group is laid out for its worst case, so the clear button's position never
            // depends on the values currently shown.
            return of(font.lineHeight, ScreenText.lineCount(font, STATE_WIDTH, states),
                    ScreenText.lineCount(font, COLUMN_WIDTH, speeds),
                    ScreenText.lineCount(font, COLUMN_WIDTH, rates),
                    ScreenText.lineCount(font, COLUMN_WIDTH, crafted));
        }

        /**
         * Each group starts below the lines the previous group needs, plus a fixed gap. With
         * lineHeight 9 and one line per group: energyY 40, energyBarY 51, speedY 64, rateY 76,
         * craftedY 92, clearY 108.
         */
        static Layout of(int lineHeight, int stateLines, int speedLines, int rateLines, int craftedLines) {
            int energyY = STATE_Y + stateLines * lineHeight + GROUP_GAP;
            int energyBarY = energyY + ENERGY_BAR_OFFSET;
            int speedY = energyBarY + SPEED_OFFSET;
            int rateY = speedY + speedLines * lineHeight + PAIR_GAP;
            int craftedY = rateY + rateLines * lineHeight + GROUP_GAP;
            int clearY = craftedY + craftedLines * lineHeight + GROUP_GAP;
            return new Layout(energyY, energyBarY, speedY, rateY, craftedY, clearY);
        }
    }

    @Override
    protected void init() {
        super.init();
        layout = Layout.of(font);
        panel = new GlassPanel(leftPos, topPos, imageWidth, imageHeight);
        // The button sends only the pattern position and the CLEAR_ALL ordinal. The trailing 0 is
        // the payload's argument, which this operation does not use.
        clear = addRenderableWidget(new GlassButton(leftPos + COLUMN_X, topPos + layout.clearY(), COLUMN_WIDTH, 16,
                CLEAR, () -> ClientPlayNetworking.send(new CrafterConfigPayload(menu.pos(),
                        CrafterConfig.Op.CLEAR_ALL.ordinal(), 0))));
        placeInputLabel();
        /* Tooltips are wrapped here, at most TOOLTIP_WIDTH px and narrower on small screens. */
        int wrap = Math.max(1, Math.min(TOOLTIP_WIDTH, width - 16));
        patternHint = tooltipLines(PATTERN_HINT, wrap);
        // The title tooltip is built only when the drawn title is ellipsized. An empty list means
        // no title tooltip is shown.
        titleTooltip = ScreenText.isCut(font, title, TITLE_WIDTH) ? tooltipLines(title, wrap) : List.of();
    }

    /** Right-aligns the input label with the output label. When it leaves no room for the inventory title on that
     *  row, the title is hidden, the label moves up to its caption row and a warning is logged. */
    private void placeInputLabel() {
        int inputWidth = font.width(INPUT);
        int inventoryWidth = font.width(playerInventoryTitle);
        inputLabelX = OUTPUT_LABEL_RIGHT - inputWidth;
        // The input label must end at least LABEL_GAP px to the right of where the inventory
        // title, drawn from x 8, ends. Otherwise the two labels would overlap on the same row.
        inventoryTitleShown = inputLabelX >= 8 + inventoryWidth + LABEL_GAP;
        inputLabelY = inventoryTitleShown ? INVENTORY_LABEL_Y : INPUT_CAPTION_Y;
        String input = INPUT.getString();
        // The warning is skipped when this label text was already reported, so reopening the
        // screen does not repeat it. A different language's text is logged again.
        if (!inventoryTitleShown && !input.equals(omittedInventoryLogged)) {
            omittedInventoryLogged = input;
            OukaMod.LOGGER.warn("OUKA crafter screen: the input label \"{}\" ({} px) leaves no room for \"{}\""
                            + " ({} px) in the {} px row, so the inventory title is not drawn; shorten"
                            + " ouka.molecular_micro_crafter.screen.input in this language",
                    input, inputWidth, playerInventoryTitle.getString(), inventoryWidth, LEFT_WIDTH - 16);
        }
    }

    /** Greedy wrap of the plain text to the given width, breaking at the last space or after the last ideographic
     *  comma or full stop that fits, and inside a word only when nothing else fits. */
    private List<Component> tooltipLines(Component text, int wrap) {
        // Text that already fits is returned unchanged as one line, which keeps its original
        // styling. Wrapped lines are rebuilt from plain text and lose that styling.
        if (font.width(text) <= wrap) {
            return List.of(text);
        }
        String line = text.getString();
        List<Component> lines = new ArrayList<>();
        int start = 0;
        while (true) {
            // Spaces at the start of a line are skipped, so a break at a space never begins the
            // next line with it.
            while (start < line.length() && line.charAt(start) == ' ') {
                start++;
            }
            if (start >= line.length()) {
                return lines;
            }
            int end = start;
            int lastFold = -1;
            while (end < line.length()) {
                // The loop steps by code point, so a surrogate pair is never split between two
                // lines.
                int next = line.offsetByCodePoints(end, 1);
                if (font.width(line.substring(start, next)) > wrap) {
                    break;
                }
                char c = line.charAt(end);
                // A space marks a break before itself, because the space is dropped. An
                // ideographic comma or full stop marks a break after itself, so the mark stays on
                // the first line.
                if (c == ' ') {
                    lastFold = end;
                } else if (c == '、' || c == '。') {
                    lastFold = next;
                }
                end = next;
            }
            if (end >= line.length()) {
                lines.add(Component.literal(line.substring(start).stripTrailing()));
                return lines;
            }
            // When not even one character fits the width, that character becomes a line by itself.
            // This guarantees the loop always advances.
            if (end == start) {
                end = line.offsetByCodePoints(start, 1);
            } else if (lastFold > start) {
                end = lastFold;
            }
            lines.add(Component.literal(line.substring(start, end).stripTrailing()));
            start = end;
        }
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        boolean anyPattern = false;
        // Only the first nine slots are pattern cells. The clear button is disabled while all of
        // them are empty.
        for (int cell = 0; cell < 9; cell++) {
            // The accumulation uses |= and does not stop early, so every cell is checked on every
            // tick.
            anyPattern |= menu.slots.get(cell).hasItem();
        }
        clear.active = anyPattern;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /** Speed multiplier from the overclock and the boost, both in quarters, capped at 50x. */
    static double speed(int quarters, int boost) {
        // Both inputs are clamped first, so the product is at most 200 * 40 = 8000 before the 800
        // cap. The largest result is therefore 800 / 16 = 50.0, and the smallest is 4 * 4 / 16 =
        // 1.0.
        int parallel = Math.clamp(quarters, 4, 200);
        int lane = Math.clamp(boost, 4, 40);
        int intervalTenthSeconds = Math.min(parallel * lane, 800);
        return intervalTenthSeconds / 16.0;
    }

    static Component speedText(int quarters, int boost) {
        return Component.translatable(boost > 4
                        ? "ouka.molecular_micro_crafter.screen.speed_boosted"
                        : "ouka.molecular_micro_crafter.screen.speed",
                String.format(Locale.ROOT, "%.2f", speed(quarters, boost)));
    }

    static Component rateText(double seconds) {
        return Component.translatable("ouka.molecular_micro_crafter.screen.rate",
                String.format(Locale.ROOT, "%.0f", seconds * 20.0));
    }

    static Component craftedText(long crafted) {
        return Component.translatable("ouka.molecular_micro_crafter.screen.crafted", crafted);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        extractBlurredBackground(graphics);
        panel.extract(graphics);
        int x = leftPos;
        int y = topPos;
        GlassTheme.hairline(graphics, x + 8, x + imageWidth - 8, y + TITLE_RULE_Y);
        /* Vertical divider between the slot area and the side column. */
        int dividerX = x + COLUMN_X - 5;
        graphics.fill(dividerX, y + TITLE_RULE_Y + 5, dividerX + 1, y + imageHeight - 8, 0x26FFFFFF);

        for (Slot slot : menu.slots) {
            GlassTheme.well(graphics, x + slot.x - 1, y + slot.y - 1, x + slot.x + 17, y + slot.y + 17);
        }

        /* Outline around the 3x3 pattern grid. */
        int ghostX = x + 8 - 2;
        int ghostY = y + 20 - 2;
        // The grid is three 18 px cells, 54 px across. The outline starts 2 px before it and spans
        // 57 px, so it frames the slot wells that reach 1 px past each slot.
        int ghostSize = 54 + 3;
        GlassTheme.specular(graphics, ghostX, ghostY, ghostX + ghostSize, ghostY + ghostSize,
                PATTERN_EDGE, PATTERN_EDGE);

        /* Arrows between the slot groups, left to right. */
        arrow(graphics, x + 8 + 54 + 2, x + 80 - 3, y + 38 + 8);
        arrow(graphics, x + 80 + 19, x + 116 - 3, y + 38 + 8);

        int bar = y + layout.energyBarY();
        GlassTheme.well(graphics, x + COLUMN_X, bar, x + COLUMN_X + COLUMN_WIDTH, bar + 6);
        // The energy value is clamped to 0..1000 permille before scaling to the 98 px inside the
        // well. For example, 500 permille fills 49 px.
        int fill = Math.round((COLUMN_WIDTH - 2) * Math.clamp(menu.energyPermille(), 0, 1000) / 1000.0F);
        if (fill > 0) {
            graphics.fill(x + COLUMN_X + 1, bar + 1, x + COLUMN_X + 1 + fill, bar + 5, 0xFF7DFFB0);
        }
    }

    /** A one-pixel shaft with a three-column head pointing right; nothing is drawn when the span is too short. */
    static void arrow(GuiGraphicsExtractor graphics, int x0, int x1, int yMid) {
        // The head needs 3 columns and the shaft needs room before it, so spans under 6 px are
        // left undrawn.
        if (x1 - x0 < 6) {
            return;
        }
        graphics.fill(x0, yMid, x1 - 3, yMid + 1, 0xE6FF7FA8);
        for (int step = 0; step < 3; step++) {
            // Each head column is one px further right and two px shorter than the last, 5, then
            // 3, then 1 px tall, which forms the point.
            graphics.fill(x1 - 3 + step, yMid - 2 + step, x1 - 2 + step, yMid + 3 - step, 0xE6FF7FA8);
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        for (int cell = 0; cell < 9; cell++) {
            Slot slot = menu.slots.get(cell);
            if (!slot.hasItem()) {
                continue;
            }
            /* A veil over filled pattern cells, so pattern items read as ghosts rather than real items. */
            int cellX = leftPos + slot.x;
            int cellY = topPos + slot.y;
            graphics.fill(cellX, cellY, cellX + 16, cellY + 16, GHOST_VEIL);
        }
    }

    /** Captions over the slot area, and the side column: state, energy, speed, rate and crafted count, the texts
     *  wrapping within the column width. */
    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        graphics.text(font, ScreenText.ellipsize(font, title, TITLE_WIDTH), 8, 6, 0xFFF5F5F7);
        graphics.text(font, PATTERN, 8, GRID_LABEL_Y, 0xFFA1A1AA);
        int outputX = OUTPUT_LABEL_RIGHT - font.width(OUTPUT);
        graphics.text(font, OUTPUT, outputX, GRID_LABEL_Y, 0xFFA1A1AA);
        graphics.text(font, INPUT, inputLabelX, inputLabelY, 0xFFA1A1AA);
        if (inventoryTitleShown) {
            graphics.text(font, playerInventoryTitle, 8, INVENTORY_LABEL_Y, 0xFFA1A1AA);
        }

        if (menu.resultPreview().isEmpty()) {
            graphics.centeredText(font, NO_RESULT, 88, 42, 0xFFFF6B7A);
        }

        int right = COLUMN_X + COLUMN_WIDTH;
        int column = COLUMN_X;
        CrafterState state = menu.state();
        int dot = stateColour(state);
        graphics.fill(column + 1, STATE_Y + 1, column + 4, STATE_Y + 6, dot);
        graphics.fill(column, STATE_Y + 2, column + 5, STATE_Y + 5, dot);
        ScreenText.draw(graphics, font, Component.translatable(state.key()), column + 9, STATE_Y, STATE_WIDTH,
                0xFFF5F5F7);

        // Integer division truncates, so 999 permille shows 99% and only a full 1000 shows 100%.
        String percent = Math.clamp(menu.energyPermille(), 0, 1000) / 10 + "%";
        graphics.text(font, ENERGY, column, layout.energyY(), 0xFFA1A1AA);
        graphics.text(font, percent, right - font.width(percent), layout.energyY(), 0xFFF5F5F7);

        int quarters = menu.overclockQuarters();
        int boost = menu.boostQuarters();
        boolean boosted = boost > 4;
        ScreenText.draw(graphics, font, speedText(quarters, boost), column, layout.speedY(), COLUMN_WIDTH,
                boosted ? 0xE6FF7FA8 : 0xFFF5F5F7);
        ScreenText.draw(graphics, font, rateText(speed(quarters, boost)), column, layout.rateY(), COLUMN_WIDTH,
                0xFFA1A1AA);
        ScreenText.draw(graphics, font, craftedText(menu.crafted()), column, layout.craftedY(), COLUMN_WIDTH,
                0xFFA1A1AA);
    }

    /** Adds the pattern hint over empty pattern cells while nothing is carried, and the full title where the drawn
     *  one is cut. */
    @Override
    protected void extractTooltip(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        super.extractTooltip(graphics, mouseX, mouseY);
        // The hover area is the 54 px pattern grid in panel coordinates. The hint is suppressed
        // while an item is carried, so it does not cover the placement target.
        if (menu.getCarried().isEmpty() && isHovering(8, 20, 54, 54, mouseX, mouseY)
                && hoveredSlot != null && !hoveredSlot.hasItem()) {
            graphics.setComponentTooltipForNextFrame(font, patternHint, mouseX, mouseY);
        }
        if (!titleTooltip.isEmpty() && isHovering(8, 6, TITLE_WIDTH, font.lineHeight, mouseX, mouseY)) {
            graphics.setComponentTooltipForNextFrame(font, titleTooltip, mouseX, mouseY);
        }
    }

    /** Green while working, red when unpowered, amber for every other stall. */
    static int stateColour(CrafterState state) {
        return switch (state) {
            case WORKING -> 0xFF7DFFB0;
            case UNPOWERED -> 0xFFFF6B7A;
            // The switch lists every state with no default, so adding a state without a colour
            // here fails to compile.
            case NO_PATTERN, NO_RECIPE, MISSING, FULL -> 0xFFFFC857;
        };
    }
}
