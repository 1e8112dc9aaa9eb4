package com.ralvivio.v1.washitsu.furniture;

import com.ralvivio.v1.washitsu.placement.TablePieceBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The urushi jubako, a lacquered three-tier food box set on the floor or a table. An empty hand opens its
 * nine slots ({@link JubakoMenu}); its lid lifts while someone has it open.
 */
public class UrushiJubakoBlock extends TablePieceBlock {

    /** A 10×10-pixel stack of tiers, 9 pixels tall. */
    private static final VoxelShape FLOOR = Block.box(3, 0, 3, 13, 9, 13);
    /** The same box lowered 10 pixels onto the tabletop below. */
    private static final VoxelShape TABLE = Block.box(3, -10, 3, 13, -1, 13);

    public UrushiJubakoBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected VoxelShape floorShape() {
        return FLOOR;
    }

    @Override
    protected VoxelShape tableShape() {
        // Keeps the same 9-pixel height, from -10 to -1, lying entirely within the table's block.
        return TABLE;
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hit) {
        // Only an empty hand opens the box. A held item passes on to its own use.
        return stack.isEmpty() ? InteractionResult.TRY_WITH_EMPTY_HAND : InteractionResult.PASS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // Opens the same way as the kiri tansu: on the server, for a BoxBlockEntity only.
        return KiriTansuBlock.open(level, pos, player);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Every jubako, whether on the floor or on a table, gets a block entity to hold its items.
        return new UrushiJubakoBlockEntity(pos, state);
    }
}
