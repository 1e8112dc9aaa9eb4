/** Stand-in for Minecraft's Fluid (not the real class): a kind of fluid with its default state. */
package net.minecraft.world.level.material;

/**
 * A fluid type.
 */
public class Fluid {
    private final boolean empty;
    private FluidState defaultState;

    protected Fluid(boolean empty) {
        this.empty = empty;
    }

    public FluidState defaultFluidState() {
        if (defaultState == null) {
            defaultState = new FluidState(this, empty ? 0 : 8, !empty);
        }
        return defaultState;
    }

    /**
     * Identity only; in Minecraft water also matches flowing water.
     */
    public boolean isSame(Fluid other) {
        return other == this;
    }

    boolean isEmptyFluid() {
        return empty;
    }
}
