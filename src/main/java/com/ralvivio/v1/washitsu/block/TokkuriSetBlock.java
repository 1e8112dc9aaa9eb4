/*
 * Sake-bottle set placed on the floor or a table through TablePieceBlock, using the floor or table
 * shape given here, and keeping a FILLED flag in its state. HandAction decides whether a click
 * with a held item passes or falls through to the empty-hand path. On that path an allowed player
 * toggles FILLED, which plays a bottle sound and emits a block-change game event. Each block gets
 * a TablewareBlockEntity of the tokkuri set type.
 */
package com.ralvivio.v1.washitsu.block;

import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.washitsu.furnishing.HandAction;
import com.ralvivio.v1.washitsu.furniture.TablewareBlockEntity;
import com.ralvivio.v1.washitsu.placement.TablePieceBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * 徳利セット — 可放在地上或桌上。空手單擊在空 / 滿間切換。
 */
public class TokkuriSetBlock extends TablePieceBlock {

    public static final BooleanProperty FILLED = BooleanProperty.create("filled");

    private static final VoxelShape FLOOR = Block.box(4, 0, 4, 12, 7, 12);
    /**
     * Same 8×8 footprint and 7-pixel height as FLOOR, moved down 10 pixels so the box lies below
     * this block's own space for the table position.
     */
    private static final VoxelShape TABLE = Block.box(4, -10, 4, 12, -3, 12);

    public TokkuriSetBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(FILLED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(FILLED);
    }

    @Override
    protected VoxelShape floorShape() {
        return FLOOR;
    }

    @Override
    protected VoxelShape tableShape() {
        return TABLE;
    }

    /** 由 HandAction 決定持物時穿過或交給 useWithoutItem。 */
    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hit) {
        // Only a PASS_ITEM decision lets the held item act; every other result, ACT included, goes
        // on to useWithoutItem.
        return HandAction.decide(stack.isEmpty(), player.mayBuild()) == HandAction.Result.PASS_ITEM
                ? InteractionResult.PASS : InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // Decided again as if empty-handed, so nothing changes unless the result for this player
        // is ACT.
        if (HandAction.decide(true, player.mayBuild()) != HandAction.Result.ACT) return InteractionResult.PASS;
        if (!(level instanceof ServerLevel sl)) return InteractionResult.SUCCESS;
        sl.setBlock(pos, state.setValue(FILLED, !state.getValue(FILLED)), Block.UPDATE_ALL);
        // state still holds the value from before the toggle. A set that was filled plays the
        // emptying sound, and an empty one plays the filling sound.
        sl.playSound(null, pos, state.getValue(FILLED) ? SoundEvents.BOTTLE_EMPTY : SoundEvents.BOTTLE_FILL,
                SoundSource.BLOCKS, 0.7f, 1.1f);
        // The BLOCK_CHANGE game event lets vibration listeners detect the toggle.
        sl.gameEvent(player, GameEvent.BLOCK_CHANGE, pos);
        return InteractionResult.SUCCESS_SERVER;
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new TablewareBlockEntity(OukaBlockEntities.TOKKURI_SET, pos, state);
    }
}
