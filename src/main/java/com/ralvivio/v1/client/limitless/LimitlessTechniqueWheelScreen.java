/*
 * Shows a screen that does not pause the game and draws the given character's techniques as equal
 * sectors of a ring centred on the window. The screen closes as soon as the technique menu key is
 * no longer held. Choosing a sector by left-click or by number key sends action 6 with that index.
 * Each frame works out the hovered sector from the mouse through sectorAt, which also picks each
 * ring pixel's colour, so hit testing and drawing use the same geometry. The player's current
 * selection is drawn dark and its full name appears in the centre.
 */
package com.ralvivio.v1.client.limitless;

import com.ralvivio.v1.limitless.LimitlessTechniques;
import com.ralvivio.v1.limitless.net.LimitlessActionPayload;

import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/** Technique picker: a ring of sectors, one per technique of the given character. */
public final class LimitlessTechniqueWheelScreen extends Screen {

    /**
     * Distances in GUI pixels from the centre: the ring runs from radius 92 to 172, and labels sit
     * at 132.
     */
    static final int OUTER_RADIUS = 172;
    static final int INNER_RADIUS = 92;
    static final int ICON_RADIUS = 132;
    static final int BASE_COLOUR = 0x7710151C;
    static final int CENTRE_COLOUR = 0x33000000;
    static final int SELECTED_COLOUR = 0xDD000000;
    static final int HOVER_COLOUR = 0xC829A84D;
    static final int TEXT_COLOUR = 0xFFFFFFFF;

    private final int character;
    private final List<String> names;
    private final List<String> shortNames;

    /**
     * Set during rendering, so a click uses the sector hovered in the last drawn frame; -1 means
     * off the ring.
     */
    private int hovered = -1;

    public LimitlessTechniqueWheelScreen(final int character) {
        super(Component.literal("Ouka JJK Technique Wheel"));
        this.character = character;
        this.names = LimitlessTechniques.of(character);
        this.shortNames = LimitlessTechniques.shortNames(character);
    }

    @Override
    public void tick() {
        // Makes the wheel hold-to-show: letting go of the menu key closes it.
        if (!LimitlessKeys.techniqueMenuHeld()) this.onClose();
    }

    @Override
    public boolean keyPressed(final KeyEvent event) {
        for (int i = 0; i < this.names.size(); i++) {
            // Number keys 1, 2 and onward select techniques 0, 1 and onward. Keys past the
            // technique count fall through.
            if (event.key() == GLFW.GLFW_KEY_1 + i) return this.select(i);
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean mouseClicked(final MouseButtonEvent event, final boolean doubleClick) {
        // Button 0 is the left mouse button.
        if (this.hovered >= 0 && event.button() == 0) return this.select(this.hovered);
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    private boolean select(final int index) {
        if (index < 0 || index >= this.names.size()) return false;
        if (ClientPlayNetworking.canSend(LimitlessActionPayload.TYPE)) {
            ClientPlayNetworking.send(new LimitlessActionPayload(this.character, 6, index));
        }
        return true;
    }

    @Override
    public void extractRenderState(
            final GuiGraphicsExtractor graphics,
            final int mouseX,
            final int mouseY,
            final float partial
    ) {
        super.extractRenderState(graphics, mouseX, mouseY, partial);
        final int cx = this.width / 2;
        final int cy = this.height / 2;
        final int n = this.names.size();
        // With no techniques nothing more is drawn, which also keeps the sector division away from
        // zero.
        if (n == 0) return;
        final int selected = LimitlessKeys.selectedTechnique();
        this.hovered = sectorAt(mouseX - cx, mouseY - cy, n);
        final double sector = Math.PI * 2 / n;
        // Draw the ring row by row, merging equal-coloured pixels into single fills.
        for (int dy = -OUTER_RADIUS; dy <= OUTER_RADIUS; dy++) {
            // The starting run has colour 0, so it is never filled and its MIN_VALUE start is
            // never used.
            int runStart = Integer.MIN_VALUE;
            int runColour = 0;
            // The loop runs one column past the ring, where the colour is forced to 0, so the last
            // run of each row is flushed.
            for (int dx = -OUTER_RADIUS; dx <= OUTER_RADIUS + 1; dx++) {
                int colour = 0;
                final int d2 = dx * dx + dy * dy;
                if (dx <= OUTER_RADIUS && d2 >= INNER_RADIUS * INNER_RADIUS && d2 <= OUTER_RADIUS * OUTER_RADIUS) {
                    final int i = sectorAt(dx, dy, n);
                    // The selected sector's colour wins over hover.
                    colour = i == selected ? SELECTED_COLOUR : i == this.hovered
                            ? HOVER_COLOUR : BASE_COLOUR;
                }
                if (colour != runColour) {
                    if (runColour != 0) {
                        // The fill covers the run from runStart up to, but not including, the
                        // current column.
                        graphics.fill(cx + runStart, cy + dy, cx + dx, cy + dy + 1, runColour);
                    }
                    runStart = dx;
                    runColour = colour;
                }
            }
        }
        for (int i = 0; i < n; i++) {
            // Subtracting a quarter turn moves 0 to straight up; because screen y grows downward,
            // sector 0 of four centres at the upper right, matching sectorAt.
            final double mid = (i + 0.5) * sector - Math.PI / 2;
            final int x = cx + (int) Math.round(Math.cos(mid) * ICON_RADIUS);
            final int y = cy + (int) Math.round(Math.sin(mid) * ICON_RADIUS);
            final String label = this.shortNames.get(i);
            graphics.text(this.font, label, x - this.font.width(label) / 2, y - this.font.lineHeight / 2, TEXT_COLOUR);
        }
        graphics.fill(cx - 1, cy - 1, cx + 1, cy + 1, CENTRE_COLOUR);
        // No name is drawn when there is no player (-1) or the selection is outside this
        // character's list.
        if (selected >= 0 && selected < n) {
            final String name = this.names.get(selected);
            graphics.text(this.font, name, cx - this.font.width(name) / 2, cy - this.font.lineHeight / 2, TEXT_COLOUR);
        }
    }

    static int sectorAt(final int dx, final int dy, final int count) {
        final int d2 = dx * dx + dy * dy;
        if (d2 < INNER_RADIUS * INNER_RADIUS || d2 > OUTER_RADIUS * OUTER_RADIUS) return -1;
        // Angle measured clockwise from straight up.
        double angle = Math.atan2(dx, -dy);
        if (angle < 0) angle += Math.PI * 2;
        // Example with four sectors: (10, 100) lies below and slightly right, at an angle of about
        // 3.04, which divided by 1.57 is sector 1. The min guards against rounding just under a
        // full turn.
        return Math.min(count - 1, (int) (angle / (Math.PI * 2 / count)));
    }
}
