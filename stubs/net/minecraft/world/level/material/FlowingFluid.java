/** Stand-in for Minecraft's FlowingFluid (not the real class): a fluid with a source kind and a flowing kind. */
package net.minecraft.world.level.material;

import org.jspecify.annotations.Nullable;

/** Water or lava: the source kind holds still states; its flowing kind holds states of 1 to 8 eighths. */
public class FlowingFluid extends Fluid {
    private final @Nullable FlowingFluid flowing;
    private final FluidState[] flowingStates = new FluidState[9];

    /** A source kind whose spread is {@code flowing}, or the flowing kind itself when {@code flowing} is null. */
    public FlowingFluid(@Nullable FlowingFluid flowing) {
        super(false);
        this.flowing = flowing;
    }

    public Fluid getFlowing() {
        return flowing == null ? this : flowing;
    }

    /** The still full state of the source kind (nothing falls in the stand-in). */
    public FluidState getSource(boolean falling) {
        return defaultFluidState();
    }

    /** A flowing state with {@code amount} eighths; a falling one is full. */
    public FluidState getFlowing(int amount, boolean falling) {
        FlowingFluid kind = flowing == null ? this : flowing;
        // Falling forces 8 and other amounts clamp to 1-8; Minecraft keeps the amount and throws
        // outside 1-8.
        int eighths = falling ? 8 : Math.clamp(amount, 1, 8);
        if (kind.flowingStates[eighths] == null) {
            kind.flowingStates[eighths] = new FluidState(kind, eighths, false);
        }
        return kind.flowingStates[eighths];
    }

    @Override
    public FluidState defaultFluidState() {
        return flowing == null ? getFlowing(8, false) : super.defaultFluidState();
    }
}
