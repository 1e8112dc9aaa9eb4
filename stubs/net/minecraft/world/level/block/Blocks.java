/** Stand-in for Minecraft's Blocks (not the real class): the vanilla blocks the mod names, registered by id. */
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

/**
 * Vanilla blocks used by the mod.
 */
public final class Blocks {
    public static final Block AIR = register("air", new Block(BlockBehaviour.Properties.of().noCollision()
            .noLootTable().air().replaceable()));
    public static final Block WATER = register("water", new Block(BlockBehaviour.Properties.of().noCollision()
            .strength(100.0F).noLootTable().liquid().replaceable()) {
        @Override
        protected FluidState getFluidState(BlockState state) {
            return Fluids.WATER.defaultFluidState();
        }
    });
    public static final Block LAVA = register("lava", new Block(BlockBehaviour.Properties.of().noCollision()
            .strength(100.0F).noLootTable().liquid().replaceable().lightLevel(s -> 15)) {
        @Override
        protected FluidState getFluidState(BlockState state) {
            return Fluids.LAVA.defaultFluidState();
        }
    });
    public static final Block MAGMA_BLOCK = register("magma_block", new Block(BlockBehaviour.Properties.of()
            .strength(0.5F).requiresCorrectToolForDrops().lightLevel(s -> 3)));
    public static final Block FIRE = register("fire", new Block(BlockBehaviour.Properties.of().noCollision()
            .instabreak().noLootTable().replaceable().lightLevel(s -> 15)) {
        @Override
        protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
            return level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP);
        }
    });
    public static final Block CAULDRON = register("cauldron", new AbstractCauldronBlock(BlockBehaviour.Properties
            .of().strength(2.0F).requiresCorrectToolForDrops().noOcclusion()));
    public static final Block CHEST = register("chest", new ChestBlock(BlockBehaviour.Properties.of()
            .strength(2.5F).sound(SoundType.WOOD)));

    private Blocks() {
    }

    private static <T extends Block> T register(String id, T block) {
        return Registry.register(BuiltInRegistries.BLOCK, Identifier.withDefaultNamespace(id), block);
    }
}
