/** Stand-in for Minecraft's GuiRenderState (not the real class): collects the GUI elements of a frame. */
package net.minecraft.client.renderer.state.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The GUI elements gathered this frame (nothing draws them). */
public class GuiRenderState {
    private final List<GuiElementRenderState> elements = new ArrayList<>();

    public void addGuiElement(GuiElementRenderState element) {
        elements.add(element);
    }

    public List<GuiElementRenderState> elements() {
        return Collections.unmodifiableList(elements);
    }

    public void reset() {
        elements.clear();
    }
}
