package com.ralvivio.v1.washitsu.block;

import com.ralvivio.v1.washitsu.WashitsuCalendar;
import com.ralvivio.v1.washitsu.garden.LampSwitch;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The yukimi-doro (雪見灯籠 — snow-viewing stone lantern). Lighting is toggled through
 * {@link com.ralvivio.v1.washitsu.garden.LampSwitch}.
 *
 * <p>The {@code SNOWY} state follows {@link WashitsuCalendar#winter} or a biome cold enough
 * to snow; it is set on placement and recomputed on random ticks.
 */
public class YukimiToroBlock extends Block {

    public static final BooleanProperty LIT = LampSwitch.LIT;
    /** The season fork: snow-covered in winter or cold biomes, bare otherwise. */
    public static final BooleanProperty SNOWY = BlockStateProperties.SNOWY;

    public static final int LIGHT = 12;

    /** Outline shape: a base, a wide cap and a small spire on top. */
    private static final VoxelShape SHAPE =
            Shapes.or(
                    Block.box(3, 0, 3, 13, 9, 13),      // base
                    Block.box(0, 9, 0, 16, 13, 16),     // cap
                    Block.box(6.5, 13, 6.5, 9.5, 16, 9.5)); // spire

    public YukimiToroBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // A newly registered lantern starts lit and bare. Placement then sets SNOWY to match the
        // season.
        registerDefaultState(stateDefinition.any().setValue(LIT, true).setValue(SNOWY, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LIT, SNOWY);
    }

    /** Snowy by calendar winter or by a cold biome. */
    public static boolean snowy(Level level, BlockPos pos) {
        // Winter is judged from the overworld clock even when the lantern sits in another
        // dimension.
        return WashitsuCalendar.winter(level.getOverworldClockTime()) || cold(level, pos);
    }

    /** Whether the biome at {@code pos} is cold enough to snow. */
    public static boolean cold(Level level, BlockPos pos) {
        // The biome check needs the sea level, because coldness depends on height.
        return level.getBiome(pos).value().coldEnoughToSnow(pos, level.getSeaLevel());
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(SNOWY, snowy(context.getLevel(), context.getClickedPos()));
    }

    /** Follow the seasons on random ticks. */
    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        boolean snowy = snowy(level, pos);
        // The block is written only when the value changes, so most random ticks do nothing.
        if (state.getValue(SNOWY) != snowy) {
            level.setBlock(pos, state.setValue(SNOWY, snowy), Block.UPDATE_ALL);
        }
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level,
                                  BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hit) {
        // LampSwitch alone decides what a held item does. The lantern state is not consulted.
        return LampSwitch.withItem(stack);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        return LampSwitch.toggle(state, level, pos, player);
    }
}
