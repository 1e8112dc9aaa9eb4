/*
 * Draws the isostatic press container screen as a translucent rounded panel that fades and zooms
 * in over a dimmed, vignetted world. The slots sit in sunken wells on the left, and an
 * IsostaticPressPage control column sits on the right. Each frame, extractRenderState advances a
 * spring from 0 toward 1 and uses its position both as the alpha factor for every fill and text
 * and for a centred zoom that starts at 0.90. extractBackground feeds the page the menu's rate,
 * phase and running state, then draws the panel, wells and page. extractContents draws the titles,
 * items and stack counts.
 */
package com.ralvivio.v1.client.screen;

import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.client.ui.orrery.GlassPanel;
import com.ralvivio.v1.client.ui.orrery.IsostaticPressPage;
import com.ralvivio.v1.client.ui.orrery.OrreryImage;
import com.ralvivio.v1.client.ui.orrery.Spring;
import com.ralvivio.v1.client.ui.orrery.Squircle;
import com.ralvivio.v1.industry.press.IsostaticPressMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * The isostatic press as a pane over the world. The control page is held in a right column beside
 * the slots. The world keeps ticking behind the pane.
 */
public class IsostaticPressScreen extends AbstractContainerScreen<IsostaticPressMenu> {

    static final int IMAGE_W = 300;
    static final int IMAGE_H = 186;
    static final int RADIUS_PANEL = 14;

    static final int COLUMN_X = 190;
    static final int COLUMN_Y = 26;

    private static final double START_SCALE = 0.90;
    private static final double OPEN_OMEGA = 20.0;

    private static final Identifier VIGNETTE = OukaMod.id("textures/gui/sun_v2/vignette.png");
    private static final int VIGNETTE_SIZE = 256;

    private static final int DIM = 0x73000000;
    private static final int PANEL_FILL = 0x8C0E1016;
    private static final int PANEL_TOP_LIGHT = 0x40FFFFFF;
    private static final int WELL = 0x1AFFFFFF;
    private static final int WELL_EDGE = 0x29FFFFFF;
    private static final int TEXT = 0xFFF5F5F7;
    private static final int DIM_TEXT = 0xFF86868B;
    private static final int ARROW = 0x66FFFFFF;

    private final IsostaticPressPage page;
    /**
     * Eases from 0 toward 1 once rendering starts; its position drives both the fade and the zoom.
     */
    private final Spring open = new Spring(0.0, OPEN_OMEGA, 1.0);
    /**
     * Zero means no frame has been timed yet, so the first spring step gets a dt of 0.
     */
    private long lastNanos;
    /**
     * Handed to the page's render so its own animations advance on the same per-frame clock as the
     * entry spring.
     */
    private double frameDt;

