package com.ralvivio.v1.client.ui.orrery;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * The window a machine opens: OrreryScreen's shell around one {@link MachinePage}.
 *
 * <p>The page works in framebuffer pixels: the graphics pose is scaled down by the GUI scale for
 * drawing, and pointer positions are scaled up by it before they reach the page.
 */
public class MachineScreen extends OrreryScreen
{
    private final MachinePage page;
    private long lastNanos;

    public MachineScreen(Component title, MachinePage page, MachineSettings settings)
    {
        super(title);
        this.page = page;
        page.attach(settings);
    }

    public MachinePage page()
    {
        return page;
    }

    /** The framebuffer-px per GUI-px factor — the page's coordinate space. */
    public double designScale()
    {
        Minecraft mc = Minecraft.getInstance();
        // This falls back to 1 before the window exists. The floor of 1 keeps the division in
        // toGui and the pose scale from ever shrinking the page below GUI pixels.
        return mc == null || mc.getWindow() == null ? 1 : Math.max(1, mc.getWindow().getGuiScale());
    }

    public double toGui(double v)
    {
        return v / designScale();
    }

    private int designWidth()
    {
        return (int) Math.round(this.width * this.designScale());
    }

    private int designHeight()
    {
        return (int) Math.round(this.height * this.designScale());
    }

    @Override
    public boolean isPauseScreen()
    {
        // Machine screens never pause the game.
        return false;
    }

    @Override
    protected void init()
    {
        page.layout(this.designWidth(), this.designHeight());
    }

    @Override
    protected void paintBackdrop(GuiGraphicsExtractor graphics)
    {
        graphics.fill(0, 0, this.width, this.height, 0xFF0B0C0F);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick)
    {
        // Advance the shell's clock and measure the time since the last frame.
        tickClock();
        long now = System.nanoTime();
        // The first frame reports dt = 0 instead of the time since the nanoTime epoch.
        double dt = this.lastNanos == 0 ? 0 : (now - this.lastNanos) / 1e9;
        this.lastNanos = now;
        double s = this.designScale();

        this.paintBackdrop(graphics);

        // Draw the page in framebuffer pixels: scale the pose down by the GUI scale, and hand the
        // page the pointer in the same space.
        graphics.pose().pushMatrix();
        // The pose is scaled down by 1/s so the page can draw in framebuffer pixels. The push and
        // pop must stay paired around the page's render, or the scale leaks into later drawing.
        graphics.pose().scale((float) (1 / s));

        // Layout is refreshed on every frame because the GUI scale or window size may have changed
        // since init.
        this.page.layout(this.designWidth(), this.designHeight());
        // The pointer is scaled up by s into the same framebuffer space the page draws in.
        this.page.render(
            graphics, (int) Math.round(mouseX * s), (int) Math.round(mouseY * s), dt);

        graphics.pose().popMatrix();
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick)
    {
        double s = this.designScale();
        this.page.press(event.x() * s, event.y() * s);
        // Every pointer event returns true, claiming it for the page, whichever button or wheel
        // axis it came from.
        return true;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy)
    {
        double s = this.designScale();
        this.page.drag(event.x() * s, event.y() * s);
        return true;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event)
    {
        this.page.release();
        return true;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY)
    {
        double s = this.designScale();
        // Only vertical wheel motion reaches the page. Horizontal scroll is dropped.
        this.page.scroll(mouseX * s, mouseY * s, scrollY);
        return true;
    }
}
