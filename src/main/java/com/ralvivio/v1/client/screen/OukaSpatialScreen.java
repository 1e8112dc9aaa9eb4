package com.ralvivio.v1.client.screen;

import com.ralvivio.v1.client.ui.orrery.GlassPanel;
import com.ralvivio.v1.client.ui.orrery.Squircle;
import com.ralvivio.v1.industry.thermal.OukaSpringPhysics;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

/**
 * Base for the OUKA spatial screens: one glass panel with a department
 * visualizer, a spring-driven open animation and a row of toggle pills.
 * A subclass supplies the hero number, the status line, the visualizer and
 * the toggles.
 *
 * <p>{@link #isPauseScreen} is {@code false}, so opening one of these screens
 * never pauses the game.
 */
public abstract class OukaSpatialScreen<M extends AbstractContainerMenu> extends AbstractContainerScreen<M> {

    /** Panel geometry in GUI pixels. */
    public static final int PANEL_W = 300;
    public static final int PANEL_H = 200;
    private static final int RADIUS = 14;

    // Panel paint: a translucent glass surface.
    public static final int PANEL_FILL = 0xD60A0B0E;
    private static final int RIM_TOP = 0x40FFFFFF;
    private static final int RIM_BOTTOM = 0x0AFFFFFF;
    private static final int DIM = 0x66000000;

    private static final int PILL_OFF = 0x1AFFFFFF;
    private static final int PILL_OFF_TEXT = 0xFFA1A1A6;
    private static final int PILL_ON = 0xF2F5F5F7;
    private static final int PILL_ON_TEXT = 0xFF0A0B0E;

    private static final int PAD = 16;
    private static final int TOGGLE_H = 18;
    private static final int TOGGLE_GAP = 6;
    private static final double TITLE_SIZE = 1.0;
    private static final double PILL_SIZE = 0.9;
    private static final double HERO_SIZE = 3.0;
    private static final int PILL_PAD = 10;

    /** Entry spring; its position drives the panel's fade and scale. */
    private final OukaSpringPhysics open = OukaSpringPhysics.modal(450, 30, 0.7).reset(0);
    /**
     * NaN marks that no frame has been drawn, so the first frame does not step the spring.
     */
    private double lastClock = Double.NaN;
    private int cursorX = -1;
    private int cursorY = -1;

    protected OukaSpatialScreen(M menu, Inventory inventory, Component title) {
        super(menu, inventory, title, PANEL_W, PANEL_H);
        // The spring starts at 0 and heads for 1, so the panel animates open on first show.
        open.setTarget(1.0);
    }

    /** Opening one of these screens never pauses the game. */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /** The one large number in this department's own wording. */
    protected abstract String heroText();

    /** Short state word painted under the title. */
    protected abstract String statusText();

    /** Colour of the status dot. */
    protected abstract int statusColour();

    /** Draw the department visualizer inside the given body rect, at {@code clock} seconds. */
    protected abstract void drawVisualizer(GuiGraphicsExtractor g, int x, int y, int w, int h, double clock);

    protected abstract int toggleCount();

    protected abstract String toggleLabel(int index);

    protected abstract boolean toggleOn(int index);

