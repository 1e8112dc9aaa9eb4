package com.ralvivio.v1.common.shelter;

import net.minecraft.core.BlockPos;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Shared behaviour of the shelter blocks.
 *
 * <h2>The operator session</h2>
 * Only a permitted operator can mine a shelter block. For them
 * {@link #getDestroyProgress} returns a rate, and the level breaks the block once
 * the accumulated progress reaches 1, so crack stages, mining speed, sound and
 * particles work as for any vanilla block. For everyone else the progress is zero
 * and the block never breaks.
 */
public class OperatingShelterBlock extends Block {

    /** Hardness used for the operator's mining rate. */
    public static final float OPERATOR_HARDNESS = 50.0F;

    public OperatingShelterBlock(Properties properties) {
        super(properties);
    }

    /** A permitted operator: a player holding the game-master command permission. */
    public static boolean mayOperate(Player player) {
        // Null yields false, so callers may pass a player that is absent.
        return player != null && player.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER);
    }

    /** The predicate every shelter check shares. */
    public static boolean isShelter(BlockState state) {
        // Both families are listed because ShelterGlassBlock extends TransparentBlock, not this
        // class.
        return state.getBlock() instanceof OperatingShelterBlock || state.getBlock() instanceof ShelterGlassBlock;
    }

    @Override
    protected float getDestroyProgress(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        // Shares the rate with the glass block so every shelter block mines alike.
        return operatorDestroyProgress(state, player);
    }

    /**
     * The operator mining-session rate, shared by every shelter block's
     * {@code getDestroyProgress} override.
     *
     * <p>Vanilla's {@code speed/hardness/(correct ? 30 : 100)} shape applied to
     * {@link #OPERATOR_HARDNESS}; a non-operator gets zero progress.
     */
    public static float operatorDestroyProgress(BlockState state, Player player) {
        // Checked first so a null or non-operator player never reaches getDestroySpeed; the result
        // is zero and the block never breaks.
        if (!mayOperate(player)) {
            return 0.0F;
        }
        float speed = player.getDestroySpeed(state);
        // A block that does not require the correct tool always counts as correct, which selects
        // the faster divisor of 30.
        boolean correctTool = !state.requiresCorrectToolForDrops() || player.hasCorrectToolForDrops(state);
        // Worked example: a bare hand at speed 1 on a block needing no tool gives 1 / 50 / 30,
        // about 0.00067 per tick, so roughly 1500 ticks to break.
        return speed / OPERATOR_HARDNESS / (correctTool ? 30.0F : 100.0F);
    }
}
