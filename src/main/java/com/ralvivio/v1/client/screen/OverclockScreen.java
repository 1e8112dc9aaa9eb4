package com.ralvivio.v1.client.screen;

import com.ralvivio.v1.client.ui.orrery.OrrerySlider;
import com.ralvivio.v1.client.ui.orrery.ValueMap;
import com.ralvivio.v1.common.net.OverclockPayload;
import com.ralvivio.v1.common.registry.OukaItems;
import com.ralvivio.v1.industry.energy.EnergyFormat;
import com.ralvivio.v1.industry.machine.MachineParts;
import com.ralvivio.v1.industry.machine.Overclock;

import java.util.Locale;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import org.lwjgl.glfw.GLFW;

/**
 * The overclock dialog: the chosen tier, a slider to change it, tick marks
 * beneath the slider and a line describing the resulting speed and draw.
 *
 * <p>Edits are sent to the server while the player drags, throttled to
 * every {@link #SEND_EVERY} ticks and flushed on the final value.
 */
public class OverclockScreen extends Screen {
    private static final int WIDTH = 238;
    private static final int PAD = 8;
    private static final int TEXT_WIDTH = WIDTH - 2 * PAD;
    private static final int TRACK_H = 8;
    private static final int HANDLE_W = 6;
    private static final int HANDLE_H = 14;
    private static final int TICK_H = 4;

    /** The slider's travel is inset from the panel by the padding plus its handle's half-width. */
    private static final int TRACK_INSET = PAD + HANDLE_W / 2;
    private static final int TRACK_W = WIDTH - 2 * TRACK_INSET;

    /** The detents named under the slider. */
    private static final int[] TICKS = {4, 10, 20, 40, 80, 200};

    /** Minimum ticks between two sends while dragging. */
    private static final int SEND_EVERY = 2;

    private static final int GAP = 8;

    private static final int PANEL = 0xEE0E151B;
    private static final int EDGE = 0xFF3FCFE0;
    private static final int CELL_EDGE = 0x5535C8D8;
    private static final int CHOSEN = 0xFFFF9A3C;
    private static final int TEXT = 0xFFBFF4FA;
    private static final int DIM = 0xFF6FA4AE;

    private static final Component HINT = Component.translatable("ouka.overclock.hint");

    private final BlockPos pos;
    /** The tier the dialog was opened with; used while the machine cannot be found. */
    private final int opened;
    private final long baseDraw;

    private int left;
    private int top;
    private int panelHeight;

    /** Y offsets recorded during {@link #init()} so rendering and layout agree. */
    private int valueY;
    private int trackY;
    private int ticksY;
    private int effectY;
    private int hintY;

    private OrrerySlider slider;

    /** The quarters the slider is displaying; what gets sent. */
    private int shown = -1;

    /** The last value sent to the server. */
    private int lastSent = -1;

    /** The tick of the last send, to throttle while dragging. */
    private int sentAt;

    private int ticks;

    public OverclockScreen(BlockPos pos, int quarters, long baseDraw, Component machineName) {
        super(Component.translatable("ouka.overclock.title", machineName));
        this.pos = pos;
        this.opened = quarters;
        this.baseDraw = baseDraw;
    }

    @Override
    protected void init() {
        Font font = this.font;
        int line = font.lineHeight;

        int titleLines = font.split(this.title, TEXT_WIDTH).size();

        /* The effect block is the only variable-height element, so it is
         * measured in the worst case over every mark and boost and the panel
         * is sized to fit that; moving the slider then never resizes the
         * dialog. */
        int effectLines = 1;
        // Overclock.MARKS and the boosts 8 through 40 in steps of 8 bound what effect() can print;
        // if either range grows, the panel can be too short for the longest line.
        for (int q : Overclock.MARKS) {
            effectLines = Math.max(effectLines, font.split(effect(q), TEXT_WIDTH).size());
            for (int boost = 8; boost <= 40; boost += 8) {
                effectLines = Math.max(effectLines, font.split(effect(q, boost), TEXT_WIDTH).size());
            }
        }

        int hintLines = font.split(HINT, TEXT_WIDTH).size();

        int y = PAD;
        y += titleLines * line + 4;
        this.valueY = y;
        y += line + PAD - 3;

        this.trackY = y;

        /* The tick marks and their numbers sit below the track at a fixed
         * offset; everything below them follows. */
        this.ticksY = this.trackY + TRACK_INSET + 1;
        y = this.ticksY + TICK_H + line + PAD;

        this.effectY = y;
        y += effectLines * line + PAD - 4;

        this.hintY = y;
        y += hintLines * line + PAD - 2;

        this.panelHeight = y;

        // Both are computed from the screen size on every init, so a resize re-centres the panel
        // and rebuilds the slider.
        this.left = (this.width - WIDTH) / 2;
        this.top = (this.height - panelHeight) / 2;

        /* Centre the 14 px handle on the 8 px track. */
        int sy = this.top + this.trackY + TRACK_H / 2 - HANDLE_H / 2;
        this.slider = addRenderableWidget(new OrrerySlider(
                this.left + TRACK_INSET, sy,
                TRACK_W, HANDLE_H,
                this.title,
                ValueMap.log(4.0, 200.0),
                quarters(),
                null,
                value -> label((int) Math.round(value)),
                value -> choose((int) Math.round(value), false),
                value -> choose((int) Math.round(value), true)));
    }

