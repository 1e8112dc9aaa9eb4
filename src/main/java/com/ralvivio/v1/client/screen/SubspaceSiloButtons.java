/*
 * Adds a small round button just to the right of the survival and creative inventory panels. init
 * registers an after-init hook that, for those two screen types only, works out the button
 * position once through rect. It then registers a draw hook and a click filter on that screen, and
 * both capture that position. Both hooks check linked() every time they run, so the button shows
 * and reacts only while the player carries the silo-link attachment. A click on it records the
 * button's centre for SubspaceSiloScreen and asks the server to open the silo.
 */
package com.ralvivio.v1.client.screen;

import com.ralvivio.v1.client.ui.orrery.GlassPanel;
import com.ralvivio.v1.client.ui.orrery.Squircle;
import com.ralvivio.v1.common.net.SiloOpenPayload;
import com.ralvivio.v1.common.registry.OukaAttachments;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;

/**
 * A button beside the survival and creative inventory panels that opens the
 * subspace silo. It is drawn and clickable only while the player is linked to
 * a silo.
 */
public final class SubspaceSiloButtons {

    /**
     * Panel sizes used to find the right edge and top of a panel centred in the window.
     */
    private static final int INVENTORY_W = 176;
    private static final int INVENTORY_H = 166;
    private static final int CREATIVE_W = 195;
    private static final int CREATIVE_H = 136;
    private static final int BUTTON_SIZE = 20;
    private static final int GAP = 3;
    private static final int TOP = 10;

    private SubspaceSiloButtons() {
    }

    public static void init() {
        ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
            int panelW, panelH;
            if (screen instanceof InventoryScreen) {
                panelW = INVENTORY_W;
                panelH = INVENTORY_H;
            } else if (screen instanceof CreativeModeInventoryScreen) {
                panelW = CREATIVE_W;
                panelH = CREATIVE_H;
            } else {
                return;
            }
            // Worked out at init time, so the captured x and y match the scaled size at that
            // moment.
            int[] at = rect(screen instanceof CreativeModeInventoryScreen, scaledWidth, scaledHeight);
            int x = at[0];
            int y = at[1];

            ScreenEvents.afterExtract(screen).register((s, g, mx, my, dt) -> {
                if (!linked()) {
                    return;
                }
                // Uses the same half-open bounds as the click filter below.
                boolean hover = mx >= x && my >= y && mx < x + BUTTON_SIZE && my < y + BUTTON_SIZE;
                draw(g, x, y, hover);
                if (hover) {
                    g.setTooltipForNextFrame(Minecraft.getInstance().font,
                            Component.translatable("ouka.subspace_silo.tooltip"), mx, my);
                }
            });

            // Returning true passes the click on to the screen; returning false consumes it, so
            // whatever lies under the button does not react.
            ScreenMouseEvents.allowMouseClick(screen).register((s, event) -> {
                if (!linked() || event.x() < x || event.y() < y
                        || event.x() >= x + BUTTON_SIZE || event.y() >= y + BUTTON_SIZE) {
                    return true;
                }
                // Recorded before the request is sent.
                SubspaceSiloScreen.rememberOrigin(x + BUTTON_SIZE / 2, y + BUTTON_SIZE / 2);
                ClientPlayNetworking.send(new SiloOpenPayload());
                return false;
            });
        });
    }

    /**
     * Where the button sits for the given panel, in window coordinates:
     * x, y, width and height.
     */
    public static int[] rect(boolean creative, int scaledWidth, int scaledHeight) {
        int panelW = creative ? CREATIVE_W : INVENTORY_W;
        int panelH = creative ? CREATIVE_H : INVENTORY_H;
        // Worked example for survival at a scaled size of 480×270: x = 152 + 176 + 3 = 331 and y =
        // 52 + 10 = 62.
        return new int[] {
                (scaledWidth - panelW) / 2 + panelW + GAP,
                (scaledHeight - panelH) / 2 + TOP,
                BUTTON_SIZE, BUTTON_SIZE
        };
    }

    private static boolean linked() {
        return Minecraft.getInstance().player != null
                && Minecraft.getInstance().player.getAttached(OukaAttachments.SUBSPACE_SILO_LINK) != null;
    }

    private static void draw(GuiGraphicsExtractor g, int x, int y, boolean hover) {
        GlassPanel.pill(g, x, y, x + BUTTON_SIZE, y + BUTTON_SIZE, BUTTON_SIZE / 2,
                hover ? 0x40FFFFFF : 0x1AFFFFFF, 0x40FFFFFF);
        int cx = x + BUTTON_SIZE / 2;
        int cy = y + BUTTON_SIZE / 2;
        // A light body crossed by an accent stripe.
        Squircle.fill(g, cx - 3, cy - 5, cx + 3, cy + 5, 2, 0xFFF5F5F7);
        // A one-pixel stripe across the middle of the body, drawn with corner radius 0.
        Squircle.fill(g, cx - 3, cy, cx + 3, cy + 1, 0, 0xFF8E9BFF);
    }
}
