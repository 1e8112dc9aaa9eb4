/** Stand-in for Minecraft's Renderable (not the real class): something a screen draws each frame. */
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/** Extracts what it would draw into the GUI graphics. */
public interface Renderable {
    void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick);
}
