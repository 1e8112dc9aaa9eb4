/*
 * Defines a meal tray block that keeps what is on it in the MEAL block-state property, so changing
 * the meal is a single state swap. useItemOn either passes the use to the held item or hands it on
 * to useWithoutItem. That method checks build rights again, then, on the server only, advances the
 * meal, saves the new state, plays a sound and shows the meal's name above the hotbar. The tray
 * has two outline shapes, one for the floor and one for sitting on a table below, and each tray
 * gets a TablewareBlockEntity.
 */
package com.ralvivio.v1.washitsu.block;

import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.washitsu.furnishing.HandAction;
import com.ralvivio.v1.washitsu.furniture.TablewareBlockEntity;
import com.ralvivio.v1.washitsu.placement.TablePieceBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * The meal tray. What is on it is the block's state ({@link #MEAL}); using it with an
 * empty hand cycles to the next meal, for players allowed to build.
 */
public class OzenTrayBlock extends TablePieceBlock {
    /**
     * Registered in createBlockStateDefinition and defaulted to SIMPLE in the constructor; each
     * meal is a separate block state, so the meal is saved with the block itself.
     */
    public static final EnumProperty<OzenMeal> MEAL = EnumProperty.create("meal", OzenMeal.class);
    // The tray standing on the floor.
    private static final VoxelShape FLOOR = Block.box(2, 0, 2, 14, 4, 14);
    // The tray sitting on a table below.
    private static final VoxelShape TABLE = Block.box(2, -10, 2, 14, -6, 14);

    public OzenTrayBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Only MEAL is set on top of the parent's default state, so any defaults the parent gives
        // its own properties are kept.
        registerDefaultState(defaultBlockState().setValue(MEAL, OzenMeal.SIMPLE));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // The parent's properties must still be added, or calling setValue on them for this block
        // would throw.
        super.createBlockStateDefinition(builder);
        builder.add(MEAL);
    }

    @Override
    protected VoxelShape floorShape() {
        return FLOOR;
    }

    @Override
    protected VoxelShape tableShape() {
        // Spans y -10 to -6 in pixels, so the box lies below this block's own space, down on the
        // table top beneath.
        return TABLE;
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hit) {
        // Anything in the hand is left to the item; an empty hand falls through to useWithoutItem.
        return HandAction.decide(stack.isEmpty(), player.mayBuild()) == HandAction.Result.PASS_ITEM
                ? InteractionResult.PASS
                : InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // decide is asked as if the hand were empty; any answer but ACT, such as for a player
        // without build rights, passes and leaves the tray unchanged.
        if (HandAction.decide(true, player.mayBuild()) != HandAction.Result.ACT) {
            return InteractionResult.PASS;
        }
        // The client only reports success without touching the state; the server's setBlock with
        // UPDATE_ALL sends the new state to clients.
        if (!(level instanceof ServerLevel server)) {
            return InteractionResult.SUCCESS;
        }
        // The overlay message below names this new meal, not the one that was replaced.
        OzenMeal next = state.getValue(MEAL).next();
        server.setBlock(pos, state.setValue(MEAL, next), Block.UPDATE_ALL);
        // A null player argument means every nearby player hears it, the user included, at volume
        // 0.8 and a slightly raised pitch of 1.1.
        server.playSound(null, pos, SoundType.WOOD.getPlaceSound(), SoundSource.BLOCKS, 0.8F, 1.1F);
        if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.sendOverlayMessage(Component.translatable("ouka.washitsu.ozen", next.displayName()));
        }
        return InteractionResult.SUCCESS_SERVER;
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Every tray state gets the same OZEN_TRAY block entity type, whatever its meal.
        return new TablewareBlockEntity(OukaBlockEntities.OZEN_TRAY, pos, state);
    }
}
