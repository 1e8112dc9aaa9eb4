/** Stand-in for Minecraft's MouseButtonEvent (not the real class): a mouse click at a GUI position. */
package net.minecraft.client.input;

import org.lwjgl.glfw.GLFW;

/** A mouse button event: GUI position, button and modifier bits. */
public record MouseButtonEvent(double x, double y, int button, int modifiers) {
    public MouseButtonEvent(double x, double y, int button) {
        this(x, y, button, 0);
    }

    public boolean isLeft() {
        return button == GLFW.GLFW_MOUSE_BUTTON_LEFT;
    }

    public boolean isRight() {
        return button == GLFW.GLFW_MOUSE_BUTTON_RIGHT;
    }

    public boolean hasShiftDown() {
        return (modifiers & GLFW.GLFW_MOD_SHIFT) != 0;
    }

    public boolean hasControlDown() {
        return (modifiers & GLFW.GLFW_MOD_CONTROL) != 0;
    }
}
