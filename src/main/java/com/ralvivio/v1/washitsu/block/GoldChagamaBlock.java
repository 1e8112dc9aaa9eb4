/*
 * Runs a two-state kettle whose FILLED flag lives in the blockstate, on top of TablePieceBlock's
 * floor and table placement. Each click asks KettleDecision for an action based on the current
 * flag, the kind of item held and whether the player may build. Only the server then flips the
 * flag, swaps the bucket, plays the trickle sound and emits a block-change game event. On the
 * client, animateTick uses steams to spawn steam at the pot's rim, lowered when the base class's
 * ON_TABLE state is set.
 */
package com.ralvivio.v1.washitsu.block;

import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.common.registry.OukaParticles;
import com.ralvivio.v1.common.registry.OukaSounds;
import com.ralvivio.v1.washitsu.furnishing.HeatSource;
import com.ralvivio.v1.washitsu.furnishing.KettleDecision;
import com.ralvivio.v1.washitsu.furniture.TablewareBlockEntity;
import com.ralvivio.v1.washitsu.placement.TablePieceBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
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
 * Gold tea kettle: clicking with a water bucket fills it (the bucket comes back
 * empty), clicking with an empty hand pours it out. The filled state is part of
 * the blockstate, and a filled kettle beside a heat source gives off steam.
 *
 * <p>{@link #floorShape} and {@link #tableShape} are the outlines for standing
 * on the floor and resting on a table.
 */
public class GoldChagamaBlock extends TablePieceBlock {

    /** Whether the kettle holds water. */
    public static final BooleanProperty FILLED = BooleanProperty.create("filled");

    /** Steam appears on one in this many display ticks. */
    public static final int STEAM_ODDS = 4;

    /** An 8×8×8 pot, on the floor or lowered onto a table. */
    private static final VoxelShape FLOOR = Block.box(4, 0, 4, 12, 8, 12);
    /**
     * Same 8-px pot shifted 10 px down, so it reaches into the block below; its top sits at -2/16,
     * which the 0.625 lift in animateTick matches.
     */
    private static final VoxelShape TABLE = Block.box(4, -10, 4, 12, -2, 12);
    /**
     * One sound for both filling and pouring; the two uses differ only by pitch (1.0 vs 1.2).
     */
    private static final SoundEvent WATER_SOUND = OukaSounds.SHISHI_ODOSHI_TRICKLE;

    public GoldChagamaBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Keeps the base class's defaults and only adds FILLED, so a freshly placed kettle starts
        // empty.
        registerDefaultState(defaultBlockState().setValue(FILLED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        // The super call must stay first so the base class's properties, including ON_TABLE, still
        // exist alongside FILLED.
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

    /**
     * Maps the stack to the three kinds KettleDecision understands; only a water bucket counts as
     * WATER_BUCKET, and any other non-empty item is OTHER.
     */
    private static KettleDecision.Held heldOf(ItemStack stack) {
        if (stack.isEmpty()) return KettleDecision.Held.EMPTY;
        return stack.is(Items.WATER_BUCKET) ? KettleDecision.Held.WATER_BUCKET : KettleDecision.Held.OTHER;
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hit) {
        // Anything but FILL is handed off; pouring is reached only through the empty-hand path
        // below.
        if (KettleDecision.decide(state.getValue(FILLED), heldOf(stack), player.mayBuild()) != KettleDecision.Action.FILL) {
            // Empty hand falls through to useWithoutItem; other items pass.
            return stack.isEmpty() ? InteractionResult.TRY_WITH_EMPTY_HAND : InteractionResult.PASS;
        }
        // State changes happen only on the server; the client returns plain SUCCESS and waits for
        // the synced blockstate.
        if (level instanceof ServerLevel server) {
            server.setBlock(pos, state.setValue(FILLED, true), Block.UPDATE_ALL);
            // ItemUtils.createFilledResult puts an empty bucket where the water bucket was,
            // following vanilla's rules for stacks and creative players.
            player.setItemInHand(hand, ItemUtils.createFilledResult(stack, player, new ItemStack(Items.BUCKET)));
            server.playSound(null, pos, WATER_SOUND, SoundSource.BLOCKS, 0.8F, 1.0F);
            // Reports the change with the player as its source, so game-event listeners can react
            // to the fill.
            server.gameEvent(player, GameEvent.BLOCK_CHANGE, pos);
            return InteractionResult.SUCCESS_SERVER;
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (KettleDecision.decide(state.getValue(FILLED), KettleDecision.Held.EMPTY, player.mayBuild()) != KettleDecision.Action.POUR) {
            return InteractionResult.PASS;
        }
        if (level instanceof ServerLevel server) {
            server.setBlock(pos, state.setValue(FILLED, false), Block.UPDATE_ALL);
            // A higher pitch than the fill sound lets players hear which way the water went.
            server.playSound(null, pos, WATER_SOUND, SoundSource.BLOCKS, 0.8F, 1.2F);
            server.gameEvent(player, GameEvent.BLOCK_CHANGE, pos);
            return InteractionResult.SUCCESS_SERVER;
        }
        return InteractionResult.SUCCESS;
    }

    /** Whether the kettle is filled and has a heat source beside it. */
    public static boolean steams(BlockState state, LevelReader level, BlockPos pos) {
        // Steam needs both water and a neighbouring heat source; an empty kettle beside a fire
        // never steams.
        return state.getValue(FILLED) && HeatSource.warmsBeside(level, pos);
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // nextInt(4) == 0 gives steam on about one display tick in four.
        if (steams(state, level, pos) && random.nextInt(STEAM_ODDS) == 0) {
            double lift = state.getValue(ON_TABLE) ? 0.625 : 0.0;
            // Jitter is at most ±0.05 blocks sideways and the particle drifts up at 0.02; on the
            // floor it starts at y+0.5, the pot's top, and on a table at y-0.125.
            level.addParticle(OukaParticles.STEAM, pos.getX() + 0.5 + (random.nextDouble() - 0.5) * 0.1,
                    pos.getY() + 0.5 - lift,
                    pos.getZ() + 0.5 + (random.nextDouble() - 0.5) * 0.1, 0.0, 0.02, 0.0);
        }
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Uses the shared tableware entity class under the kettle's own block entity type.
        return new TablewareBlockEntity(OukaBlockEntities.GOLD_CHAGAMA, pos, state);
    }
}
