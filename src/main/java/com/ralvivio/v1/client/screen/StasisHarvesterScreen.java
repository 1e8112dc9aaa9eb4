package com.ralvivio.v1.client.screen;

import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.client.ui.orrery.GlassPanel;
import com.ralvivio.v1.client.ui.orrery.OrreryImage;
import com.ralvivio.v1.client.ui.orrery.Spring;
import com.ralvivio.v1.client.ui.orrery.Squircle;
import com.ralvivio.v1.client.ui.orrery.StasisHarvesterPage;
import com.ralvivio.v1.industry.grinder.GrinderState;
import com.ralvivio.v1.industry.harvester.StasisHarvesterMenu;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Screen for the Stasis Harvester: a glass panel with the item slots and the
 * player inventory, and a StasisHarvesterPage in the center column whose
 * intents are forwarded to the menu as button clicks.
 */
public class StasisHarvesterScreen extends AbstractContainerScreen<StasisHarvesterMenu> {

    /** Panel pixel size. */
    static final int IMAGE_W = 392, IMAGE_H = 230;
    /** Corner radius of the panel. */
    static final int RADIUS_PANEL = 14;
    /** Top-left of the page viewport, relative to the panel. */
    static final int COLUMN_X = 196, COLUMN_Y = 22;

    /** Open-animation start scale (eases up to 1.0) and the spring's stiffness. */
    private static final double START_SCALE = 0.9, OPEN_OMEGA = 20.0;
    /**
     * Stretched over the whole screen and faded in with the open reveal.
     */
    private static final Identifier VIGNETTE = OukaMod.id("textures/gui/sun_v2/vignette.png");
    private static final int VIGNETTE_SIZE = 256;

    private static final int DIM = 0x73000000;       // translucent veil behind the window
    private static final int PANEL_FILL = 0x8C0E1016;
    private static final int PANEL_TOP_LIGHT = 0x40FFFFFF;
    private static final int WELL = 0x1AFFFFFF;
    private static final int WELL_EDGE = 0x29FFFFFF;
    private static final int TEXT = 0xFFF5F5F7;
    private static final int DIM_TEXT = 0xFF86868B;

    private final StasisHarvesterPage page;
    /** Open reveal spring; settles at 1 when fully open. */
    private final Spring open = new Spring(0.0, OPEN_OMEGA, 1.0);
    private long lastNanos;
    private double frameDt;

