package com.ralvivio.v1.client.ui.orrery;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * One machine's face, drawn by a {@link MachineScreen} into the rectangle it is laid out to.
 *
 * <p>Settings are written through {@link MachineSettings}; inputs are fed in by key through
 * {@link #setInput(int, double)}.
 */
public abstract class MachinePage
{
    protected int width;
    protected int height;

    private MachineSettings settings = MachineSettings.NONE;

    /** Values fed into the page by key. */
    private final double[] inputs;

    protected MachinePage(int inputs)
    {
        this.inputs = new double[inputs];
    }

    /** The page's title. */
    public abstract String title();

    /**
     * Attaches the sink that receives this page's setting writes. A {@code null} sink is replaced by
     * {@link MachineSettings#NONE}.
     */
    public void attach(MachineSettings settings)
    {
        // Replacing null with NONE means commit() never needs its own null check.
        this.settings = settings == null ? MachineSettings.NONE : settings;
    }

    public void setInput(int key, double value)
    {
        inputs[key] = value;
    }

    public double input(int key)
    {
        return inputs[key];
    }

    /** Sends a setting value through the attached sink. */
    protected void commit(int key, double value)
    {
        settings.send(key, value);
    }

    /** Sets the page's size, in the screen's design pixels. */
    public void layout(int width, int height)
    {
        this.width = width;
        this.height = height;
    }

    /**
     * Paints one frame. {@code dt} is seconds since the last frame, for pages that animate, and
     * ignored by the rest.
     */
    public abstract void render(GuiGraphicsExtractor graphics, int mouseX, int mouseY, double dt);

    /** The pointer pressed at ({@code x}, {@code y}) in design pixels. */
    public abstract void press(double x, double y);

    /** The pointer moved while held. */
    public abstract void drag(double x, double y);

    /** The pointer was released. */
    public abstract void release();

    /** The wheel moved by {@code amount} at the pointer position {@code (x, y)}. */
    public void scroll(double x, double y, double amount)
    {
    }
}
