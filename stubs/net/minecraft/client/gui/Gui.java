/** Stand-in for Minecraft's Gui (not the real class): holds the open screen; setScreen releases the held keys and initialises the new screen with the window GUI size. */
package net.minecraft.client.gui;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

/** The in-game GUI: the open screen. */
public class Gui {
    private final Minecraft minecraft;
    private Screen screen;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** The open screen, or null. */
    public Screen screen() {
        return screen;
    }

    /**
     * Shows a screen (null closes the current one): the old screen is told it was removed, the new one is
     * initialised with the window's GUI size and AFTER_INIT fires.
     */
    public void setScreen(Screen next) {
        Screen old = this.screen;
        if (old != null && old != next) {
            old.removed();
        }
        // A null screen stays null in this stub, while Minecraft shows the title screen when no
        // level is loaded.
        this.screen = next;
        if (next != null) {
            KeyMapping.releaseAll();
            next.added();
            int w = minecraft.getWindow().getGuiScaledWidth();
            int h = minecraft.getWindow().getGuiScaledHeight();
            next.init(w, h);
            ScreenEvents.AFTER_INIT.invoker().afterInit(minecraft, next, w, h);
        }
        minecraft.setPaused(next != null && next.isPauseScreen() && minecraft.hasSingleplayerServer());
    }
}
