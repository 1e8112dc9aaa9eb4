/** Stand-in for Minecraft's MouseHandler (not the real class): the mouse position; accumulated movement turns the player. */
package net.minecraft.client;

/** The mouse: position in window pixels and the movement not yet applied. */
public class MouseHandler {
    private final Minecraft minecraft;
    private double xpos;
    private double ypos;
    private double accumulatedDX;
    private double accumulatedDY;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void setPosition(double x, double y) {
        accumulatedDX += x - xpos;
        accumulatedDY += y - ypos;
        xpos = x;
        ypos = y;
    }

    /** Called for a scroll of the wheel. */
    public void onScroll(long window, double dx, double dy) {
    }

    /** Turns the player by the movement gathered since last time. */
    public void handleAccumulatedMovement() {
        if (minecraft.player != null && minecraft.gui.screen() == null) {
            minecraft.player.turn(accumulatedDX, accumulatedDY);
        }
        accumulatedDX = 0;
        accumulatedDY = 0;
    }
}