    public IsostaticPressScreen(IsostaticPressMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, IMAGE_W, IMAGE_H);
        this.page = new IsostaticPressPage(new Words());
    }

    private static final class Words implements IsostaticPressPage.Words {
        @Override public String unit() {
            return Component.translatable("ouka.isostatic_press.screen.items_per_minute").getString();
        }

        @Override public String state(boolean running, boolean waiting) {
            // Reuses the crusher's state strings; running wins over waiting, and waiting shows as
            // blocked.
            String key = running ? "ouka.crusher.state.running"
                    : waiting ? "ouka.crusher.state.blocked" : "ouka.crusher.state.idle";
            return Component.translatable(key).getString();
        }

        @Override public String gauge() {
            return Component.translatable("ouka.isostatic_press.screen.gauge").getString();
        }
    }

    /** Has the entry eased in fully? */
    public boolean fullyOpen() {
        // The threshold sits just under 1.0, so a spring that settles a hair short of its target
        // still counts as open.
        return open.position() >= 0.999;
    }

    public IsostaticPressPage pressPage() {
        return page;
    }

    @Override
    public boolean isPauseScreen() {
        return false; // the sim keeps spinning behind the pane
    }

    private double fade() {
        // Clamped to 0..1 so alpha scaling never gets a factor outside that range; the zoom
        // applies its own 1.03 ceiling separately.
        return Math.clamp(open.position(), 0.0, 1.0);
    }

    private void tickSprings() {
        long now = System.nanoTime();
        // Seconds since the previous frame; for example, 16,666,667 ns gives about 0.0167 s.
        double dt = lastNanos == 0L ? 0.0 : (now - lastNanos) / 1.0e9;
        lastNanos = now;
        this.frameDt = dt;
        // The target is set to 1 on every frame, so only opening is animated here.
        open.setTarget(1.0);
        open.step(dt);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        tickSprings();
        double f = fade();
        // The dim overlay and the vignette fade in with the same factor as the panel.
        graphics.fill(0, 0, width, height, GlassPanel.scaleAlpha(DIM, f));
        OrreryImage.blit(graphics, VIGNETTE, VIGNETTE_SIZE, 0, 0, width, height,
                GlassPanel.scaleAlpha(0xFFFFFFFF, f));

        // The zoom is allowed a slight overshoot: p = 0 gives scale 0.90, p = 0.5 gives 0.95, and
        // p = 1.03 gives 0.90 + 0.10 × 1.03 = 1.003.
        double p = Math.clamp(open.position(), 0.0, 1.03);
        double scale = START_SCALE + (1.0 - START_SCALE) * p;
        double cx = leftPos + IMAGE_W / 2.0;
        double cy = topPos + IMAGE_H / 2.0;
        // The translate, scale, translate-back sequence pivots the zoom on the panel's centre
        // instead of the screen origin; the pop restores the matrix for anything drawn afterwards.
        graphics.pose().pushMatrix();
        graphics.pose().translate((float) cx, (float) cy);
        graphics.pose().scale((float) scale);
        graphics.pose().translate((float) -cx, (float) -cy);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.pose().popMatrix();
    }

    /** Panel and widgets only; titles go in contents. */
    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int x = leftPos;
        int y = topPos;
        double f = fade();

        page.setOpen(f);
        // The page is refreshed from the menu on every frame before it is drawn, so it always
        // shows the latest synced values.
        page.setServer(menu.crushesPerMinute(), menu.phase(), menu.running(), false);

        GlassPanel.shadows(graphics, x, y, x + IMAGE_W, y + IMAGE_H, 1.0, f);
        panelFill(graphics, x, y, IMAGE_W, IMAGE_H, f);

        // sunken wells around each slot — the standard 18 px vanilla cell
        for (Slot slot : menu.slots) {
            // Slot coordinates are relative to the panel; the well extends 1 px past the 16 px
            // item on each side, giving 18 px.
            well(graphics, x + slot.x - 1, y + slot.y - 1, x + slot.x + 17, y + slot.y + 17, f);
        }
        // the input → output affordance between the side columns
        graphics.fill(x + 46 + 22, y + 40 + 8, x + 110 - 6, y + 40 + 10,
                GlassPanel.scaleAlpha(ARROW, f));

        // the control page column
        graphics.pose().pushMatrix();
        // The page draws in local coordinates; the mouse is shifted by the same offset, just as
        // mouseClicked does.
        graphics.pose().translate(x + COLUMN_X, y + COLUMN_Y);
        // This 100 by 110 size must match the hit box in mouseClicked, or clicks and drawing will
        // disagree.
        page.layout(100, 110);
        page.render(graphics, mouseX - x - COLUMN_X, mouseY - y - COLUMN_Y, frameDt);
        graphics.pose().popMatrix();

    }

    /** Titles and the items with their counts. */
    @Override
    public void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int x = leftPos;
        int y = topPos;
        double f = fade();

        GlassPanel.text(graphics, title.getString(), x + 12, y + 8, 1.0, GlassPanel.scaleAlpha(TEXT, f));
        GlassPanel.text(graphics, Component.translatable("ouka.isostatic_press.screen.input").getString(),
                x + 46, y + 40 - 11, 0.8, GlassPanel.scaleAlpha(DIM_TEXT, f));
        GlassPanel.text(graphics, Component.translatable("ouka.isostatic_press.screen.output").getString(),
                x + 110, y + 40 - 11, 0.8, GlassPanel.scaleAlpha(DIM_TEXT, f));
        GlassPanel.text(graphics, playerInventoryTitle.getString(), x + 12, y + 102 - 11,
                0.8, GlassPanel.scaleAlpha(DIM_TEXT, f));

        for (Slot slot : menu.slots) {
            ItemStack stack = slot.getItem();
            if (stack.isEmpty()) {
                continue;
            }
            graphics.item(stack, x + slot.x, y + slot.y);
            // Single items show no number; larger stacks get a small count.
            if (stack.getCount() > 1) {
                String count = Integer.toString(stack.getCount());
                double k = 0.6;
                int w = GlassPanel.textWidth(count, k);
                // Right-aligned so the count ends 17 px into the slot; for example, a 6 px wide
                // count starts at slot.x + 11.
                GlassPanel.text(graphics, count, x + slot.x + 17 - w, y + slot.y + 10,
                        k, GlassPanel.scaleAlpha(TEXT, f));
            }
        }
    }

    // ── input ────────────────────────────────────────────────────────────────

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mx = event.x() - leftPos - COLUMN_X;
        double my = event.y() - topPos - COLUMN_Y;
        // Clicks inside the column go to the page and are consumed, so they never reach slot
        // handling; all other clicks fall through to the base screen.
        if (mx >= 0 && my >= 0 && mx < 100 && my < 110) {
            page.press(mx, my);
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    // ── drawing helpers ──────────────────────────────────────────────────────

    private static void well(GuiGraphicsExtractor g, int x0, int y0, int x1, int y1, double f) {
        Squircle.fill(g, x0, y0, x1, y1, 4, GlassPanel.scaleAlpha(WELL, f));
        // The rim uses the same colour for both of its tones, so the well's edge is uniform.
        Squircle.rim(g, x0, y0, x1, y1, 4, GlassPanel.scaleAlpha(WELL_EDGE, f), GlassPanel.scaleAlpha(WELL_EDGE, f));
    }

    private static void panelFill(GuiGraphicsExtractor g, int x0, int y0, int w, int h, double f) {
        Squircle.fill(g, x0, y0, x0 + w, y0 + h, RADIUS_PANEL, GlassPanel.scaleAlpha(PANEL_FILL, f));
        // The rim pairs a light tone with a faint dark tone, and both fade with f.
        Squircle.rim(g, x0, y0, x0 + w, y0 + h, RADIUS_PANEL,
                GlassPanel.scaleAlpha(0x5AFFFFFF, f), GlassPanel.scaleAlpha(0x14000000, f));
        // A 1 px highlight along the top edge, inset by the corner radius so it covers only the
        // straight part and not the rounded corners.
        g.fill(x0 + RADIUS_PANEL, y0, x0 + w - RADIUS_PANEL, y0 + 1,
                GlassPanel.scaleAlpha(PANEL_TOP_LIGHT, f));
    }
}
