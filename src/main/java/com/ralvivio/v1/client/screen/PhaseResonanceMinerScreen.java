/*
 * Shows the phase resonance miner's panel: its title, a centred rate figure, width and depth
 * sliders, an area-preview toggle, a mining status line and the menu's item slots. Slider values
 * live only on this screen while dragged and are sent once, on release, as a MinerConfigPayload
 * keyed by the menu's block position. The preview toggle sends at once. After each send,
 * containerTick counts ticks and, once ADOPT_AFTER have passed with no drag under way, copies the
 * machine's own area back into both sliders. Scrolling over the slot grid asks the menu to page it
 * through inventory button clicks.
 */
package com.ralvivio.v1.client.screen;

import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.client.ui.orrery.GlassPanel;
import com.ralvivio.v1.client.ui.orrery.MachineChrome;
import com.ralvivio.v1.client.ui.orrery.OrreryImage;
import com.ralvivio.v1.client.ui.orrery.OrreryText;
import com.ralvivio.v1.client.ui.orrery.Squircle;
import com.ralvivio.v1.common.net.MinerConfigPayload;
import com.ralvivio.v1.industry.miner.MinerConfig;
import com.ralvivio.v1.industry.miner.MinerState;
import com.ralvivio.v1.industry.phaseminer.PhaseMinerArea;
import com.ralvivio.v1.industry.phaseminer.PhaseResonanceMinerBlockEntity;
import com.ralvivio.v1.industry.phaseminer.PhaseResonanceMinerMenu;
import com.ralvivio.v1.industry.phaseminer.PhaseResonanceMinerTuning;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

