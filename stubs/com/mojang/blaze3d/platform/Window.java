/** Stand-in for Minecraft's Window (not the real class): the window size and the GUI scale computed from it; no window is opened. */
package com.mojang.blaze3d.platform;

/** The game window: its size in pixels and the GUI scale derived from it. */
public class Window {
    private int width;
    private int height;
    private int guiScaleSetting;
    private int guiScale;
    private int guiScaledWidth;
    private int guiScaledHeight;

    public Window(int width, int height) {
        this.width = width;
        this.height = height;
        setGuiScale(calculateScale(0));
    }

    /** The largest scale (up to the setting, 0 = no limit) at which the GUI still has 320 x 240 units. */
    public int calculateScale(int setting) {
        int scale = 1;
        while (scale != setting && scale < width && scale < height
                && width / (scale + 1) >= 320 && height / (scale + 1) >= 240) {
            scale++;
        }
        return scale;
    }

    public void setGuiScale(int scale) {
        guiScale = Math.max(1, scale);
        guiScaledWidth = (width + guiScale - 1) / guiScale;
        guiScaledHeight = (height + guiScale - 1) / guiScale;
    }

    /** Resizes the window and recomputes the GUI size. */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        setGuiScale(calculateScale(guiScaleSetting));
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getGuiScale() {
        return guiScale;
    }

    public int getGuiScaledWidth() {
        return guiScaledWidth;
    }

    public int getGuiScaledHeight() {
        return guiScaledHeight;
    }

    /**
     * Always 0 here; in Minecraft this is the GLFW handle of the opened window.
     */
    public long handle() {
        return 0L;
    }
}
