/** Stand-in for Fabric's HUD element (not the real class): one layer of the in-game HUD. */
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/** Stand-in for Fabric's HUD element (not the real class): one layer of the in-game HUD. */
@FunctionalInterface
public interface HudElement {
    /** Draws (extracts) the element for this frame. */
    void extractRenderState(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker);
}
