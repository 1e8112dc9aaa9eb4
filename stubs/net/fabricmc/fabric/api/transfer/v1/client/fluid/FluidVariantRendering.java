/**
 * Stand-in for Fabric's fluid rendering helpers (not the real class): no fluid tint handlers are registered in the
 * stand-in, so every fluid is drawn untinted (opaque white).
 */
package net.fabricmc.fabric.api.transfer.v1.client.fluid;

import net.fabricmc.fabric.api.transfer.v1.fluid.FluidVariant;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;

/**
 * Stand-in for Fabric's fluid rendering helpers (not the real class): no fluid tint handlers are registered in the
 * stand-in, so every fluid is drawn untinted (opaque white).
 */
public final class FluidVariantRendering {
    private static final int UNTINTED = 0xFFFFFFFF;

    private FluidVariantRendering() {
    }

    /** The tint of the fluid. */
    public static int getColor(FluidVariant variant) {
        // Every fluid is white here, whereas Fabric tints water.
        return UNTINTED;
    }

    /** The tint of the fluid at a position. */
    public static int getColor(FluidVariant variant, BlockAndTintGetter level, BlockPos pos) {
        return UNTINTED;
    }
}
