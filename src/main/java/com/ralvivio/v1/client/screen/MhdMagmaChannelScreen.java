package com.ralvivio.v1.client.screen;

import com.ralvivio.v1.client.ui.orrery.GlassPanel;
import com.ralvivio.v1.industry.thermal.MhdMagmaChannelMenu;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * Screen of the MHD magma channel: power output as the hero number, and a
 * visual of nested dotted loops with particles sweeping along the axis, driven
 * by the values the server puts in the menu's data slots.
 */
public class MhdMagmaChannelScreen extends OukaSpatialScreen<MhdMagmaChannelMenu> {

    /**
     * Pixel colours are packed ARGB, so the top byte is the alpha; FLUX and FILAMENT are drawn
     * partly transparent.
     */
    private static final int FLUX = 0xB07FE0FF;
    private static final int FILAMENT = 0x80FFD682;
    private static final int PARTICLE = 0xFFF5F5F7;
    private static final int OPTIMAL = 0xFF7FE0FF;
    private static final int HELD = 0xFFFFD60A;
    private static final int IDLE = 0xFF5C5F66;

    private static final int LOOPS = 3;
    private static final int DOTS = 24;
    private static final int PARTICLES = 6;

    public MhdMagmaChannelScreen(MhdMagmaChannelMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    protected String heroText() {
        // Data slot 0 is the power output, printed with grouping commas; Locale.ROOT keeps the
        // separator the same on every client.
        return String.format(Locale.ROOT, "%,d MJ/t", menu.data(0));
    }

    @Override
    protected String statusText() {
        // Data slot 4 is the status code: 1 optimal, 2 held, anything else idle, including values
        // the server may add later.
        return switch (menu.data(4)) {
            case 1 ->
                    Component.translatable("ouka.thermal.status.optimal").getString();
            case 2 ->
                    Component.translatable("ouka.thermal.status.held").getString();
            default -> Component.translatable("ouka.thermal.status.idle").getString();
        };
    }

    @Override
    protected int statusColour() {
        // Must use the same codes as statusText so the dot colour matches the word beside it.
        return switch (menu.data(4)) {
            case 1 -> OPTIMAL;
            case 2 -> HELD;
            default -> IDLE;
        };
    }

    @Override
    protected void drawVisualizer(GuiGraphicsExtractor g, int x, int y, int w, int h, double clock) {
        // Data slot 3 is a bit set of the toggles, bit i for toggle i, matching toggleOn: bit 1
        // phase lock, bit 2 diagnostic.
        int flags = menu.data(3);
        // With phase lock off the visual stands still.
        boolean phaseLock = (flags & 2) != 0;
        // A zero time freezes loop drift and particle positions, not just their speed.
        double t = phaseLock ? clock : 0.0;
        // Flow rate scales how fast the particles travel.
        double flow = menu.data(1) / 1000.0;

        int cx = x + w / 2;
        int cy = y + h / 2;

        // The horizontal axis line through the centre.
        g.fill(x, cy, x + w, cy + 1, FILAMENT);

        for (int k = 0; k < LOOPS; k++) {
            // Loop k fills (k + 1) / LOOPS of the half-width, less a 6 pixel margin, so the
            // outermost loop stays inside the body; with w = 268 the radii are 42.7, 85.3 and 128.
            double rx = (w / 2.0 - 6.0) * (k + 1) / LOOPS;
            double ry = (h / 2.0 - 4.0) * (k + 1) / LOOPS;
            double drift = t * (0.6 + k * 0.2); // outer loops turn faster
            for (int i = 0; i < DOTS; i++) {
                // Dots are evenly spaced at 2π / DOTS, 15 degrees for 24 dots; drift rotates the
                // whole ring without changing the spacing.
                double a = Math.PI * 2 * i / DOTS + drift;
                int px = cx + (int) Math.round(rx * Math.cos(a));
                int py = cy + (int) Math.round(ry * Math.sin(a));
                g.fill(px, py, px + 1, py + 1, FLUX);
            }
        }

        // Particles sweeping along the axis, evenly spaced and wrapping around.
        for (int i = 0; i < PARTICLES; i++) {
            // Each particle is offset by i / PARTICLES of the width, and % 1.0 wraps it back to
            // the left edge; t is never negative, so u stays in [0, 1).
            double u = (t * flow * 0.8 + i / (double) PARTICLES) % 1.0;
            // The width less 2 keeps the 2 pixel particle inside the body at u near 1.
            int px = x + (int) (u * (w - 2));
            g.fill(px, cy - 1, px + 2, cy + 2, PARTICLE);
        }

        // Diagnostic readout, shown only while the diagnostic toggle is on.
        if ((flags & 4) != 0) {
            String line = String.format(Locale.ROOT, "flow %d%%  chain %d/%d",
                    Math.round(flow * 100), menu.data(2), 8);
            GlassPanel.text(g, line, x, y + h + 2, 0.9, 0xFF6E6E73);
        }
    }

    @Override
    protected String toggleLabel(int index) {
        // Any index past 1 falls to the diagnostic label, so the labels must stay in the same
        // order as the flag bits.
        return Component.translatable(switch (index) {
            case 0 -> "ouka.thermal.toggle.auto_eject";
            case 1 -> "ouka.thermal.toggle.phase_lock";
            default -> "ouka.thermal.toggle.diagnostic";
        }).getString();
    }

    @Override
    protected int toggleCount() {
        // Has to agree with toggleLabel and with the three low bits of data slot 3.
        return 3;
    }

    @Override
    protected boolean toggleOn(int index) {
        // Toggle i is on when bit i of data slot 3 is set, so index 0 reads bit 0 (auto eject).
        return (menu.data(3) & (1 << index)) != 0;
    }
}
