/*
 * Holds one float kept inside [min, max] at two decimals, set from the pointer through at() and
 * clean(). The dragging flag ties onClick to onRelease, so the callback fires once per drag rather
 * than on each move. Each wheel notch, by contrast, changes the value and reports it at once.
 */
package com.ralvivio.v1.client.screen;

import java.util.function.DoubleConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * A horizontal slider over {@code [min, max]}: a track with a gradient fill up to
 * a knob. The value is reported on release after a drag, and on each wheel step.
 */
public final class RangeSlider extends AbstractWidget
{
    private static final int TRACK = 0x80100812;
    private static final int TRACK_EDGE = 0x60FFB7C5;
    private static final int FILL_FROM = 0xC0FF5C8A;
    private static final int FILL_TO = 0xF0FFE4EC;
    private static final int KNOB = 0xFFFFF4F7;
    private static final int KNOB_GLOW = 0x70FFB7C5;

    private final float min;
    private final float max;
    private final float wheelStep;
    private final DoubleConsumer onSettle;

    private float value;
    /**
     * Set by onClick and cleared by onRelease, so a release with no prior click on this widget
     * reports nothing.
     */
    private boolean dragging;

    public RangeSlider(int x, int y, int width, int height, Component name,
                       float min, float max, float wheelStep, float value, DoubleConsumer onSettle)
    {
        super(x, y, width, height, name);
        this.min = min;
        this.max = max;
        this.wheelStep = wheelStep;
        this.onSettle = onSettle;
        this.value = clean(value);
    }

    public float value()
    {
        return value;
    }

    private float clean(double level)
    {
        // Clamp to the range and round to two decimals.
        return Math.round(Math.clamp(level, min, max) * 100.0) / 100.0F;
    }

    private double at(double mouseX)
    {
        // Maps the pointer's x linearly: the left edge gives min and x + width gives max. For
        // example, with min 0, max 2 and width 100, a pointer 25 px in gives 0.5. Points outside
        // the widget are left for clean() to clamp.
        return min + (mouseX - getX()) / (double) this.width * (max - min);
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick)
    {
        dragging = true;
        value = clean(at(event.x()));
    }

    @Override
    protected void onDrag(MouseButtonEvent event, double dragX, double dragY)
    {
        value = clean(at(event.x()));
    }

    @Override
    public void onRelease(MouseButtonEvent event)
    {
        if (dragging)
        {
            dragging = false;
            onSettle.accept(value);
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY)
    {
        if (!isMouseOver(mouseX, mouseY) || scrollY == 0.0)
        {
            return false;
        }
        // Holding Shift gives a fine step of 0.01. Only the sign of scrollY is used, so one large
        // scroll event still moves a single step.
        double step = Minecraft.getInstance().hasShiftDown() ? 0.01 : wheelStep;
        value = clean(value + Math.signum(scrollY) * step);
        onSettle.accept(value);
        return true;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick)
    {
        int x0 = this.getX();
        int x1 = x0 + this.width;
        int mid = this.getY() + this.height / 2;
        graphics.fill(x0, mid - 2, x1, mid + 2, TRACK);
        graphics.horizontalLine(x0, x1 - 1, mid - 3, TRACK_EDGE);
        graphics.horizontalLine(x0, x1 - 1, mid + 2, TRACK_EDGE);
        // The knob's pixel column is the value's fraction of the range times width - 1, rounded.
        // For example, width 101 and a value halfway along gives x0 + 50.
        int filled = x0 + Math.round((value - min) / (max - min) * (this.width - 1));
        // At min there is no fill, only the knob.
        if (filled > x0)
        {
            graphics.fillGradient(x0, mid - 1, filled, mid + 1, FILL_FROM, FILL_TO);
        }
        // Stronger halo while hovered or dragged.
        graphics.fill(filled - 3, mid - 4, filled + 4, mid + 4, dragging || isHovered() ? KNOB_GLOW : 0x40FFB7C5);
        graphics.fill(filled - 1, mid - 3, filled + 2, mid + 3, KNOB);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output)
    {
        output.add(NarratedElementType.TITLE,
                Component.translatable("ouka.terminal.narration.slider", this.getMessage(), AuraText.level(value)));
    }
}