    public StasisHarvesterScreen(StasisHarvesterMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, IMAGE_W, IMAGE_H);
        this.page = new StasisHarvesterPage(new Words());
        // Page intents become menu button clicks: kind 1 sends 100 + value, kind 2 sends 1.
        this.page.attach((kind, value) -> {
            var mc = Minecraft.getInstance();
            // gameMode is null when no world is loaded; in that case the intent is dropped.
            if (mc.gameMode == null) return;
            if (kind == 1) {
                mc.gameMode.handleInventoryButtonClick(menu.containerId, 100 + (int) value);
            } else if (kind == 2) {
                mc.gameMode.handleInventoryButtonClick(menu.containerId, 1);
            }
        });
    }

    /** The localized copy the page paints. */
    private static final class Words implements StasisHarvesterPage.Words {
        @Override public String unit() {
            return Component.translatable("ouka.stasis_harvester.screen.kills_per_minute").getString();
        }
        @Override public String stored(String xp) {
            return Component.translatable("ouka.stasis_harvester.screen.stored", xp).getString();
        }
        @Override public String collect() {
            return Component.translatable("ouka.stasis_harvester.screen.collect").getString();
        }
        @Override public String width() {
            return Component.translatable("ouka.stasis_harvester.screen.width").getString();
        }
        @Override public String state(GrinderState state) {
            return Component.translatable(state.key()).getString();
        }
    }

    /** The page this screen shows. */
    public StasisHarvesterPage stasisPage() { return page; }

    @Override
    public boolean isPauseScreen() { return false; }

    /** The open reveal clamped to [0,1] (the spring may overshoot; elements must not). */
    private double fade() { return Math.clamp(this.open.position(), 0.0, 1.0); }

    /** Step the open reveal spring (one frame's dt). */
    private void tickSprings() {
        long now = System.nanoTime();
        // The first frame steps by 0 so the spring does not jump by time accumulated since
        // nanoTime's origin.
        double dt = lastNanos == 0 ? 0 : (now - lastNanos) / 1.0e9;
        lastNanos = now;
        frameDt = dt;
        // The target is set every frame and only ever to 1; the screen has no close animation.
        open.setTarget(1.0);
        open.step(dt);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        tickSprings();
        double f = fade();
        // The scale may overshoot slightly, to 1.03, so the panel bounces, while the alpha uses
        // fade() clamped at 1.
        double p = Math.clamp(this.open.position(), 0.0, 1.03);
        // For example, p = 0 gives 0.9, p = 1 gives 1.0, and p = 1.03 gives 1.003.
        double scale = START_SCALE + (1.0 - START_SCALE) * p;
        graphics.fill(0, 0, this.width, this.height, GlassPanel.scaleAlpha(DIM, f));
        // Vignette over the world, faded in with the reveal.
        OrreryImage.blit(graphics, VIGNETTE, VIGNETTE_SIZE, 0, 0, this.width, this.height, GlassPanel.scaleAlpha(0xFFFFFFFF, f));

        // Scale the whole menu about the panel's center, so the chrome and the
        // page grow together in one open animation.
        double cx = this.leftPos + (double) COLUMN_X;
        double cy = this.topPos + IMAGE_H / 2.0;
        graphics.pose().pushMatrix();
        graphics.pose().translate((float) cx, (float) cy);
        graphics.pose().scale((float) scale);
        // This translate–scale–translate sequence scales about (cx, cy). Input is not transformed,
        // so hit areas match the unscaled layout once the reveal settles.
        graphics.pose().translate((float) -cx, (float) -cy);

        // Vanilla draws the slots, the background (panel chrome via `extractBackground`)
        // and the labels; we scaled it.
        super.extractRenderState(graphics, mouseX, mouseY, delta);

        graphics.pose().popMatrix();
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int x = this.leftPos, y = this.topPos;
        double f = fade();

        // Page state is pushed here because extractBackground runs inside
        // super.extractRenderState, before the page paints.
        this.page.setOpen(f);
        this.feed();

        // Drop shadow under the panel.
        GlassPanel.shadows(graphics, x, y, x + IMAGE_W, y + IMAGE_H, 1.0, f);
        // Panel glass, then a recessed well behind every slot.
        panelFill(graphics, x, y, IMAGE_W, IMAGE_H, f);
        // The wells are slot-sized (16px) squircles grown by 1px on each side.
        for (Slot slot : this.menu.slots) well(graphics, x + slot.x - 1, y + slot.y - 1, x + slot.x + 17, y + slot.y + 17, f);

        // The page fills the center column.
        graphics.pose().pushMatrix();
        graphics.pose().translate(x + COLUMN_X, y + COLUMN_Y);
        // 184x152 is the page viewport; the input handlers below use the same bounds.
        this.page.layout(184, 152);
        // The mouse is converted into page-local coordinates to match the translate above.
        this.page.render(graphics, mouseX - x - COLUMN_X, mouseY - y - COLUMN_Y, this.frameDt);
        graphics.pose().popMatrix();
    }

    @Override
    public void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int x = this.leftPos, y = this.topPos;
        double f = fade();

        GlassPanel.text(graphics, this.title.getString(), x + 12, y + 8, 1.0, GlassPanel.scaleAlpha(TEXT, f));
        // Smaller, dimmer labels.
        GlassPanel.text(graphics, Component.translatable("ouka.stasis_harvester.screen.buffer").getString(), x + 12, y + 30 - 11, 0.8, GlassPanel.scaleAlpha(DIM_TEXT, f));
        GlassPanel.text(graphics, Component.translatable("ouka.stasis_harvester.screen.capsule").getString(), x + COLUMN_X, y + 158 + 4, 0.8, GlassPanel.scaleAlpha(DIM_TEXT, f));
        GlassPanel.text(graphics, this.playerInventoryTitle.getString(), x + 12, y + 150 - 11, 0.8, GlassPanel.scaleAlpha(DIM_TEXT, f));

        // Slot items with a small count label.
        for (Slot slot : this.menu.slots) {
            ItemStack stack = slot.getItem();
            if (stack.isEmpty()) continue;
            graphics.item(stack, x + slot.x, y + slot.y);
            if (stack.getCount() > 1) {
                String count = Integer.toString(stack.getCount());
                double s = 0.6;
                int w = GlassPanel.textWidth(count, s);
                // The count is right-aligned to the slot's right edge at 0.6 scale.
                GlassPanel.text(graphics, count, x + slot.x + 17 - w, y + slot.y + 10, s, GlassPanel.scaleAlpha(TEXT, f));
            }
        }
    }

    // Input inside the page viewport goes to the page; everywhere else is the
    // container's.
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mx = event.x() - this.leftPos - COLUMN_X, my = event.y() - this.topPos - COLUMN_Y;
        // Clicks inside the page viewport are consumed and never reach slot handling.
        if (mx >= 0 && my >= 0 && mx < 184 && my < 152) {
            this.page.press(mx, my);
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        double mx = event.x() - this.leftPos - COLUMN_X, my = event.y() - this.topPos - COLUMN_Y;
        if (mx >= 0 && my >= 0 && mx < 184 && my < 152) {
            this.page.drag(mx, my);
            return true;
        }
        return super.mouseDragged(event, dx, dy);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Released everywhere, so a drag that started on the page and ends outside still finishes.
        this.page.release();
        return super.mouseReleased(event);
    }

    /** Wire the menu's synced data into the page each frame (no server trip). */
    private void feed() {
        this.page.setServer(this.menu.killsPerMinute(), this.menu.fieldWidth(), this.menu.storedXp(), this.menu.state());
    }

    private static void well(GuiGraphicsExtractor g, int x0, int y0, int x1, int y1, double f) {
        Squircle.fill(g, x0, y0, x1, y1, 4, GlassPanel.scaleAlpha(WELL, f));
        Squircle.rim(g, x0, y0, x1, y1, 4, GlassPanel.scaleAlpha(WELL_EDGE, f), GlassPanel.scaleAlpha(WELL_EDGE, f));
    }

    /** Glass panel with a rim and a light line along the top edge. */
    private static void panelFill(GuiGraphicsExtractor g, int x0, int y0, int w, int h, double f) {
        Squircle.fill(g, x0, y0, x0 + w, y0 + h, RADIUS_PANEL, GlassPanel.scaleAlpha(PANEL_FILL, f));
        Squircle.rim(g, x0, y0, x0 + w, y0 + h, RADIUS_PANEL, GlassPanel.scaleAlpha(0x59FFFFFF, f), GlassPanel.scaleAlpha(0x14000000, f));
        // The light line runs only between the rounded corners so it does not poke past the curve.
        g.fill(x0 + RADIUS_PANEL, y0, x0 + w - RADIUS_PANEL, y0 + 1, GlassPanel.scaleAlpha(PANEL_TOP_LIGHT, f));
    }
}
