package com.ralvivio.v1.client.screen.glass;

import java.util.List;
import java.util.function.IntConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

/**
 * The frosted option list for a choose-one preference: one row per label, with
 * an optional leading item icon and an optional trailing note.
 *
 * <p>When any label and its note cannot fit side by side, every row stacks its
 * label lines above its note lines instead.
 *
 * <p>Up/Down moves the selection and {@code onSelect} applies it at once. Keys
 * act only while the widget is active and visible; the clamp makes walking off
 * either end a dead press, never a wrap.
 */
public class GlassOptionList extends AbstractWidget {
    /** Horizontal gap between a label and its note when they share a line. */
    public static final int NOTE_GAP = 6;

    private static final int PAD = 4;
    private static final int ICON_ADVANCE = PAD + 15;
    private static final int STACKED_PADDING = NOTE_GAP;

    private final List<Component> labels;
    private final List<ItemStack> icons;

    /** Parallel to {@link #labels}; empty-string components collapse to none. */
    private final List<Component> notes;

    private final int rowHeight;
    private final IntConsumer onSelect;
    private int selected;

    public GlassOptionList(int x, int y, int width, int rowHeight,
                           Component name, List<Component> labels,
                           List<ItemStack> icons, List<Component> notes,
                           int selected, IntConsumer onSelect) {
        // Height is rowHeight times the label count, so an empty label list makes a zero-height
        // widget and the clamp below then throws, since its upper bound falls under zero.
        super(x, y, width, rowHeight * labels.size(), name);
        // The copies fix the row set: later changes to the caller's lists never reach the widget.
        this.labels = List.copyOf(labels);
        this.icons = List.copyOf(icons);
        this.notes = List.copyOf(notes);
        this.rowHeight = rowHeight;
        this.onSelect = onSelect;
        // Math.clamp throws when the bound is below zero, so at least one label is required.
        this.selected = Math.clamp(selected, 0, this.labels.size() - 1);
    }