public class PhaseResonanceMinerScreen
        extends AbstractContainerScreen<PhaseResonanceMinerMenu> {
    static final int IMAGE_W = 200;
    static final int IMAGE_H = 216;
    static final int LABEL_Y = 36;
    static final int TRACK_Y = 46;
    static final int TRACK_H = 4;
    static final int THUMB = 8;
    /**
     * The hit band spans 42 to 56 from the panel top, enclosing the 4 px track at 46 and the 8 px
     * thumb centred on it, which spans 44 to 52.
     */
    static final int HIT_Y = 42;
    static final int HIT_H = 14;
    static final int CONTROL_H = 14;
    static final int WIDTH_X = 42;
    static final int WIDTH_W = 76;
    static final int DEPTH_X = 122;
    static final int DEPTH_W = 59;
    static final int FRAME_X = 42;
    static final int FRAME_Y = 60;
    static final int FRAME_W = 76;
    static final int STATUS_X = 122;
    static final int STATUS_Y = 63;
    static final int HERO_Y = 20;
    static final double HERO_SIZE = 1.5;
    static final double SMALL = 0.8;
    static final double TITLE_SIZE = 0.9;
    /**
     * Ticks to wait after a send before the sliders follow the machine again, so a stale area read
     * does not snap a new value back.
     */
    static final int ADOPT_AFTER = 10;

    static final int INDIGO = 0xFFC8C0FF;
    static final int INDIGO_FILL = 0xFF5F57C8;

    private static final Identifier VIGNETTE =
            OukaMod.id("textures/gui/sun_v2/vignette.png");
    private static final int VIGNETTE_SIZE = 256;

    /**
     * Values from 1 to 9; on release the value is passed through
     * PhaseResonanceMinerTuning.oddWidth and sent as the RADIUS op.
     */
    private final Slider widthSlider = new Slider(
            1,
            9,
            "ouka.phase_resonance_miner.screen.width");
    private final Slider depthSlider = new Slider(
            1,
            32,
            "ouka.phase_resonance_miner.screen.depth");
    /**
     * The slider grabbed by the last press, or null; set in mouseClicked, cleared in
     * mouseReleased, and while set it blocks adopting the machine's area.
     */
    private Slider dragging;
    /**
     * Starts at Integer.MAX_VALUE to mean nothing has been sent yet, so the sliders follow the
     * machine from the first tick.
     */
    private int sinceChange = Integer.MAX_VALUE;

    public PhaseResonanceMinerScreen(
            PhaseResonanceMinerMenu menu,
            Inventory inventory,
            Component title) {
        super(menu, inventory, title, IMAGE_W, IMAGE_H);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Falls back to PhaseMinerArea.DEFAULT when there is no level or no miner at the menu's
     * position, so callers never see null.
     */
    private PhaseMinerArea area() {
        PhaseResonanceMinerBlockEntity miner = miner();
        return miner != null ? miner.area() : PhaseMinerArea.DEFAULT;
    }

    /**
     * Null when the level is missing or the block entity at the menu's position is of another
     * type.
     */
    private PhaseResonanceMinerBlockEntity miner() {
        return minecraft.level != null
                && minecraft.level.getBlockEntity(this.
                menu.pos()) instanceof
                PhaseResonanceMinerBlockEntity miner
                ? miner : null;
    }

    /**
     * An inner class, so it reads the screen's leftPos and topPos and tells the two sliders apart
     * by comparing itself with widthSlider to pick its x offset and width.
     */
    final class Slider {
        private final int min;
        private final int max;
        private final String key;
        int value;
        private boolean changed;

        Slider(int min, int max, String key) {
            this.min = min;
            this.max = max;
            this.key = key;
        }

        int x(int leftPos) {
            return leftPos + (this == widthSlider
                    ? WIDTH_X : DEPTH_X);
        }

        int w() {
            return this == widthSlider ? WIDTH_W : DEPTH_W;
        }

        /**
         * The box reaches 4 px past each end of the track, so the half-width thumb can still be
         * grabbed at its extremes.
         */
        boolean contains(double mx, double my) {
            int x0 = leftPos + (this == widthSlider
                    ? WIDTH_X : DEPTH_X);
            int y0 = topPos + HIT_Y;
            return mx >= x0 - 4 && mx < x0 + w() + 4
                    && my >= y0 && my < y0 + HIT_H;
        }

        /**
         * Maps the mouse to a fraction t of the track, clamped to 0..1, then rounds linearly into
         * min..max; for depth, a point halfway gives 1 + 0.5 * 31 = 16.5, which Math.round makes
         * 17.
         */
        void setAt(double mx) {
            int x0 = leftPos + (this == widthSlider
                    ? WIDTH_X : DEPTH_X);
            double t = Math.clamp((mx - x0) / w(), 0, 1);
            value = (int) Math.round(
                    min + t * (max - min));
            changed = true;
        }

        /**
         * y0 is the panel top; the faint full track is drawn first, then the filled part up to the
         * knob, then the round thumb centred on the knob, so later fills overlap earlier ones.
         */
        void draw(
                GuiGraphicsExtractor g,
                int x0,
                int y0,
                int w) {
            int ty = y0 + TRACK_Y;
            Squircle.fill(g, x0, ty, x0 + w, ty + TRACK_H,
                    2, 0x1AFFFFFF);
            double t = (double) (value - min) / (max - min);
            int knob = x0 + (int) Math.round(t * w);
            Squircle.fill(g, x0, ty, knob, ty + TRACK_H,
                    2, INDIGO_FILL);
            Squircle.fill(g, knob - THUMB / 2,
                    ty + TRACK_H / 2 - THUMB / 2,
                    knob + THUMB / 2,
                    ty + TRACK_H / 2 + THUMB / 2,
                    THUMB / 2, INDIGO);
        }

        /**
         * Shows the translated name followed by the current local value, so it tracks the slider
         * while dragging.
         */
        void label(
                GuiGraphicsExtractor g,
                int x0,
                int y0) {
            String label = Component.translatable(key)
                    .getString() + " " + value;
            GlassPanel.text(
                    g, label, x0, y0 + LABEL_Y,
                    SMALL, 0xFFF5F5F7);
        }
    }

    /**
     * The show-area toggle's rectangle, drawn in extractContents with the same constants.
     */
    private boolean inFrame(double mx, double my) {
        int x0 = leftPos + FRAME_X;
        int y0 = topPos + FRAME_Y;
        return mx >= x0
                && mx < x0 + FRAME_W
                && my >= y0
                && my < y0 + CONTROL_H;
    }

    /**
     * super.init runs first because it sets leftPos and topPos; the sliders then start from the
     * machine's current area.
     */
    @Override
    protected void init() {
        super.init();
        PhaseMinerArea area = area();
        widthSlider.value = area.side();
        depthSlider.value = area.depth();
    }

    /**
     * Sends the op as its ordinal; resetting sinceChange holds the local slider values for
     * ADOPT_AFTER ticks while the server applies the change.
     */
    private void send(MinerConfig.Op op, int value) {
        ClientPlayNetworking.send(new MinerConfigPayload(
                this.menu.pos(),
                op.ordinal(),
                value));
        sinceChange = 0;
    }

    /**
     * Width is tested first, so in the 4 px where the two extended hit boxes overlap (38 to 122
     * and 118 to 185 from the panel's left) the width slider wins.
     */
    @Override
    public boolean mouseClicked(
            MouseButtonEvent event,
            boolean doubleClick) {
        double mx = event.x();
        double my = event.y();
        if (widthSlider.contains(mx, my)) {
            dragging = widthSlider;
            widthSlider.setAt(mx);
            return true;
        }
        if (depthSlider.contains(mx, my)) {
            dragging = depthSlider;
            depthSlider.setAt(mx);
            return true;
        }
        if (inFrame(mx, my)) {
            PhaseMinerArea area = area();
            // Sends the opposite of the machine's current preview flag as 1 or 0, so the toggle
            // follows the server's state rather than a local one.
            send(MinerConfig.Op.PREVIEW,
                    area.preview() ? 0 : 1);
            return true;
        }
        return super.mouseClicked(
                event, doubleClick);
    }

    /**
     * Only moves the local value; nothing is sent until release.
     */
    @Override
    public boolean mouseDragged(
            MouseButtonEvent event,
            double dx,
            double dy) {
        if (dragging != null) {
            dragging.setAt(event.x());
            return true;
        }
        return super.mouseDragged(event, dx, dy);
    }

    @Override
    public boolean mouseReleased(
            MouseButtonEvent event) {
        // dragging is cleared before sending, so the next tick can adopt the machine's area once
        // the wait has passed.
        if (dragging != null) {
            Slider slider = dragging;
            dragging = null;
            if (slider == widthSlider) {
                send(MinerConfig.Op.RADIUS,
                        PhaseResonanceMinerTuning
                                .oddWidth(slider.value));
            } else {
                send(MinerConfig.Op.DEPTH,
                        slider.value);
            }
            return true;
        }
        return super.mouseReleased(event);
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // Saturates instead of adding, since MAX_VALUE + 1 would wrap to a negative count and keep
        // the sliders from adopting for a very long time.
        sinceChange = sinceChange == Integer.MAX_VALUE
                ? Integer.MAX_VALUE
                : sinceChange + 1;
        /* Once a sent change has had time to arrive, follow the machine's
         * area again unless a slider is being dragged. */
        if (sinceChange >= ADOPT_AFTER
                && dragging == null) {
            PhaseMinerArea area = area();
            widthSlider.value = area.side();
            depthSlider.value = area.depth();
        }
    }

    /**
     * Dims the whole scaled window, lays the vignette over it, then draws the panel's shadow, body
     * and a well for each visible slot.
     */
    @Override
    public void extractBackground(
            GuiGraphicsExtractor graphics,
            int mouseX,
            int mouseY,
            float partialTick) {
        graphics.fill(
                0, 0, guiWidth(), guiHeight(),
                GlassPanel.scaleAlpha(
                        0x73_000000, 1.0));
        OrreryImage.blit(
                graphics, VIGNETTE, VIGNETTE_SIZE,
                0, 0, guiWidth(), guiHeight(),
                0xffffffff);
        int x = leftPos;
        int y = topPos;
        GlassPanel.shadows(
                graphics, x, y,
                x + IMAGE_W,
                y + IMAGE_H, 1, 1);
        MachineChrome.panel(
                graphics, x, y, IMAGE_W, IMAGE_H, 1);
        for (Slot slot : this.menu.slots) {
            // Slots with a negative y are not drawn, here or in extractContents.
            if (slot.y < 0) {
                continue;
            }
            MachineChrome.slotWell(
                    graphics,
                    x + slot.x,
                    y + slot.y,
                    1);
        }
    }

    @Override
    public void extractContents(
            GuiGraphicsExtractor graphics,
            int mouseX,
            int mouseY,
            float partialTick) {
        int x = leftPos;
        int y = topPos;
        String title = this.title.getString();
        GlassPanel.text(graphics, title,
                x + IMAGE_W / 2
                        - GlassPanel.textWidth(title,
                        TITLE_SIZE) / 2,
                y + 4, TITLE_SIZE, 0xFFF5F5F7);
        drawHero(graphics, x, y);
        widthSlider.draw(graphics, x + WIDTH_X, y,
                WIDTH_W);
        depthSlider.draw(graphics, x + DEPTH_X, y,
                DEPTH_W);
        widthSlider.label(graphics, x + WIDTH_X, y);
        depthSlider.label(graphics, x + DEPTH_X, y);
        PhaseMinerArea area = area();
        // Read from the machine each frame, so the toggle's fill and text colour show the synced
        // preview flag.
        boolean shown = area.preview();
        Squircle.fill(graphics, x + FRAME_X,
                y + FRAME_Y,
                x + FRAME_X + FRAME_W,
                y + FRAME_Y + CONTROL_H,
                7, shown ? INDIGO_FILL : 0x1AFFFFFF);
        String frame = Component.translatable(
                "ouka.phase_resonance_miner.screen.show_area")
                .getString();
        GlassPanel.text(graphics, frame,
                x + FRAME_X + FRAME_W / 2
                        - GlassPanel.textWidth(frame,
                        SMALL) / 2,
                y + FRAME_Y + 3, SMALL,
                shown ? 0xFFF5F5F7 : 0xFFA1A1A6);
        String status = Component.translatable(
                mining()
                        ? "ouka.phase_resonance_miner"
                        + ".screen.mining"
                        : "ouka.phase_resonance_miner"
                        + ".screen.idle")
                .getString();
        GlassPanel.text(graphics, status,
                x + STATUS_X, y + STATUS_Y,
                SMALL,
                mining() ? INDIGO : 0xFFA1A1A6);
        for (Slot slot : this.menu.slots) {
            if (slot.y < 0 || slot.getItem().isEmpty()) {
                continue;
            }
            graphics.item(slot.getItem(),
                    x + slot.x, y + slot.y);
            graphics.itemDecorations(
                    this.font, slot.getItem(),
                    x + slot.x, y + slot.y);
        }
    }

    @Override
    public boolean mouseScrolled(
            double mouseX,
            double mouseY,
            double scrollX,
            double scrollY) {
        int x = leftPos;
        int y = topPos;
        /* Scrolling over the 9x3 grid of machine slots asks the server to
         * page it: button 2 up, button 1 down. */
        int top = y + 78;
        // The grid spans 19 to 181 px across and 78 to 132 px down from the panel's corner: 9
        // columns and 3 rows of 18 px slots.
        int bottom = top + 3 * 18;
        if (mouseX >= x + 19
                && mouseX < x + 19 + 9 * 18
                && mouseY >= top
                && mouseY < bottom) {
            // A zero or negative scrollY sends button 1.
            this.minecraft.gameMode
                    .handleInventoryButtonClick(
                            this.menu.containerId,
                            scrollY > 0 ? 2 : 1);
            return true;
        }
        return super.mouseScrolled(
                mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * The scaled window size, used to cover the whole screen with the dim fill and vignette.
     */
    private int guiWidth() {
        return Minecraft.getInstance()
                .getWindow()
                .getGuiScaledWidth();
    }

    private int guiHeight() {
        return Minecraft.getInstance()
                .getWindow()
                .getGuiScaledHeight();
    }

    /**
     * True only in the WORKING state; other states show the idle line and no rate.
     */
    private boolean mining() {
        return this.menu.state()
                == MinerState.WORKING;
    }

    /**
     * A dash replaces the rate unless the miner is working and the measured rate is above zero;
     * the number, a 3 px gap and the unit are centred as one group, so with a 30 px number and a
     * 40 px unit the group is 73 px wide and starts 36 px left of the panel's centre.
     */
    private void drawHero(
            GuiGraphicsExtractor g,
            int x,
            int y) {
        int measured = this.menu
                .measuredPerMinute();
        String number = mining() && measured > 0
                ? Integer.toString(measured)
                : "—";
        // Measured at the unscaled font width times HERO_SIZE and rounded, matching the scale
        // metalNumber draws at, so the unit lands just after the number.
        int numberW = Math.round(
                GlassPanel.font()
                        .width(OrreryText
                                .cachedDisplay(number))
                        * (float) HERO_SIZE);
        String unit = Component.translatable(
                "ouka.phase_resonance_miner"
                        + ".screen.rate").getString();
        int unitW = GlassPanel.textWidth(
                unit, SMALL);
        int left = x + IMAGE_W / 2
                - (numberW + 3 + unitW) / 2;
        GlassPanel.metalNumber(
                g, number, left, y + HERO_Y,
                1, HERO_SIZE, 1);
        GlassPanel.text(g, unit,
                left + numberW + 3,
                y + HERO_Y + 6, SMALL,
                0xFFA1A1A6);
    }
}
