/*
 * Single-block water basin with a FILLED flag, changed only through useItemOn. heldOf reduces the
 * held stack to a BasinDecision.Held value. BasinDecision.decide combines that value with FILLED
 * and the player's build permission into an action. FILL sets FILLED and hands back an empty
 * bucket. The other acting branch clears it and hands back a water bucket. Each branch plays its
 * own sound and emits a block-change game event.
 */
package com.ralvivio.v1.washitsu.block;

import com.ralvivio.v1.common.registry.OukaSounds;
import com.ralvivio.v1.washitsu.garden.BasinDecision;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * 蹲踞（單格方塊）— 以水桶注水、以空桶取水。
 */
public class TsukubaiBasinBlock extends Block {

    public static final BooleanProperty FILLED = BooleanProperty.create("filled");

    /**
     * A 12×12 footprint centred in the block, 10 pixels high.
     */
    private static final VoxelShape SHAPE = Block.box(2, 0, 2, 14, 10, 14);

    public TsukubaiBasinBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FILLED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FILLED);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    /** 把手持物品映射為 BasinDecision 的輸入。 */
    private static BasinDecision.Held heldOf(ItemStack stack) {
        // The checks run in order, so an empty stack is EMPTY before any item test. A stack that
        // is neither a water bucket nor an empty bucket, a milk bucket for example, becomes OTHER.
        if (stack.isEmpty()) return BasinDecision.Held.EMPTY;
        if (stack.is(Items.WATER_BUCKET)) return BasinDecision.Held.WATER_BUCKET;
        if (stack.is(Items.BUCKET)) return BasinDecision.Held.EMPTY_BUCKET;
        return BasinDecision.Held.OTHER;
    }

    // 由 BasinDecision 決定：注水、取水、穿過，或交給空手處理。
    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hit) {
        BasinDecision.Action action = BasinDecision.decide(state.getValue(FILLED), heldOf(stack), player.mayBuild());
        // NONE falls through to the empty-hand path and PASS_ITEM lets the item keep its normal
        // use; both return before anything changes.
        if (action == BasinDecision.Action.NONE) return InteractionResult.TRY_WITH_EMPTY_HAND;
        if (action == BasinDecision.Action.PASS_ITEM) return InteractionResult.PASS;
        // On the client only success is reported; the server makes the change and sends it out
        // with UPDATE_ALL.
        if (!(level instanceof ServerLevel sl)) return InteractionResult.SUCCESS;
        if (action == BasinDecision.Action.FILL) {
            sl.setBlock(pos, state.setValue(FILLED, true), Block.UPDATE_ALL);
            // The vanilla helper swaps the held item for the result. Outside creative mode, one
            // item of the stack is used up. The new bucket replaces it, or goes to the inventory
            // when more items remain.
            player.setItemInHand(hand, ItemUtils.createFilledResult(stack, player, new ItemStack(Items.BUCKET)));
            sl.playSound(null, pos, OukaSounds.SHISHI_ODOSHI_TRICKLE, SoundSource.BLOCKS, 0.8f, 1.0f);
        } else {
            sl.setBlock(pos, state.setValue(FILLED, false), Block.UPDATE_ALL);
            player.setItemInHand(hand, ItemUtils.createFilledResult(stack, player, new ItemStack(Items.WATER_BUCKET)));
            sl.playSound(null, pos, SoundEvents.BUCKET_FILL, SoundSource.BLOCKS, 1.0f, 1.0f);
        }
        sl.gameEvent(player, GameEvent.BLOCK_CHANGE, pos);
        return InteractionResult.SUCCESS_SERVER;
    }
}
