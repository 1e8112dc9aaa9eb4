/*
 * Holds an integer between min and max and maps it to a knob position along a recessed track. A
 * press starts a drag and sets the value from the pointer's x, each drag event updates it, and the
 * release clears the drag flag and reports the value once through onSettle. Scroll and Left/Right
 * steps move by one and report immediately. While a drag is in progress setValueQuietly is
 * ignored, so an outside refresh cannot pull the knob away from under the pointer.
 */
package com.ralvivio.v1.client.screen.glass;

import java.util.function.IntConsumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * A frosted slider: a recessed track, a value-fill up to the knob, and a glass
 * knob.
 *
 * <p>The value is apply-on-release: a drag only moves the knob, and
 * {@code onSettle} fires once on mouse-up. A scroll or arrow-key step settles
 * at once.
 */
public class GlassSlider extends AbstractWidget {
    private static final int KNOB_WIDTH = 6;

    private final int min;
    private final int max;
    private final IntConsumer onSettle;
    private int value;
    /**
     * Set by onClick and cleared by onRelease; it gates both the settle callback and quiet
     * updates.
     */
    private boolean dragging;

    public GlassSlider(int x, int y, int width, int height, Component name,
                       int min, int max, int value, IntConsumer onSettle) {
        super(x, y, width, height, name);
        this.min = min;
        this.max = max;
        this.onSettle = onSettle;
        // Requires min no greater than max; otherwise Math.clamp throws IllegalArgumentException
        // here.
        this.value = Math.clamp(value, min, max);
    }

    public int value() {
        return value;
    }

    public boolean dragging() {
        return dragging;
    }

    /** Sets the value without firing {@code onSettle}; ignored while dragging. */
    public void setValueQuietly(int value) {
        if (!dragging) {
            this.value = Math.clamp(value, min, max);
        }
    }

    /** The x at which the knob's centre sits for a value. */
    public double knobX(int value) {
        // Knob centres run from half a knob width inside the left edge to half a knob width inside
        // the right, so the knob never overhangs the track.
        int x0 = getX() + KNOB_WIDTH / 2;
        int x1 = getX() + width - KNOB_WIDTH / 2;
        return x0 + (double) (Math.clamp(value, min, max) - min) / (max - min) * (x1 - x0);
    }

    private int valueAt(double mouseX) {
        // Inverse of knobX: for x 0, width 106 and range 0..10, a pointer at 53 gives t =
        // (53-3)/100 = 0.5 and value 5; the Math.max guard keeps the divisor positive when the
        // widget is no wider than the knob.
        double t = (mouseX - getX() - KNOB_WIDTH / 2.0) / Math.max(1, width - KNOB_WIDTH);
        return Math.clamp(min + Math.round(t * (max - min)), min, max);
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        dragging = true;
        value = valueAt(event.x());
    }

    @Override
    protected void onDrag(MouseButtonEvent event, double dragX, double dragY) {
        value = valueAt(event.x());
    }

    @Override
    public void onRelease(MouseButtonEvent event) {
        // Only a release that follows this widget's own click settles, so onSettle fires once per
        // drag.
        if (dragging) {
            dragging = false;
            onSettle.accept(value);
        }
    }

    private void step(int by) {
        // Reports even when the clamp leaves the value unchanged, such as Right at max.
        value = Math.clamp(value + by, min, max);
        onSettle.accept(value);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (active && isMouseOver(mouseX, mouseY) && scrollY != 0) {
            step(scrollY > 0 ? 1 : -1);
            return true;
        }
        return false;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!active || !visible) {
            return false;
        }
        if (event.isLeft()) {
            step(-1);
            return true;
        }
        if (event.isRight()) {
            step(1);
            return true;
        }
        return false;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int x0 = getX();
        int x1 = x0 + width;
        int mid = getY() + height / 2;

        GlassTheme.well(graphics, x0, mid - 3, x1, mid + 3);

        // Value fill from the track's left edge up to the knob.
        int knob = (int) Math.round(knobX(value));
        if (knob > x0 + 2) {
            graphics.fill(x0 + 1, mid - 2, knob, mid + 2, active ? GlassTheme.ACCENT : GlassTheme.BUTTON);
        }

        int kx0 = knob - KNOB_WIDTH / 2;
        int ky0 = getY() + 1;
        int ky1 = getY() + height - 1;
        // The knob stays bright while dragged as well as on hover or focus, so it remains lit if
        // the pointer leaves the widget mid-drag.
        boolean hot = dragging || isHoveredOrFocused();
        GlassTheme.glass(graphics, kx0, ky0, kx0 + KNOB_WIDTH, ky1,
                !active ? GlassTheme.BUTTON : hot ? GlassTheme.KNOB : 0xE6F5F5F7);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        output.add(NarratedElementType.TITLE,
                Component.translatable("ouka.glass.narration.slider", getMessage(), value));
    }
}