    /**
     * Whether {@code width} cannot carry some label with its note beside it,
     * the icon accounted: the one decision behind the stacked layout.
     */
    public static boolean stacks(Font font, int width,
                                 List<Component> labels, List<ItemStack> icons,
                                 List<Component> notes) {
        for (int i = 0; i < labels.size(); i++) {
            Component note = at(notes, i, Component.empty());
            // An empty note adds no gap, so a row without a note needs room only for its label.
            int tail = note.getString().isEmpty()
                    ? 0
                    : NOTE_GAP + font.width(note);
            // Icons and notes may be shorter than labels; a missing entry counts as no icon and no
            // note.
            if (font.width(labels.get(i)) + tail > textRoom(width, at(icons, i, ItemStack.EMPTY))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The row height for these entries: {@code minimum} when nothing stacks,
     * otherwise enough for the tallest stacked label-plus-note block with
     * padding, but never below {@code minimum}.
     */
    public static int rowHeight(Font font, int width,
                                List<Component> labels, List<ItemStack> icons,
                                List<Component> notes, int minimum) {
        if (!stacks(font, width, labels, icons, notes)) {
            return minimum;
        }
        // Starting at one line keeps the row at least one line tall even when every label and note
        // is empty.
        int tallest = 1;
        for (int i = 0; i < labels.size(); i++) {
            int room = textRoom(width, at(icons, i, ItemStack.EMPTY));
            tallest = Math.max(tallest, split(font, labels.get(i), room).size()
                    + split(font, at(notes, i, Component.empty()), room).size());
        }
        // Example with a 9px line: a two-line label plus a one-line note gives 3 * 9 + 6 = 33, and
        // minimum still wins if it is larger.
        return Math.max(minimum, tallest * font.lineHeight + STACKED_PADDING);
    }

    private static int textInset(ItemStack icon) {
        // With an icon the text starts at 4 + 19 = 23px in, clearing the 16px item and its
        // padding.
        return icon.isEmpty() ? PAD : PAD + ICON_ADVANCE;
    }

    private static int textRoom(int width, ItemStack icon) {
        // Kept at least 1 so that font splitting is never asked to wrap into zero or negative
        // width.
        return Math.max(1, width - textInset(icon) - PAD);
    }

    private static List<FormattedCharSequence> split(Font font, Component text, int room) {
        // Empty text gives no lines rather than the one blank line a split would give, so an
        // absent note adds no height.
        return text.getString().isEmpty() ? List.of() : font.split(text, room);
    }

    private static <T> T at(List<T> list, int i, T orElse) {
        // Only the upper end is checked; callers pass indices from zero upward.
        return i < list.size() ? list.get(i) : orElse;
    }

    public int selected() {
        return selected;
    }

    /** Sets the selection without firing {@code onSelect}. */
    public void setSelectedQuietly(int index) {
        this.selected = Math.clamp(index, 0, labels.size() - 1);
    }

    /** The centre of row {@code index}. */
    public double[] rowCentre(int index) {
        return new double[]{getX() + width / 2.0, getY() + rowHeight * index + rowHeight / 2.0};
    }

    private int rowAt(double mouseY) {
        // Floor before the cast, so a point above the top lands on row 0 and not on a truncated
        // -0; the clamp pins anything beyond either end to the first or last row.
        return Math.clamp((int) Math.floor((mouseY - getY()) / rowHeight), 0, labels.size() - 1);
    }

    private int textTop(net.minecraft.client.gui.Font font, int lines) {
        // A block of n lines is n * lineHeight - 1 pixels tall, as the last line has no spacing
        // below; the +1 rounds the halving down toward the lower half. Example: rowHeight 20, one
        // 9px line gives (20 - 8 + 1) / 2 = 6.
        return (rowHeight - (lines * font.lineHeight - 1) + 1) / 2;
    }

    private void choose(int index) {
        int next = Math.clamp(index, 0, labels.size() - 1);
        // Re-choosing the current row, or a clamped press off either end, fires nothing.
        if (next != selected) {
            selected = next;
            onSelect.accept(next);
        }
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        // Rows are picked by y only; the x position inside the widget does not matter.
        choose(rowAt(event.y()));
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!active || !visible) {
            return false;
        }
        if (event.isUp()) {
            choose(selected - 1);
            return true;
        }
        if (event.isDown()) {
            choose(selected + 1);
            return true;
        }
        return false;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int x0 = getX();
        int y0 = getY();
        int x1 = x0 + width;
        GlassTheme.well(graphics, x0, y0, x1, y0 + height);

        net.minecraft.client.gui.Font font = Minecraft.getInstance().font;
        // Recomputed each frame with the current font and width, so the layout matches what
        // rowHeight sized for the same inputs.
        boolean stacked = stacks(font, width, labels, icons, notes);
        int hovered = isHovered() ? rowAt(mouseY) : -1;

        for (int i = 0; i < labels.size(); i++) {
            int ry0 = y0 + rowHeight * i;
            int ry1 = ry0 + rowHeight;
            if (i == selected) {
                // The selected row is a raised glass plate.
                GlassTheme.glass(graphics, x0 + 1, ry0 + 1, x1 - 1, ry1 - 1, GlassTheme.SELECTED);
            } else if (i == hovered && active) {
                graphics.fill(x0 + 2, ry0 + 2, x1 - 2, ry1 - 2, GlassTheme.BUTTON);
            }
            // No divider touches the selected row, on either side, so its plate's edges stay
            // clear.
            if (i > 0 && i != selected && i - 1 != selected) {
                // Hairline divider between two rows that are both unselected.
                graphics.fill(x0 + 3, ry0, x1 - 3, ry0 + 1, GlassTheme.HAIRLINE);
            }

            ItemStack icon = at(icons, i, ItemStack.EMPTY);
            if (!icon.isEmpty()) {
                // Item icon, centred vertically in the row.
                graphics.fakeItem(icon, x0 + PAD, ry0 + (rowHeight - 16) / 2);
            }

            int tx = x0 + textInset(icon);
            // Disabled text overrides the selection colour.
            int colour = !active ? GlassTheme.TEXT_DISABLED
                    : i == selected ? GlassTheme.TEXT : GlassTheme.TEXT_DIM;
            Component note = at(notes, i, Component.empty());

            if (!stacked) {
                int ty = ry0 + textTop(font, 1);
                graphics.text(font, labels.get(i), tx, ty, colour);
                if (!note.getString().isEmpty()) {
                    // The note sits right-aligned on the label's line.
                    graphics.text(font, note, x1 - PAD - font.width(note), ty, GlassTheme.TEXT_DIM);
                }
            } else {
                // Stacked: label lines then note lines at one left inset, the
                // whole block centred vertically in the row.
                int room = textRoom(width, icon);
                List<FormattedCharSequence> lines = split(font, labels.get(i), room);
                List<FormattedCharSequence> noteLines = split(font, note, room);
                int ty = ry0 + textTop(font, lines.size() + noteLines.size());
                for (FormattedCharSequence line : lines) {
                    graphics.text(font, line, tx, ty, colour);
                    ty += font.lineHeight;
                }
                for (FormattedCharSequence line : noteLines) {
                    graphics.text(font, line, tx, ty, GlassTheme.TEXT_DIM);
                    ty += font.lineHeight;
                }
            }
        }
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        output.add(NarratedElementType.TITLE,
                Component.translatable("ouka.glass.narration.toggle", getMessage(), labels.get(selected)));
    }
}