    /**
     * Whether the player is dragging the slider right now.
     *
     * <p>Polled from the slider rather than held as a flag.
     */
    private boolean sliderDragging() {
        return slider != null && slider.dragging();
    }

    // -- State ---------------------------------------------------------------

    /**
     * The tier the dialog is showing.
     *
     * <p>While the slider is being dragged the display follows it. Otherwise
     * the machine's own value wins, falling back to the value the dialog was
     * opened with when the machine cannot be found.
     */
    int quarters() {
        // shown starts at -1, so until the slider has reported a value the machine's tier is used
        // even mid-drag.
        if (sliderDragging() && shown >= 0) {
            return shown;
        }
        Overclock.Holder holder = holder();
        // With no machine in range the dialog keeps showing the tier it was opened with, not the
        // last one sent.
        return holder == null ? opened : holder.overclock().quarters();
    }

    private Overclock.Holder holder() {
        if (minecraft == null || minecraft.level == null) {
            return null;
        }
        /* Resolved through the machine's base entity. */
        var block = MachineParts.baseEntity(minecraft.level, pos, minecraft.level.getBlockState(pos));
        return block instanceof Overclock.Holder holder ? holder : null;
    }

    /**
     * Whether the dialog should stay open: the player is alive, the machine
     * is still there, an omni wrench is held in either hand and the machine
     * is within eight blocks.
     */
    private boolean stillValid() {
        Player player = minecraft == null ? null : minecraft.player;
        if (player == null || !player.isAlive()) {
            return false;
        }
        if (holder() == null) {
            return false;
        }
        if (!player.getMainHandItem().is(OukaItems.OMNI_WRENCH)
                && !player.getOffhandItem().is(OukaItems.OMNI_WRENCH)) {
            return false;
        }
        // Compared squared to avoid a square root: 8 blocks is 64.0.
        return player.getEyePosition().distanceToSqr(Vec3.atCenterOf(pos)) <= 8.0 * 8.0;
    }

    @Override
    public void tick() {
        super.tick();
        ticks++;
        // Closing happens before the throttled send, so a drag that ends with the machine gone or
        // the wrench dropped is not sent.
        if (!stillValid()) {
            onClose();
            return;
        }
        // This catches a drag that has stopped moving: the value last shown but held back by the
        // throttle goes out once SEND_EVERY ticks have passed.
        if (sliderDragging() && shown != lastSent && ticks - sentAt >= SEND_EVERY) {
            send(shown);
        }
    }

    /** The text a tier is shown with. */
    static String label(int quarters) {
        return Overclock.label(quarters);
    }

    /** The effect line for a tier, using the machine's current boost. */
    Component effect(int quarters) {
        Overclock.Holder holder = holder();
        int boost = holder == null ? 4 : holder.overclock().boostQuarters();
        // A boost of 4 quarters is treated as no boost and takes the shorter line; with no machine
        // the boost defaults to 4.
        return boost > 4 ? effect(quarters, boost) : effectV12(quarters);
    }

    /** The effect line without a boost. */
    private Component effectV12(int quarters) {
        // Speed is quarters over four, so 10 quarters runs at 2.5x, and the draw line shows speed
        // squared, 6.25.
        double speed = quarters / 4.0;
        // Draw per tick is base draw times speed rounded up, then times speed again: base 100 at
        // 10 quarters is ceil(1000 / 4) = 250, times 2.5 = 625.
        long perTick = Math.round(Math.ceilDiv(baseDraw * quarters, 4L) * speed);
        return Component.translatable("ouka.overclock.effect", Overclock.label(quarters),
                String.format(Locale.ROOT, "%.2f", speed * speed), EnergyFormat.watts(perTick));
    }

