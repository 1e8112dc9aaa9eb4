/** Stand-in for Minecraft's MouseHandler (not the real class): the mouse position; accumulated movement turns the player; the wheel scrolls the hotbar. */
package net.minecraft.client;

/** The mouse: position in window pixels and the movement not yet applied. */
public class MouseHandler {
    private static final int HOTBAR_SLOTS = 9;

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

    /**
     * Called for a scroll of the wheel: with a player (not spectating) and no screen open, the hotbar selection moves
     * one slot against the scroll (up goes left), wrapping round the 9 slots.
     */
    public void onScroll(long window, double dx, double dy) {
        if (minecraft.player == null || minecraft.gui.screen() != null || minecraft.player.isSpectator()) {
            return;
        }
        // Any scroll, however small, moves one slot here; Minecraft first adds up the wheel's
        // input.
        int step = (int) Math.signum(dy);
        if (step != 0) {
            int slot = minecraft.player.getInventory().getSelectedSlot();
            minecraft.player.getInventory().setSelectedSlot(Math.floorMod(slot - step, HOTBAR_SLOTS));
        }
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