    /** World-time seconds (game ticks + partial), or 0 without a level. */
    protected double clockSeconds(float partialTick) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return 0.0;
        }
        // Twenty game ticks per second; a paused or lagging world slows the clock and so the
        // animations.
        return ((double) mc.level.getGameTime() + partialTick) / 20.0;
    }

    /** Current open-spring position (0 = closed, ~1 = settled, brief overshoot above). */
    protected double entryPosition() {
        return open.position();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        double clock = clockSeconds(partialTick);
        if (!Double.isNaN(lastClock)) {
            // Steps by world time elapsed since the last frame, so the spring is bound to the
            // world clock rather than wall time.
            open.step(clock - lastClock);
        }
        lastClock = clock;
        cursorX = mouseX;
        cursorY = mouseY;

        // Overshoot is capped at 1.03, limiting the scale to 1.0018; fade is capped at 1 so alpha
        // never exceeds the colour's own.
        double p = Math.clamp(open.position(), 0.0, 1.03);
        double fade = Math.clamp(p, 0.0, 1.0);
        // The panel grows from 94 % at p = 0 to full size at p = 1.
        double scale = 0.94 + 0.06 * p;
        double cx = leftPos + PANEL_W / 2.0;
        double cy = topPos + PANEL_H / 2.0;

        // Dim the whole screen.
        graphics.fill(0, 0, width, height, GlassPanel.scaleAlpha(DIM, fade));

        // Spring-scale the panel about its centre.
        graphics.pose().pushMatrix();
        // Translate, scale, translate back scales about the panel centre instead of the screen
        // origin.
        graphics.pose().translate((float) cx, (float) cy);
        graphics.pose().scale((float) scale);
        graphics.pose().translate((float) -cx, (float) -cy);

        int x0 = leftPos;
        int y0 = topPos;
        int x1 = x0 + PANEL_W;
        int y1 = y0 + PANEL_H;

        GlassPanel.shadows(graphics, x0, y0, x1, y1, 1.0, fade);
        Squircle.fill(graphics, x0, y0, x1, y1, RADIUS, GlassPanel.scaleAlpha(PANEL_FILL, fade));
        Squircle.rim(graphics, x0, y0, x1, y1, RADIUS, GlassPanel.scaleAlpha(RIM_TOP, fade), GlassPanel.scaleAlpha(RIM_BOTTOM, fade));

        drawHeader(graphics, x0, y0, fade);
        // The visualizer body is 268 by 78 pixels, starting 72 pixels down below the header.
        drawVisualizer(graphics, x0 + PAD, y0 + 72, PANEL_W - PAD * 2, 78, clock);
        drawToggles(graphics, x0, y1 - PAD - TOGGLE_H, fade);
        drawCursorHighlight(graphics, x0, y0, x1, y1, fade);

        // Pops the matrix pushed above; every push needs its pop or later drawing stays scaled.
        graphics.pose().popMatrix();
    }

    private void drawHeader(GuiGraphicsExtractor g, int x0, int y0, double fade) {
        GlassPanel.text(g, title.getString(), x0 + PAD, y0 + 12, TITLE_SIZE,
                GlassPanel.scaleAlpha(PILL_OFF_TEXT, fade));

        // Status line: a small coloured dot + the state word.
        int dotY = y0 + 30;
        Squircle.fill(g, x0 + PAD, dotY, x0 + PAD + 6, dotY + 6, 3, GlassPanel.scaleAlpha(statusColour(), fade));
        GlassPanel.text(g, statusText(), x0 + PAD + 12, y0 + 28, PILL_SIZE,
                GlassPanel.scaleAlpha(0xFF6E6E73, fade));

        // The hero readout in the display face.
        GlassPanel.display(g, heroText(), x0 + PAD, y0 + 42, HERO_SIZE,
                GlassPanel.scaleAlpha(0xFFF5F5F7, fade));
    }

    private void drawToggles(GuiGraphicsExtractor g, int x0, int y, double fade) {
        int x = x0 + PAD;
        for (int i = 0; i < toggleCount(); i++) {
            // Widths are measured the same way in toggleAt, so hit tests line up with the drawn
            // pills.
            int w = toggleWidth(i);
            boolean on = toggleOn(i);
            int fill = on ? PILL_ON : PILL_OFF;
            int text = on ? PILL_ON_TEXT : PILL_OFF_TEXT;
            GlassPanel.pill(g, x, y, x + w, y + TOGGLE_H, 9,
                    GlassPanel.scaleAlpha(fill, fade), GlassPanel.scaleAlpha(RIM_TOP, fade));
            GlassPanel.text(g, toggleLabel(i), x + PILL_PAD / 2, y + 5, PILL_SIZE,
                    GlassPanel.scaleAlpha(text, fade));
            x += w + TOGGLE_GAP;
        }
    }

    private int toggleWidth(int i) {
        return GlassPanel.textWidth(toggleLabel(i), PILL_SIZE) + PILL_PAD;
    }

    /** A soft catchlight under the cursor while it is inside the panel. */
    private void drawCursorHighlight(GuiGraphicsExtractor g, int x0, int y0, int x1, int y1, double fade) {
        // Uses the cursor from the last frame in screen coordinates, while the panel is scaled, so
        // the highlight can sit slightly off near the edges.
        if (cursorX < x0 || cursorX > x1 || cursorY < y0 || cursorY > y1) {
            return;
        }
        Squircle.catchlight(g, cursorX - 28, cursorY - 28, cursorX + 28, cursorY + 28, 28,
                GlassPanel.scaleAlpha(0x14FFFFFF, fade));
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Clicks outside every pill go to the base screen's normal handling.
        int index = toggleAt(event.x(), event.y());
        if (index < 0) {
            return super.mouseClicked(event, doubleClick);
        }
        // Toggles reach the menu as button ids starting at 64.
        Minecraft mc = Minecraft.getInstance();
        MultiPlayerGameMode gameMode = mc.gameMode;
        if (gameMode != null) {
            // Button id is 64 + index, so the menu must read toggles from 64 up.
            gameMode.handleInventoryButtonClick(menu.containerId, 64 + index);
        }
        // A click on a pill is consumed even when there is no game mode to send it to.
        return true;
    }

    private int toggleAt(double mx, double my) {
        // Hit testing ignores the spring scale, so pills match the unscaled layout once the panel
        // settles.
        int y = topPos + PANEL_H - PAD - TOGGLE_H;
        if (my < y || my > y + TOGGLE_H) {
            return -1;
        }
        int x = leftPos + PAD;
        for (int i = 0; i < toggleCount(); i++) {
            int w = toggleWidth(i);
            if (mx >= x && mx <= x + w) {
                return i;
            }
            x += w + TOGGLE_GAP;
        }
        return -1;
    }
}
