/*
 * Draws a row of segments across the widget, one per option, and keeps one of them selected.
 * Segment edges come from segmentX, which both drawing and hit-testing use, so a click lands in
 * the segment drawn under it. Clicks and Left/Right go through choose, which clamps and calls
 * onSelect only when the index really changes; setSelectedQuietly updates the index for outside
 * sync without a callback. A swatch colour of 0 means the option has no swatch.
 */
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

/**
 * The frosted segmented choose-one control, with an optional colour swatch
 * before each label.
 *
 * <p>Left/Right walks the selection and {@code onSelect} applies it at once;
 * the clamp makes walking off either end a dead press, never a wrap.
 */
public class GlassToggle extends AbstractWidget {
    private final List<Component> options;
    private final int[] swatches;
    private final IntConsumer onSelect;
    private int selected;

    public GlassToggle(int x, int y, int width, int height, Component name, List<Component> options,
                       int[] swatches, int selected, IntConsumer onSelect) {
        super(x, y, width, height, name);
        this.options = List.copyOf(options);
        // The array is cloned so later writes to the caller's array do not change the drawn
        // colours.
        this.swatches = swatches.clone();
        this.onSelect = onSelect;
        // At least one option is needed: with none the upper bound is -1 and Math.clamp throws
        // IllegalArgumentException.
        this.selected = Math.clamp(selected, 0, this.options.size() - 1);
    }

    public int selected() {
        return selected;
    }

    /** Sets the selection without firing {@code onSelect}. */
    public void setSelectedQuietly(int index) {
        this.selected = Math.clamp(index, 0, options.size() - 1);
    }

    /** The centre of segment {@code index}. */
    public double[] segmentCentre(int index) {
        return new double[]{segmentX(index) + (segmentX(index + 1) - segmentX(index)) / 2.0,
                getY() + height / 2.0};
    }

    private int segmentX(int index) {
        // Edges are rounded from a float share so the segments fill the width exactly: width 100
        // with three options gives edges 0, 33, 67, 100, hence widths 33, 34 and 33.
        return getX() + Math.round((float) width * index / options.size());
    }

    private int segmentAt(double mouseX) {
        for (int i = 0; i < options.size(); i++) {
            // The first segment whose right edge lies past the pointer wins; a pointer left of the
            // widget maps to 0 and one at or past the right edge falls through to the last
            // segment.
            if (mouseX < segmentX(i + 1)) {
                return i;
            }
        }
        return options.size() - 1;
    }

    private void choose(int index) {
        int next = Math.clamp(index, 0, options.size() - 1);
        // A click on the already selected segment, or a key press at either end, changes nothing
        // and fires nothing.
        if (next != selected) {
            selected = next;
            onSelect.accept(next);
        }
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        choose(segmentAt(event.x()));
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!active || !visible) {
            return false;
        }
        if (event.isLeft()) {
            choose(selected - 1);
            return true;
        }
        if (event.isRight()) {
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
        int y1 = y0 + height;
        GlassTheme.well(graphics, x0, y0, x1, y1);

        Font font = Minecraft.getInstance().font;
        int hovered = isHovered() ? segmentAt(mouseX) : -1;

        for (int i = 0; i < options.size(); i++) {
            int sx0 = segmentX(i);
            int sx1 = segmentX(i + 1);
            if (i == selected) {
                // The selected segment is a raised glass plate.
                GlassTheme.glass(graphics, sx0 + 1, y0 + 1, sx1 - 1, y1 - 1,
                        GlassTheme.SELECTED);
            } else if (i == hovered && active) {
                graphics.fill(sx0 + 2, y0 + 2, sx1 - 2, y1 - 2, GlassTheme.BUTTON);
            }
            // Skipping dividers beside the selected segment keeps its raised plate from being cut
            // by a line.
            if (i > 0 && i != selected && i - 1 != selected) {
                // Hairline divider between two segments that are both unselected.
                graphics.fill(sx0, y0 + 3, sx0 + 1, y1 - 3, GlassTheme.HAIRLINE);
            }

            Component label = options.get(i);
            int swatch = i < swatches.length ? swatches[i] : 0;
            // A swatch adds 8px, its 5px square plus a 3px gap, so swatch and label are centred
            // together as one block.
            int labelWidth = font.width(label) + (swatch != 0 ? 8 : 0);
            int tx = (sx0 + sx1 - labelWidth) / 2;
            int ty = y0 + (height - font.lineHeight) / 2 + 1;

            if (swatch != 0) {
                // A small 5x5 swatch with clipped corners before the label.
                graphics.fill(tx + 1, ty, tx + 4, ty + 5, swatch);
                graphics.fill(tx, ty + 1, tx + 5, ty + 4, swatch);
                tx += 8;
            }
            int colour = !active ? GlassTheme.TEXT_DISABLED
                    : i == selected ? GlassTheme.TEXT : GlassTheme.TEXT_DIM;
            graphics.text(font, label, tx, ty, colour);
        }
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        output.add(NarratedElementType.TITLE,
                Component.translatable("ouka.glass.narration.toggle", getMessage(), options.get(selected)));
    }
}
