/** Stand-in for Minecraft's TickRateManager (not the real class): whether the game's ticking is frozen. */
package net.minecraft.world;

/** The freeze state of the game's ticking. */
public class TickRateManager {
    private boolean frozen;

    /** Freezes or unfreezes ticking. */
    public void setFrozen(boolean frozen) {
        this.frozen = frozen;
    }

    /** Whether the game ticks as usual (not frozen). */
    public boolean runsNormally() {
        return !frozen;
    }
}
