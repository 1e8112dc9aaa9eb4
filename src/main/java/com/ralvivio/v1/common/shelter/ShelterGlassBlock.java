package com.ralvivio.v1.common.shelter;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.TransparentBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

/**
 * Transparent shelter block: unbreakable and explosion-proof for everyone but an
 * operator, who mines it at the same rate as the other shelter blocks (see
 * {@link OperatingShelterBlock#operatorDestroyProgress}).
 */
public class ShelterGlassBlock extends TransparentBlock {

    /** Infinite hardness and blast resistance. */
    public static final float HARDNESS = Float.POSITIVE_INFINITY;
    public static final float RESISTANCE = Float.POSITIVE_INFINITY;

    public ShelterGlassBlock(Properties properties) {
        super(properties);
    }

    /** Block properties for shelter glass of the given map colour. */
    public static Properties properties(MapColor color) {
        // Infinite hardness alone would stop mining; getDestroyProgress below overrides it for
        // operators.
        return BlockBehaviour.Properties.of()
            .mapColor(color)
            .strength(HARDNESS, RESISTANCE)
            .sound(SoundType.GLASS)
            .requiresCorrectToolForDrops()
            // Pistons cannot move it.
            .pushReaction(PushReaction.IMMOVEABLE)
            .noOcclusion()
            .isValidSpawn((state, level, pos, entityType) -> false)
            .isRedstoneConductor((state, level, pos) -> false)
            .isSuffocating((state, level, pos) -> false)
            .isViewBlocking((state, level, pos, seeFrom) -> false);
    }

    /** Same operator mining rate as the other shelter blocks. */
    @Override
    protected float getDestroyProgress(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        // Non-operators get zero, so the infinite hardness is never used in a rate.
        return OperatingShelterBlock.operatorDestroyProgress(state, player);
    }
}
