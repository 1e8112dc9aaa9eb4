package com.ralvivio.v1.client.screen;

import com.ralvivio.v1.client.OukaClientSounds;
import com.ralvivio.v1.common.component.BeaconTuningComponent;
import com.ralvivio.v1.common.registry.OukaSounds;

import java.util.function.DoubleConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * The level gauge: a fine glowing track with a gradient fill and a small bright
 * knob. Drag it (or click to jump) to tune, and the scroll wheel nudges it — coarse
 * without Shift, fine with.
 *
 * <p>{@link #onChange} fires whenever the quantised value changes, and
 * {@link #onSettle} once when a drag is released or after a scroll step.
 */
public final class HoloSlider extends AbstractWidget {

    private static final int TRACK = 0x80100812;      // dim navy channel
    private static final int TRACK_EDGE = 0x60FFB7C5;
    private static final int FILL_FROM = 0xC0FF5C8A;
    private static final int FILL_TO = 0xF0FFE4EC;
    private static final int TICK = 0x50FFFFFF;
    private static final int KNOB = 0xFFFFF4F7;
    private static final int KNOB_GLOW = 0x70FFB7C5;

    private final boolean editable;
    private final DoubleConsumer onChange;
    private final Runnable onSettle;

    private float value;
    private boolean dragging;

    public HoloSlider(int x, int y, int width, int height, Component name,
                      float value, boolean editable, DoubleConsumer onChange, Runnable onSettle) {
        super(x, y, width, height, name);
        // Values are quantised on every entry point (here, setValueQuietly and set), so the stored
        // value is always on the quantised grid and the inequality test in set compares like with
        // like.
        this.value = BeaconTuningComponent.quantise(value);
        this.editable = editable;
        this.onChange = onChange;
        this.onSettle = onSettle;
        // A non-editable slider is inactive, so it still draws and narrates but ignores input; the
        // editable checks in the handlers guard the same rule.
        this.active = editable;
    }

    public float value() {
        return value;
    }

    /** Is the knob under the player’s hand? */
    public boolean dragging() {
        return dragging;
    }

    /** Follow the server unless the player is mid-drag (their hand is ahead of the round-trip). */
    public void setValueQuietly(float v) {
        // While dragging, server updates are dropped so a late echo of an older value cannot pull
        // the knob back under the player's hand.
        if (!dragging) {
            this.value = BeaconTuningComponent.quantise(v);
        }
    }

    private void set(double raw) {
        float v = BeaconTuningComponent.quantise((float) raw);
        // Only a change of the quantised value fires onChange and the tick sound, so a drag within
        // one step sends nothing.
        if (v != value) {
            value = v;
            onChange.accept(v);
            // The gauge answers under the hand — a muffled tick, paced so a fast
            // drag doesn't machine-gun.
            OukaClientSounds.uiThrottled(OukaSounds.TERMINAL_ADJUST, 0.5f, 1.0f);
        }
    }

    private double levelAt(double mouseX) {
        // Maps the pointer onto the 0–5 level range across the widget's width: on a 100px slider,
        // 40px in from the left gives 2.0. Points outside the widget give values below 0 or above
        // 5, which are left to quantise.
        return ((mouseX - getX()) / (double) width) * 5.0;
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        if (!editable) return;
        // Dragging is set before the value, so a server update that arrives mid-click cannot
        // overwrite it, and onRelease knows to settle.
        dragging = true;
        set(levelAt(event.x()));
    }

    @Override
    protected void onDrag(MouseButtonEvent event, double dragX, double dragY) {
        if (editable) set(levelAt(event.x()));
    }

    @Override
    public void onRelease(MouseButtonEvent event) {
        // Settles only after a drag that began in onClick, so a release without a press never
        // calls onSettle.
        if (dragging) {
            dragging = false;
            onSettle.run();
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Returning false lets the scroll pass to other widgets when the slider is locked, not
        // under the pointer, or the scroll is purely horizontal.
        if (!editable || !isMouseOver(mouseX, mouseY) || scrollY == 0) return false;
        // One notch = 0.1; hold Shift for the finest 0.01.
        double step = Minecraft.getInstance().hasShiftDown() ? 0.01 : 0.10;
        set(value + Math.signum(scrollY) * step);
        // A scroll has no release, so each notch settles straight away, even when quantising left
        // the value unchanged.
        onSettle.run();
        return true;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        int x0 = getX(), y0 = getY(), x1 = x0 + width, y1 = y0 + height;
        int mid = (y0 + y1) / 2;

        // Showcase/locked grey out — they can measure, not touch.
        int from = editable ? FILL_FROM : 0x80A0A0A0;
        int to = editable ? FILL_TO : 0xA0D0D0D0;

        // The channel, with a 1px frame so the slot has weight even on empty.
        g.fill(x0, mid - 2, x1, mid + 2, TRACK);
        g.horizontalLine(x0, x1 - 1, mid - 3, TRACK_EDGE);
        g.horizontalLine(x0, x1 - 1, mid + 2, TRACK_EDGE);

        // Index ticks at each whole level, longer at both ends.
        for (int i = 0; i <= 5; i++) {
            // Ticks are spread over width - 1 so the last one lands on the final pixel column
            // rather than one past it.
            int tx = x0 + Math.round(i / 5.0F * (width - 1));
            int h = (i % 5 == 0) ? 3 : 1;
            g.verticalLine(tx, mid + 3, mid + 3 + h, TICK);
        }

        // The fill.
        int fillX = x0 + Math.round(value / 5.0F * (width - 1));
        // At level 0 the gradient would be zero-wide, so the fill is skipped and only the knob is
        // drawn.
        if (fillX > x0) {
            g.fillGradient(x0, mid - 1, fillX, mid + 1, from, to);
        }

        // The knob — a soft halo, and brighter still while the hand is on it.
        boolean hot = dragging || isHovered();
        g.fill(fillX - 3, mid - 4, fillX + 4, mid + 4, hot ? KNOB_GLOW : 0x40FFB7C5);
        g.fill(fillX - 1, mid - 3, fillX + 2, mid + 3, editable ? KNOB : 0xFFB0B0B0);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        output.add(NarratedElementType.TITLE,
            Component.translatable("ouka.terminal.narration.slider", getMessage(), AuraText.level(value)));
    }
}