    /**
     * The effect line for a tier under a boost. The effective rate in
     * sixteenths is capped at 800.
     */
    Component effect(int quarters, int boost) {
        // Sixteenths are quarters times boost quarters: 40 quarters at boost 8 is 320, speed 20.
        // 200 at boost 40 would be 8000, so the cap of 800 limits speed to 50.
        int sixteenths = Math.min(quarters * boost, 800);
        double speed = sixteenths / 16.0;
        long perTick = Math.round(Math.ceilDiv(baseDraw * sixteenths, 16L) * speed);
        /* A separate line when the product was capped. */
        String key = quarters * boost > 800
                ? "ouka.overclock.effect_capped"
                : "ouka.overclock.effect_boosted";
        return Component.translatable(key,
                Overclock.label(quarters),
                String.format(Locale.ROOT, "%d %%", boost * 25),
                String.format(Locale.ROOT, "×%.2f", speed),
                String.format(Locale.ROOT, "%.2f", speed * speed),
                EnergyFormat.watts(perTick));
    }

    /** Where the slider's handle is drawn for a value. */
    public double[] sliderPoint(int quarters) {
        return new double[] {xOf(quarters), top + trackY + TRACK_H / 2.0};
    }

    private int xOf(int quarters) {
        /* The value's position along the track, rounded to a pixel. */
        return left + TRACK_INSET + (int) Math.round(Overclock.positionOf(quarters) * TRACK_W);
    }

    // -- Rendering -----------------------------------------------------------

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        graphics.fill(left, top, left + WIDTH, top + panelHeight, PANEL);
        graphics.outline(left, top, WIDTH, panelHeight, EDGE);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);

        graphics.textWithWordWrap(this.font, this.title, left + PAD, top + PAD,
                TEXT_WIDTH, TEXT, false);

        int current = quarters();

        if (slider != null) {
            // The handle is set from quarters() every frame so it follows server changes made
            // outside the dialog, without firing the slider's callbacks.
            slider.setValueQuietly(current);
        }

        /* The chosen value, right-aligned on its own line. */
        String value = label(current);
        graphics.text(this.font, value,
                left + WIDTH - PAD - this.font.width(value), top + valueY, CHOSEN, false);

        /* The detents, each with its multiplier beneath it: whole multipliers
         * print without decimals, the others with one. */
        for (int tick : TICKS) {
            int x = xOf(tick);
            graphics.fill(x, top + ticksY, x + 1, top + ticksY + TICK_H, CELL_EDGE);
            // Multipliers are tick over four: 4 prints "×1", 10 prints "×2.5".
            String text = tick % 4 == 0
                    ? String.format(Locale.ROOT, "×%d", tick / 4)
                    : String.format(Locale.ROOT, "×%.1f", tick / 4.0);
            int w = this.font.width(text);
            // Labels at the ends of the track are pushed inward so they stay inside the panel
            // padding.
            int tx = Math.clamp(x - w / 2, left + PAD, left + WIDTH - PAD - w);
            graphics.text(this.font, text, tx, top + ticksY + TICK_H + 1, DIM, false);
        }

        graphics.textWithWordWrap(this.font, effect(current),
                left + PAD, top + effectY, TEXT_WIDTH, DIM, false);

        graphics.textWithWordWrap(this.font, HINT,
                left + PAD, top + hintY, TEXT_WIDTH, DIM, false);
    }

    // -- Server sync ---------------------------------------------------------

    private void send(int quarters) {
        ClientPlayNetworking.send(new OverclockPayload(pos, quarters));
        lastSent = quarters;
        sentAt = ticks;
    }

    /**
     * The slider moved. The value is clamped to 4..200 quarters and sent at
     * once when {@code now} is set, otherwise only when the throttle allows.
     */
    private void choose(int quarters, boolean now) {
        // The clamp keeps scroll and key steps within 4 to 200 quarters.
        int q = Math.clamp(quarters, 4, 200);
        shown = q;
        // An unchanged value is never resent; when now is set the throttle is bypassed.
        if (q != lastSent && (now || ticks - sentAt >= SEND_EVERY)) {
            send(q);
        }
    }

    // -- Input ---------------------------------------------------------------

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        // Only scrolling inside the panel moves the value by one quarter; elsewhere it passes
        // through.
        if (scrollY != 0 && x >= left && x < left + WIDTH && y >= top && y < top + panelHeight) {
            step(scrollY > 0 ? 1 : -1);
            return true;
        }
        return super.mouseScrolled(x, y, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        int key = event.key();
        if (key != GLFW.GLFW_KEY_P && key != GLFW.GLFW_KEY_O) {
            return super.keyPressed(event);
        }

        // Shift steps a whole multiplier, four quarters, instead of one.
        boolean coarse = (event.modifiers() & GLFW.GLFW_MOD_SHIFT) != 0;
        int step = coarse ? 4 : 1;
        step(key == GLFW.GLFW_KEY_O ? step : -step);
        return true;
    }

    private void step(int delta) {
        /* Steps from the value on screen, not the server's. */
        shown = quarters();
        choose(shown + delta, true);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
