/*
 * A horizontally facing press block that passes items between the player and its block entity,
 * which ticks on both client and server with a different method for each. A held stack goes
 * through useItemOn first. When the press takes none of it, the game falls back to useWithoutItem,
 * where a plain use opens the menu and a use with the shift key down collects the output or
 * reports the status.
 */
package com.ralvivio.v1.industry.press;

import com.mojang.serialization.MapCodec;
import com.ralvivio.v1.common.registry.OukaBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/**
 * The cold isostatic press: one block facing the player who placed it. A held stack it can crush
 * goes into its input; an empty hand opens its menu, and a sneaking empty hand takes the output
 * (or shows the status when there is none).
 */
public class IsostaticPressBlock extends BaseEntityBlock {
    public static final EnumProperty<Direction> FACING = HorizontalDirectionalBlock.FACING;

    public IsostaticPressBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    public MapCodec<IsostaticPressBlock> codec() {
        return simpleCodec(IsostaticPressBlock::new);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new IsostaticPressBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Both sides tick, each with its own method; the helper still returns null for any other
        // block entity type.
        return createTickerHelper(type, OukaBlockEntities.ISOSTATIC_PRESS, level.isClientSide()
                ? IsostaticPressBlockEntity::clientTick : IsostaticPressBlockEntity::serverTick);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (!(level instanceof ServerLevel server)) {
            // On the client an empty hand goes on to useWithoutItem, and any held stack answers
            // SUCCESS without asking whether the press would take it.
            return stack.isEmpty() ? InteractionResult.TRY_WITH_EMPTY_HAND : InteractionResult.SUCCESS;
        }
        if (level.getBlockEntity(pos) instanceof IsostaticPressBlockEntity press) {
            // taken is the count the press accepted; the held stack is reduced by that count
            // below.
            int taken = press.insertByHand(server, stack);
            if (taken > 0) {
                // Creative players keep their stack: holding 16 with all 16 taken leaves 0 in
                // survival and 16 in creative.
                if (!player.getAbilities().instabuild) {
                    stack.shrink(taken);
                }
                return InteractionResult.SUCCESS_SERVER;
            }
        }
        // When nothing was taken or there is no press, TRY_WITH_EMPTY_HAND makes the game run
        // useWithoutItem for the main hand, so a refused stack still opens the menu or collects
        // output.
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!(level instanceof ServerLevel server) || !(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResult.SUCCESS;
        }
        if (!(level.getBlockEntity(pos) instanceof IsostaticPressBlockEntity press)) {
            return InteractionResult.PASS;
        }
        // Checks the shift key directly rather than secondary use.
        if (!player.isShiftKeyDown()) {
            serverPlayer.openMenu(press);
            return InteractionResult.SUCCESS_SERVER;
        }
        // An empty result is treated as no output, and the status is shown instead.
        ItemStack made = press.takeOutput();
        if (made.isEmpty()) {
            player.sendOverlayMessage(press.status(server));
        } else {
            // Inventory.add shrinks made by what fit, so whatever remains is dropped at the
            // player: 64 made with room for 40 drops 24.
            player.getInventory().add(made);
            if (!made.isEmpty()) {
                player.spawnAtLocation(server, made);
            }
        }
        return InteractionResult.SUCCESS_SERVER;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.INVISIBLE;
    }
}
