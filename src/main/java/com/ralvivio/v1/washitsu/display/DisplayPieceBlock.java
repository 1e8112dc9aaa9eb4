/*
 * Gives furnishing blocks a horizontal facing and a DisplaySlotsBlockEntity whose slot count comes
 * from the subclass's layout. A click turns the hit point into the coordinates of a north-facing
 * piece and asks DisplayPick for the nearest slot among those allowed by a bit mask: empty slots
 * when an item is held, filled ones when the hand is empty. The chosen index, or -1, then goes to
 * DisplaySlotsBlockEntity.use, which does the placing or taking. Subclasses supply the layout and
 * the block entity type.
 */
package com.ralvivio.v1.washitsu.display;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * A furnishing that shows items in the slots of its {@link DisplayLayout}: it faces the player who
 * placed it, and a click puts the held item into the nearest empty slot, or takes the nearest item
 * with an empty hand ({@link DisplaySlotsBlockEntity#use}).
 */
public abstract class DisplayPieceBlock extends Block implements EntityBlock, DisplayLayoutOwner {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;

    protected DisplayPieceBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    /** The block entity type whose slots this piece shows. */
    protected abstract BlockEntityType<DisplaySlotsBlockEntity> blockEntityType();

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        // The piece faces back at the player: someone looking north while placing gets FACING
        // south.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public @Nullable Direction displayFacing(BlockState state) {
        // Every state of this block carries FACING, so a value is always returned here.
        return state.getValue(FACING);
    }

    /** The slot nearest the hit among the empty ones ({@code wantEmpty}) or the filled ones; -1 when none. */
    private int pick(DisplaySlotsBlockEntity display, BlockState state, BlockPos pos, BlockHitResult hit, boolean wantEmpty) {
        // One bit per slot, set when the slot's emptiness matches what is wanted: with slot 0
        // empty, 1 filled and 2 empty, wanting empty gives mask 0b101 = 5.
        int mask = 0;
        for (int slot = 0; slot < display.slots(); slot++) {
            if (display.item(slot).isEmpty() == wantEmpty) mask |= 1 << slot;
        }
        // The hit location is in world coordinates; taking away the block's corner leaves a point
        // inside the block, roughly 0 to 1 on each axis.
        Vec3 at = hit.getLocation().subtract(pos.getX(), pos.getY(), pos.getZ());
        Direction facing = state.getValue(FACING);
        // northX and northZ turn the local x and z as if the piece faced north, so one layout
        // serves all four facings; y needs no turning.
        return DisplayPick.nearest(displayLayout(), displayVariant(state),
                DisplayPick.northX(at.x, at.z, facing), at.y, DisplayPick.northZ(at.x, at.z, facing), mask);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hit) {
        // An empty hand is sent on to useWithoutItem, which takes from a filled slot instead.
        if (stack.isEmpty()) return InteractionResult.TRY_WITH_EMPTY_HAND;
        // Items held in the off hand are never placed, and a missing or different block entity
        // leaves the click unhandled.
        if (hand == InteractionHand.OFF_HAND || !(level.getBlockEntity(pos) instanceof DisplaySlotsBlockEntity display)) {
            return InteractionResult.PASS;
        }
        // When no slot is empty pick returns -1, and use answers PASS for that out-of-range index.
        return display.use(pick(display, state, pos, hit, true), stack, player, hand);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!(level.getBlockEntity(pos) instanceof DisplaySlotsBlockEntity display)) return InteractionResult.PASS;
        // The taken item goes into the main hand, since that hand is empty whenever this path
        // runs.
        return display.use(pick(display, state, pos, hit, false), ItemStack.EMPTY, player, InteractionHand.MAIN_HAND);
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // The layout's slot count fixes the size of the block entity's slot array when it is
        // created.
        return new DisplaySlotsBlockEntity(blockEntityType(), pos, state, displayLayout().slots());
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // Rotating only turns FACING; the slot contents stay in their indexes and the layout is
        // read in the turned frame.
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // A mirror is applied as the rotation it implies for the current facing, reusing rotate.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }
}
