/*
 * Makes a floor cushion that acts as a seat, giving the height, yaw and dismount values a
 * SeatBlock supplies, and telling its block entity when someone sits or rises. An empty-hand click
 * goes through sitOn, which also serves other seats in the package: it checks that the player may
 * build and is not already riding, then has Seats.sit seat them on the server. The block's own
 * model is not drawn.
 */
package com.ralvivio.v1.washitsu.furniture;

import com.ralvivio.v1.washitsu.furnishing.HandAction;
import com.ralvivio.v1.washitsu.seat.SeatBlock;
import com.ralvivio.v1.washitsu.seat.Seats;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * The brocade zabuton: a floor cushion an empty hand sits on ({@link Seats#sit}). The seated player looks
 * where they like, and the cushion's {@link BrocadeZabutonBlockEntity} records each sitting so the client
 * can squash it.
 */
public class BrocadeZabutonBlock extends Block implements EntityBlock, SeatBlock {

    /** A 14×14-pixel cushion, 3 pixels thick. */
    private static final VoxelShape SHAPE = Block.box(1, 0, 1, 15, 3, 15);

    public BrocadeZabutonBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public double seatHeight(BlockState state) {
        // 3/16 = 0.1875 of a block, the top of the 3-pixel-thick cushion shape.
        return 3.0 / 16.0;
    }

    @Override
    public float seatYaw(BlockState state) {
        // NaN is returned rather than any real angle, so no fixed facing is given for the seated
        // player.
        return Float.NaN;
    }

    @Override
    public @Nullable Direction dismountTowards(BlockState state) {
        // No side is named for getting off.
        return null;
    }

    @Override
    public void seated(Level level, BlockPos pos, boolean occupied) {
        // The pattern match also covers a missing or different block entity, in which case the
        // occupancy is simply not recorded.
        if (level.getBlockEntity(pos) instanceof BrocadeZabutonBlockEntity cushion) {
            cushion.setOccupied(occupied);
        }
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hit) {
        // An empty hand goes on to useWithoutItem to sit; a held item passes, leaving the click to
        // other handling.
        return stack.isEmpty() ? InteractionResult.TRY_WITH_EMPTY_HAND : InteractionResult.PASS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // The cushion passes itself as the seat, so Seats reads this block's height, yaw and
        // dismount values.
        return sitOn(this, state, level, pos, player);
    }

    /** The seats' shared empty-hand rule: a player who may build sits down (on the server). */
    static InteractionResult sitOn(SeatBlock seat, BlockState state, Level level, BlockPos pos, Player player) {
        // Only an ACT decision for a player allowed to build goes on, and a player already riding
        // something is turned away.
        if (HandAction.decide(true, player.mayBuild()) != HandAction.Result.ACT || player.isPassenger()) {
            return InteractionResult.PASS;
        }
        if (level instanceof ServerLevel server && player instanceof ServerPlayer serverPlayer) {
            // SAT gives a server success; any other result still consumes the click, so nothing
            // else acts on it.
            return Seats.sit(server, pos, state, seat, serverPlayer) == Seats.Result.SAT
                    ? InteractionResult.SUCCESS_SERVER : InteractionResult.CONSUME;
        }
        // On the client no seating happens; success is reported there so the hand swings while the
        // server decides.
        return InteractionResult.SUCCESS;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // One fixed shape for every state, since the cushion has no facing.
        return SHAPE;
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Each cushion gets its own block entity, which seated updates with who is sitting.
        return new BrocadeZabutonBlockEntity(pos, state);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // Drawn by GeckoLib from the block entity.
        return RenderShape.INVISIBLE;
    }
}
