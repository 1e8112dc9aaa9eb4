/*
 * Draws a frosted push button and runs a stored Runnable when it is activated. Both onClick and a
 * confirmation key in keyPressed run the same action. extractWidgetRenderState picks the
 * GlassTheme plate and text colours from the active and hover state, then centres the label on the
 * plate.
 */
package com.ralvivio.v1.client.screen.glass;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * The frosted push button: a glass plate with a centred label that runs
 * {@code onPress} on a click, or on Enter or Space while focused.
 */
public class GlassButton extends AbstractWidget {
    private final Runnable onPress;

    public GlassButton(int x, int y, int width, int height, Component message, Runnable onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        onPress.run();
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Returning false for an inactive or hidden button, or for any key that is not a
        // confirmation, leaves the event to other handlers.
        if (!active || !visible || !event.isConfirmation()) {
            return false;
        }
        onPress.run();
        return true;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int x0 = getX();
        int y0 = getY();
        // The disabled check comes first, so a disabled button under the cursor still draws
        // BUTTON_DISABLED and not the hover fill.
        int fill = !active ? GlassTheme.BUTTON_DISABLED : isHovered() ? GlassTheme.BUTTON_HOVER : GlassTheme.BUTTON;
        GlassTheme.glass(graphics, x0, y0, x0 + width, y0 + height, fill);
        Font font = Minecraft.getInstance().font;
        Component label = getMessage();
        int colour = active ? GlassTheme.TEXT : GlassTheme.TEXT_DISABLED;
        // Integer halving centres the label: a width of 100 and a text width of 40 put it at x0 +
        // 30. The + 1 drops it one pixel.
        graphics.text(font, label, x0 + (width - font.width(label)) / 2, y0 + (height - font.lineHeight) / 2 + 1, colour);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        // Narration reads only the label, as the title.
        output.add(NarratedElementType.TITLE, getMessage());
    }
}
