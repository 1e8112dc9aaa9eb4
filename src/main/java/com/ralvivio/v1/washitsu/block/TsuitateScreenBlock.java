/*
 * Two-block-high standing screen on TwoHighBlock, which adds a horizontal FACING and a PAINTING to
 * the base's HALF. Placement faces the player's horizontal look direction. Outline and collision
 * both come from per-direction shape maps chosen by half and facing. An empty-hand click by an
 * allowed player advances the clicked half's painting, and followPartner copies the painting from
 * the partner half. Held items pass, and mobs never plan paths through it.
 */
package com.ralvivio.v1.washitsu.block;

import com.ralvivio.v1.washitsu.placement.TwoHighBlock;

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
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/** 衝立：上下兩格的屏風，空手單擊切換繪樣，上下格繪樣同步。 */
public class TsuitateScreenBlock extends TwoHighBlock {

    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final EnumProperty<TsuitatePainting> PAINTING = EnumProperty.create("painting", TsuitatePainting.class);

    /**
     * The lower half has two feet, 4 pixels wide and 3 high, at opposite ends, plus a 2-pixel
     * panel from y 3 to the top in the middle of z. rotateHorizontal yields one shape per
     * horizontal direction.
     */
    private static final Map<Direction, VoxelShape> LOWER = Shapes.rotateHorizontal(Shapes.or(
            Block.box(1, 0, 5, 5, 3, 11),
            Block.box(11, 0, 5, 15, 3, 11),
            Block.box(1, 3, 7, 15, 16, 9)));
    /**
     * The upper half is only the panel, continuing at full height.
     */
    private static final Map<Direction, VoxelShape> UPPER = Shapes.rotateHorizontal(
            Block.box(1, 0, 7, 15, 16, 9));

    public TsuitateScreenBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Starts from any() and sets every property, HALF included, so the default is a complete
        // lower-half, north-facing, bamboo state.
        registerDefaultState(stateDefinition.any()
                .setValue(HALF, DoubleBlockHalf.LOWER)
                .setValue(FACING, Direction.NORTH)
                .setValue(PAINTING, TsuitatePainting.BAMBOO));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(FACING, PAINTING);
    }

    @Override
    protected @Nullable BlockState placementState(BlockPlaceContext context) {
        // Returns the lower-half default with only FACING taken from the direction the player is
        // looking.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection());
    }

    @Override
    protected BlockState followPartner(BlockState state, BlockState partner) {
        // Copies only PAINTING; this half keeps its own HALF and FACING.
        return state.setValue(PAINTING, partner.getValue(PAINTING));
    }

    private VoxelShape shapeOf(BlockState state) {
        // FACING only takes horizontal values, so it always matches a key made by
        // rotateHorizontal.
        return (isLower(state) ? LOWER : UPPER).get(state.getValue(FACING));
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shapeOf(state);
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Collision uses the same shape as the outline, so exactly what is drawn blocks movement.
        return shapeOf(state);
    }

    // 手持物品時穿過，空手交給 useWithoutItem。
    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hit) {
        return stack.isEmpty() ? InteractionResult.TRY_WITH_EMPTY_HAND : InteractionResult.PASS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        if (!player.mayBuild()) return InteractionResult.PASS;
        if (!(level instanceof ServerLevel sl)) return InteractionResult.SUCCESS;
        TsuitatePainting next = state.getValue(PAINTING).next();
        // Only the clicked half is written here; keeping the other half alike is left to
        // followPartner.
        sl.setBlock(pos, state.setValue(PAINTING, next), Block.UPDATE_ALL);
        sl.playSound(null, pos, SoundType.WOOD.getPlaceSound(), SoundSource.BLOCKS, 0.8f, 1.1f);
        if (player instanceof ServerPlayer sp) {
            sp.sendOverlayMessage(Component.translatable("ouka.washitsu.tsuitate", next.displayName()));
        }
        return InteractionResult.SUCCESS_SERVER;
    }

    @Override
    protected boolean isPathfindable(BlockState state, PathComputationType type) {
        // Returning false for every computation type stops mobs from planning paths through the
        // thin screen.
        return false;
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // Mirroring becomes a rotation of FACING: FRONT_BACK turns an east-facing screen 180° to
        // west and leaves a north-facing one as it is.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }
}
