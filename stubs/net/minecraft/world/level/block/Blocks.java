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
import net.minecraft.world.level.material.Fluids;

/**
 * Vanilla blocks used by the mod.
 */
public final class Blocks {
    public static final Block AIR = register("air", new Block(BlockBehaviour.Properties.of().noCollision()
            .noLootTable().air().replaceable()));
    public static final Block WATER = register("water", new LiquidBlock(Fluids.WATER, BlockBehaviour.Properties.of()
            .noCollision().strength(100.0F).noLootTable().liquid().replaceable()));
    public static final Block LAVA = register("lava", new LiquidBlock(Fluids.LAVA, BlockBehaviour.Properties.of()
            .noCollision().strength(100.0F).noLootTable().liquid().replaceable().lightLevel(s -> 15)));
    /**
     * A plain block here, so stepping on it does no damage, unlike the game's magma block.
     */
    public static final Block MAGMA_BLOCK = register("magma_block", new Block(BlockBehaviour.Properties.of()
            .strength(0.5F).requiresCorrectToolForDrops().lightLevel(s -> 3)));
    /**
     * A plain block here, not the game's fire: it never spreads, burns out or ticks, and survives
     * only on a sturdy top face, not beside flammable blocks.
     */
    public static final Block FIRE = register("fire", new Block(BlockBehaviour.Properties.of().noCollision()
            .instabreak().noLootTable().replaceable().lightLevel(s -> 15)) {
        @Override
        protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
            return level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP);
        }
    });
    public static final Block CAULDRON = register("cauldron", new AbstractCauldronBlock(BlockBehaviour.Properties
            .of().strength(2.0F).requiresCorrectToolForDrops().noOcclusion()));
    public static final Block DIRT = register("dirt", new Block(BlockBehaviour.Properties.of().strength(0.5F)));
    public static final Block OAK_PLANKS = register("oak_planks", new Block(BlockBehaviour.Properties.of()
            .strength(2.0F, 3.0F).sound(SoundType.WOOD).ignitedByLava()));
    /**
     * A plain block here, so logs have no axis property, unlike the game's rotated pillar.
     */
    public static final Block OAK_LOG = register("oak_log", new Block(BlockBehaviour.Properties.of()
            .strength(2.0F).sound(SoundType.WOOD).ignitedByLava()));
    public static final Block OAK_LEAVES = register("oak_leaves", new LeavesBlock(BlockBehaviour.Properties.of()
            .strength(0.2F).randomTicks().noOcclusion().ignitedByLava()));
    public static final Block GLASS = register("glass", new TransparentBlock(BlockBehaviour.Properties.of()
            .strength(0.3F).sound(SoundType.GLASS).noOcclusion()));
    public static final Block WHITE_WOOL = register("white_wool", new Block(BlockBehaviour.Properties.of()
            .strength(0.8F).ignitedByLava()));
    public static final Block CRYING_OBSIDIAN = register("crying_obsidian", new Block(BlockBehaviour.Properties.of()
            .strength(50.0F, 1200.0F).requiresCorrectToolForDrops().lightLevel(s -> 10)));
    public static final Block CHEST = register("chest", new ChestBlock(BlockBehaviour.Properties.of()
            .strength(2.5F).sound(SoundType.WOOD)));

    private Blocks() {
    }

    private static <T extends Block> T register(String id, T block) {
        return Registry.register(BuiltInRegistries.BLOCK, Identifier.withDefaultNamespace(id), block);
    }
}
