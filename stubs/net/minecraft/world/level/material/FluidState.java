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

    /**
     * Ignores the level; Minecraft returns 1 when the same fluid sits above.
     */
    public float getHeight(BlockGetter level, BlockPos pos) {
        return getOwnHeight();
    }

    /** The block this fluid forms when placed: water or lava at its level (0 the source), air for no fluid. */
    public net.minecraft.world.level.block.state.BlockState createLegacyBlock() {
        net.minecraft.world.level.block.Block block = type.isSame(Fluids.WATER) || type.isSame(Fluids.FLOWING_WATER)
                ? net.minecraft.world.level.block.Blocks.WATER
                : type.isSame(Fluids.LAVA) || type.isSame(Fluids.FLOWING_LAVA)
                ? net.minecraft.world.level.block.Blocks.LAVA : net.minecraft.world.level.block.Blocks.AIR;
        return block == net.minecraft.world.level.block.Blocks.AIR ? block.defaultBlockState()
                : block.defaultBlockState().setValue(net.minecraft.world.level.block.LiquidBlock.LEVEL,
                        source ? 0 : amount >= 8 ? 8 : 8 - amount);
    }

    public boolean is(Fluid fluid) {
        return type == fluid;
    }

    public boolean is(TagKey<Fluid> tag) {
        return net.minecraft.core.registries.BuiltInRegistries.FLUID.wrapAsHolder(type).is(tag);
    }
}
