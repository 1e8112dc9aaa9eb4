/*
 * Shows three stones as one decorative block, with a horizontal facing chosen at placement and a
 * stone variant that players can cycle. The outline shape is built once for NORTH and looked up by
 * facing. An empty-hand right-click passes from useItemOn to useWithoutItem. On the server,
 * useWithoutItem advances the variant, writes the new state, plays a stone sound and shows the new
 * variant's name to the player as an overlay message. Rotating or mirroring changes only the
 * facing and keeps the variant.
 */
package com.ralvivio.v1.washitsu.block;

import com.ralvivio.v1.washitsu.placement.SmallPieceBlock;

import java.util.Map;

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
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The three-stone zen triad — three stones in one arrangement.
 *
 * <p>Right-click with an empty hand cycles the stone variant.
 */
public class SanzonStoneTriadBlock extends SmallPieceBlock {
    /**
     * Uses the vanilla horizontal facing property, so a state only ever holds NORTH, EAST, SOUTH
     * or WEST. Each of these has an entry in the rotated SHAPES map.
     */
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    /**
     * Holds which TriadStone variant is shown. The values and the order they cycle in come from
     * TriadStone and its next().
     */
    public static final EnumProperty<TriadStone> STONE = EnumProperty.create("stone", TriadStone.class);

    // Tall stone in the middle, two lower stones in front of it on either side; authored for NORTH.
    private static final Map<Direction, VoxelShape> SHAPES = Shapes.rotateHorizontal(Shapes.or(
            Block.box(4.5, 0.0, 7.0, 11.5, 8.0, 14.0),   // centre
            Block.box(5.5, 8.0, 8.0, 10.5, 14.0, 13.0),  // centre top
            Block.box(0.5, 0.0, 1.5, 5.5, 6.0, 6.5),     // side stone
            Block.box(1.0, 6.0, 2.0, 5.0, 10.0, 6.0),
            Block.box(10.5, 0.0, 2.0, 15.5, 5.0, 6.5),   // other side stone
            Block.box(11.0, 5.0, 2.5, 15.0, 7.0, 6.0)
    ));

    public SanzonStoneTriadBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default is facing NORTH and GREY. Placement overrides only the facing, so every
        // newly placed triad starts as GREY.
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(STONE, TriadStone.GREY));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Both properties must be registered here, before the constructor sets them on the default
        // state. Setting an unregistered property throws.
        builder.add(FACING, STONE);
    }

    @Override
    protected BlockState placementState(BlockPlaceContext context) {
        // The facing is opposite to the placer's look direction, so the stones face the player.
        // For example, a player looking north places a triad facing SOUTH.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Lookups always succeed, because FACING only holds horizontal values and the rotated map
        // covers all four of them.
        return SHAPES.get(state.getValue(FACING));
    }

    /**
     * TRY_WITH_EMPTY_HAND makes the game fall through to useWithoutItem. PASS lets a held item do
     * its own use instead.
     */
    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hit) {
        // empty hand rotates the stone; any held item passes
        return stack.isEmpty() ? InteractionResult.TRY_WITH_EMPTY_HAND : InteractionResult.PASS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // Players who may not build get PASS. The variant stays unchanged and the click can go to
        // other handlers.
        if (!player.mayBuild()) {
            return InteractionResult.PASS;
        }
        // Only the server changes the block. The client skips to SUCCESS at the end, so the hand
        // swings and the new state arrives from the server.
        if (level instanceof ServerLevel server) {
            TriadStone next = state.getValue(STONE).next();
            // UPDATE_ALL notifies neighbours and sends the change to clients, so every viewer sees
            // the new variant.
            server.setBlock(pos, state.setValue(STONE, next), Block.UPDATE_ALL);
            // Passing a null player sends the sound to everyone nearby, including the clicker. It
            // plays at volume 0.8 and pitch 1.0.
            server.playSound(null, pos, SoundType.STONE.getPlaceSound(), SoundSource.BLOCKS, 0.8f, 1.0f);
            if (player instanceof ServerPlayer sp) {
                // The translation key takes the new variant's display name as its argument.
                sp.sendOverlayMessage(Component.translatable("ouka.washitsu.stone", next.displayName()));
            }
            return InteractionResult.SUCCESS_SERVER;
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // Turns only the facing, and the STONE value carries over. For example, NORTH with
        // CLOCKWISE_90 becomes EAST.
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // Mirroring is converted into the rotation that gives the same facing, then applied
        // through rotate.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }
}
