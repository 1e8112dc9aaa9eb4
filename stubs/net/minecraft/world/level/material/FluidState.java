/** Stand-in for Minecraft's FluidState (not the real class): a fluid with its amount at a position. */
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;

/**
 * Fluid type, amount (0-8) and whether it is a source.
 */
public final class FluidState {
    private final Fluid type;
    private final int amount;
    private final boolean source;

    FluidState(Fluid type, int amount, boolean source) {
        this.type = type;
        this.amount = amount;
        this.source = source;
    }

    public Fluid getType() {
        return type;
    }

    public boolean isEmpty() {
        return type.isEmptyFluid();
    }

    public boolean isSource() {
        return source;
    }

    public int getAmount() {
        return amount;
    }

    public float getOwnHeight() {
        return amount / 9.0F;
    }

    public float getHeight(BlockGetter level, BlockPos pos) {
        return getOwnHeight();
    }

    /** The block this fluid forms when placed: water or lava, air for no fluid. */
    public net.minecraft.world.level.block.state.BlockState createLegacyBlock() {
        if (type == Fluids.WATER) {
            return net.minecraft.world.level.block.Blocks.WATER.defaultBlockState();
        }
        if (type == Fluids.LAVA) {
            return net.minecraft.world.level.block.Blocks.LAVA.defaultBlockState();
        }
        return net.minecraft.world.level.block.Blocks.AIR.defaultBlockState();
    }

    public boolean is(Fluid fluid) {
        return type == fluid;
    }

    public boolean is(TagKey<Fluid> tag) {
        return net.minecraft.core.registries.BuiltInRegistries.FLUID.wrapAsHolder(type).is(tag);
    }
}
