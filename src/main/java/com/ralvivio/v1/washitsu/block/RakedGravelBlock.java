/*
 * Implements a gravel block with an axis from HorizontalAxisBlock and a PATTERN property. On
 * placement it reads the four horizontal neighbours, asks RakeSeam which one to follow, and copies
 * that neighbour's axis and pattern onto the new state. An empty-hand use by a player who may
 * build changes the state on the server only: sneaking switches the axis through other, otherwise
 * the pattern steps forward, and a rake sound plays either way. Outline and collision are 14
 * pixels high, while the support shape reaches the full block height.
 */
package com.ralvivio.v1.washitsu.block;

import com.ralvivio.v1.common.registry.OukaSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A square of raked gravel.
 *
 * <p>New squares inherit axis and pattern from raked gravel they are placed beside
 * ({@link #getStateForPlacement}), so a path raked and continued stays one path. Using it
 * with an empty hand cycles the pattern; sneaking turns the axis instead.
 */
public class RakedGravelBlock extends HorizontalAxisBlock {
    /**
     * Added alongside the parent's AXIS in createBlockStateDefinition and defaulted to STRAIGHT.
     */
    public static final EnumProperty<RakePattern> PATTERN = EnumProperty.create("pattern", RakePattern.class);
    /**
     * Full width but two pixels short of a block; used for both outline and collision.
     */
    private static final VoxelShape SHAPE = Block.box(0, 0, 0, 16, 14, 16);
    /** Support shape, reaching the full block height. */
    private static final VoxelShape SUPPORT = Block.box(1, 0, 1, 15, 16, 15);

    public RakedGravelBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(PATTERN, RakePattern.STRAIGHT));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(PATTERN);
    }

    // Unloaded neighbours read as air.
    private static BlockState read(Level level, BlockPos pos, Direction side) {
        BlockPos next = pos.relative(side);
        // Checking isLoaded first keeps placement at a chunk edge from reading an unloaded
        // neighbour; air fails the RakedGravelBlock test, so that side is ignored.
        return level.isLoaded(next) ? level.getBlockState(next) : Blocks.AIR.defaultBlockState();
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The parent's state is the fallback: a square with no raked neighbour keeps it as it is.
        BlockState placed = super.getStateForPlacement(context);
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockState north = read(level, pos, Direction.NORTH);
        BlockState east = read(level, pos, Direction.EAST);
        BlockState south = read(level, pos, Direction.SOUTH);
        BlockState west = read(level, pos, Direction.WEST);
        // Only raked gravel counts, and the fixed order settles ties: with gravel both east and
        // west, firstNeighbour returns 1 and the east square's values are copied.
        int first = RakeSeam.firstNeighbour(north.getBlock() instanceof RakedGravelBlock,
                east.getBlock() instanceof RakedGravelBlock, south.getBlock() instanceof RakedGravelBlock,
                west.getBlock() instanceof RakedGravelBlock);
        if (first < 0) {
            return placed;
        }
        // Maps the index back to a state already read; default stands for 3, since a negative
        // index has already returned above.
        BlockState from = switch (first) {
            case 0 -> north;
            case 1 -> east;
            case 2 -> south;
            default -> west;
        };
        // Both values come from the same neighbour, so the new square carries on that square's
        // path instead of mixing properties from several sides.
        return placed.setValue(AXIS, from.getValue(AXIS)).setValue(PATTERN, from.getValue(PATTERN));
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hit) {
        if (stack.isEmpty()) {
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        // Raking is done with the bare hand; anything held is left to the item.
        return InteractionResult.PASS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // Checked before the client/server split, so both sides return PASS for a player who may
        // not build.
        if (!player.mayBuild()) {
            return InteractionResult.PASS;
        }
        if (!(level instanceof ServerLevel server)) {
            // The client only reports success; the state change below runs on the server and
            // reaches clients through UPDATE_ALL.
            return InteractionResult.SUCCESS;
        }
        // Sneaking turns the axis; a plain use moves to the next pattern.
        if (player.isSecondaryUseActive()) {
            // other gives the axis to switch to; the message picks the axis_x key when that new
            // axis is X and the axis_z key otherwise.
            Direction.Axis next = other(state.getValue(AXIS));
            server.setBlock(pos, state.setValue(AXIS, next), Block.UPDATE_ALL);
            if (player instanceof ServerPlayer serverPlayer) {
                serverPlayer.sendOverlayMessage(Component.translatable("ouka.washitsu.rake.axis",
                        Component.translatable(next == Direction.Axis.X ? "ouka.washitsu.rake.axis_x" : "ouka.washitsu.rake.axis_z")));
            }
        } else {
            RakePattern next = state.getValue(PATTERN).next();
            server.setBlock(pos, state.setValue(PATTERN, next), Block.UPDATE_ALL);
            if (player instanceof ServerPlayer serverPlayer) {
                serverPlayer.sendOverlayMessage(Component.translatable("ouka.washitsu.rake", next.displayName()));
            }
        }
        // Plays in both branches; the pitch is 0.9 plus a random value up to 0.2, so it falls
        // between 0.9 and 1.1.
        server.playSound(null, pos, OukaSounds.RAKED_GRAVEL_RAKE, SoundSource.BLOCKS,
                0.7F, 0.9F + server.getRandom().nextFloat() * 0.2F);
        return InteractionResult.SUCCESS_SERVER;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected VoxelShape getBlockSupportShape(BlockState state, BlockGetter level, BlockPos pos) {
        // Blocks that check for support from below get this 14-pixel-wide, full-height column
        // instead of the 14-pixel-high outline.
        return SUPPORT;
    }
}
