package com.ralvivio.v1.washitsu.block;

import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.washitsu.display.DisplaySlotsBlockEntity;
import com.ralvivio.v1.washitsu.placement.TablePieceBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * Zelkova chabudai: a low table with four display slots, one per quadrant of its top.
 *
 * <p>A {@link TablePieceBlock} placed on the block above widens this block's outline
 * ({@link #getShape}) and receives the interactions aimed above the tabletop.
 */
public class ZelkovaChabudaiBlock extends Block implements EntityBlock {

    public static final int SLOTS = 4;

    /** Tabletop height in pixels. */
    public static final double TOP_PX = 6.0;

    /**
     * The tabletop runs from 4 to 6 pixels, matching TOP_PX. The legs are 2 by 2 pixels, set 1
     * pixel in from each corner.
     */
    private static final VoxelShape SHAPE = Shapes.or(
            Block.box(0, 4, 0, 16, 6, 16),   // top slab
            Block.box(1, 0, 1, 3, 4, 3),     // four legs
            Block.box(13, 0, 1, 15, 4, 3),
            Block.box(1, 0, 13, 3, 4, 15),
            Block.box(13, 0, 13, 15, 4, 15));

    public ZelkovaChabudaiBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos,
                                           CollisionContext context) {
        // Collision is always the bare table, so a piece above never adds to it.
        return SHAPE; // collision ignores any piece above
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos,
                                  CollisionContext context) {
        BlockPos above = pos.above();
        BlockState piece = level.getBlockState(above);
        if (piece.getBlock() instanceof TablePieceBlock && piece.getValue(TablePieceBlock.ON_TABLE)) {
            // The piece's shape is relative to the block above, so it is moved up one block to fit
            // this outline.
            return Shapes.or(SHAPE, piece.getShape(level, above, context).move(0, 1, 0));
        }
        return SHAPE;
    }

    /**
     * The slot whose quadrant holds the hit point, or -1 for a hit that is not on the top
     * face or lies above the tabletop.
     */
    public static int slotAt(BlockPos pos, BlockHitResult hit) {
        if (hit.getDirection() != Direction.UP) return -1;
        Vec3 at = hit.getLocation().subtract(pos.getX(), pos.getY(), pos.getZ());
        // 0.40625 is 6.5/16, half a pixel above the 6-pixel tabletop. Anything higher is treated
        // as not on the top.
        if (at.y > 0.40625) return -1;
        // Quadrants are numbered x-half plus 2 times z-half. For example, x 0.7 and z 0.2 give
        // slot 1, and x 0.2 and z 0.9 give slot 2. The result is 0 to 3, which must stay within
        // SLOTS.
        return (at.x >= 0.5 ? 1 : 0) + (at.z >= 0.5 ? 2 : 0);
    }

    /** A table piece sits on the block above and the hit lies above the tabletop: the
     *  interaction is passed through to the piece. */
    public static boolean pieceHit(BlockGetter level, BlockPos pos, BlockHitResult hit) {
        BlockState piece = level.getBlockState(pos.above());
        return piece.getBlock() instanceof TablePieceBlock && piece.getValue(TablePieceBlock.ON_TABLE)
                && hit.getLocation().y - pos.getY() > 0.375625;
    }

    private static BlockHitResult toPiece(BlockPos pos, BlockHitResult hit) {
        // Only the target position changes to the piece's block. The hit point and face are kept
        // as they were.
        return new BlockHitResult(hit.getLocation(), hit.getDirection(), pos.above(), hit.isInside());
    }

    /** Piece hits go to the piece; otherwise a main-hand item is put into the slot under
     *  the hit. */
    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hit) {
        if (pieceHit(level, pos, hit)) {
            return level.getBlockState(pos.above()).useItemOn(stack, level,
                    player, hand, toPiece(pos, hit));
        }
        // An empty stack is deferred so that useWithoutItem handles it.
        if (stack.isEmpty()) return InteractionResult.TRY_WITH_EMPTY_HAND;
        // Table pieces and off-hand items are not put into a slot.
        if (hand != InteractionHand.OFF_HAND
                && (!(stack.getItem() instanceof BlockItem item)
                    || !(item.getBlock() instanceof TablePieceBlock))) {
            int slot = slotAt(pos, hit);
            if (slot >= 0 && level.getBlockEntity(pos) instanceof DisplaySlotsBlockEntity table) {
                return table.use(slot, stack, player, hand);
            }
        }
        return InteractionResult.PASS;
    }

    /** Piece hits go to the piece; otherwise the slot under the hit is used empty-handed. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        if (pieceHit(level, pos, hit)) {
            return level.getBlockState(pos.above()).useWithoutItem(level, player, toPiece(pos, hit));
        }
        int slot = slotAt(pos, hit);
        if (slot >= 0 && level.getBlockEntity(pos) instanceof DisplaySlotsBlockEntity table) {
            // Empty-hand use is always reported as the main hand.
            return table.use(slot, ItemStack.EMPTY, player, InteractionHand.MAIN_HAND);
        }
        return InteractionResult.PASS;
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // The slot count must cover every index slotAt can return, which is 0 to 3.
        return new DisplaySlotsBlockEntity(OukaBlockEntities.ZELKOVA_CHABUDAI, pos, state, SLOTS);
    }
}
