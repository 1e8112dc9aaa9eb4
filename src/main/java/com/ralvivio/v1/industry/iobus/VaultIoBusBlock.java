package com.ralvivio.v1.industry.iobus;

import com.mojang.serialization.MapCodec;
import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.industry.vault.VaultParts;
import com.ralvivio.v1.industry.vault.VaultPattern;

import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * The vault I/O bus. It faces a block of a vault structure; using it with an empty hand opens its
 * screen, sneaking shows its status instead.
 */
public class VaultIoBusBlock extends BaseEntityBlock {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.FACING;

    public VaultIoBusBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    public MapCodec<VaultIoBusBlock> codec() {
        return simpleCodec(VaultIoBusBlock::new);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    /**
     * Faces the bus toward an adjacent vault part, or refuses the placement when there is none.
     */
    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        var out = siloSide(context);
        return out == null ? null : defaultBlockState().setValue(FACING, out);
    }

    /**
     * The direction from the placed position toward a loaded neighbouring vault part, or
     * {@code null} when there is none. The clicked face is tried first, then the player's nearest
     * looking directions.
     */
    public static @Nullable Direction siloSide(BlockPlaceContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();

        // The clicked face first, then the looking directions; the set drops duplicates.
        Set<Direction> order = new LinkedHashSet<>();
        // The opposite of the clicked face points from the new position back into the block that
        // was clicked.
        order.add(context.getClickedFace().getOpposite());
        for (Direction dir : context.getNearestLookingDirections()) {
            order.add(dir);
        }

        for (Direction dir : order) {
            BlockPos beside = pos.relative(dir);
            // The isLoaded check keeps placement at a chunk edge from reading an unloaded
            // neighbour.
            if (level.isLoaded(beside) && isSiloPart(level.getBlockState(beside))) {
                return dir;
            }
        }
        return null;
    }

    /** Whether the block is part of a vault structure. */
    public static boolean isSiloPart(BlockState state) {
        var kind = VaultParts.kindOf(state);
        return kind != VaultPattern.Part.AIR && kind != VaultPattern.Part.OTHER;
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // A mirror is applied as the rotation it works out to for this facing, so the state
        // changes only through rotate.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new VaultIoBusBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        if (level.isClientSide()) {
            // There is no client ticker; all moving of items runs on the server.
            return null;
        }
        return createTickerHelper(type, OukaBlockEntities.VAULT_IO_BUS, VaultIoBusBlockEntity::serverTick);
    }

    // An empty hand falls through to useWithoutItem; anything held is passed on.
    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        return stack.isEmpty() ? InteractionResult.TRY_WITH_EMPTY_HAND : InteractionResult.PASS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!(level instanceof ServerLevel server) || !(player instanceof ServerPlayer serverPlayer)) {
            // On the client the click is reported as handled without acting, so the hand still
            // swings while the server does the work.
            return InteractionResult.SUCCESS;
        }

        BlockEntity be = server.getBlockEntity(pos);
        if (!(be instanceof VaultIoBusBlockEntity port)) {
            return InteractionResult.PASS;
        }

        if (player.isSecondaryUseActive()) {
            // Sneaking shows the status in the overlay instead of opening the screen.
            serverPlayer.sendOverlayMessage(port.status());
        } else {
            port.openMenu(server, serverPlayer);
        }
        return InteractionResult.SUCCESS_SERVER;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // The block gives no model for the usual block rendering, but getShape still provides its
        // outline and collision.
        return RenderShape.INVISIBLE;
    }

    /** The precomputed shape for the bus's facing. */
    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPES.get(state.getValue(FACING));
    }

    @Override
    protected boolean isPathfindable(BlockState state, PathComputationType type) {
        return false;
    }

    private static final Map<Direction, VoxelShape> SHAPES = new EnumMap<>(Direction.class);

    static {
        for (Direction dir : Direction.values()) {
            SHAPES.put(dir, Shapes.or(
                    // Full plate on the side facing the vault.
                    frameBox(dir, 0, 0, 0, 16, 16, 2),
                    // The body.
                    frameBox(dir, 2, 2, 2, 14, 14, 13),
                    // The narrower back part.
                    frameBox(dir, 3, 3, 13, 13, 13, 16)));
        }
    }

    /**
     * A box given as if the bus faced {@code NORTH}, with depth along z, turned to face {@code dir}.
     */
    static VoxelShape frameBox(Direction dir, double x0, double y0, double z0, double x1, double y1, double z1) {
        // Depth z runs from the vault side at 0 to the back at 16. SOUTH and EAST mirror it as 16
        // - z, and DOWN and UP put it on y. Example: the back part z 13..16 facing SOUTH becomes z
        // 0..3.
        return switch (dir) {
            case NORTH -> Block.box(x0, y0, z0, x1, y1, z1);
            case SOUTH -> Block.box(x0, y0, 16 - z1, x1, y1, 16 - z0);
            case WEST -> Block.box(z0, y0, x0, z1, y1, x1);
            case EAST -> Block.box(16 - z1, y0, x0, 16 - z0, y1, x1);
            case DOWN -> Block.box(x0, z0, y0, x1, z1, y1);
            case UP -> Block.box(x0, 16 - z1, y0, x1, 16 - z0, y1);
        };
    }
}
