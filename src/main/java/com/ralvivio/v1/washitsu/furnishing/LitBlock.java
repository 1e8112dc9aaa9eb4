/*
 * Base block with a LIT state whose right-click behaviour follows LitDecision for the Control
 * passed in. Item use maps the held stack to a LitDecision.Held and asks decide. The answer either
 * hands off to the empty-hand path or passes, or on the server sets LIT, plays a sound, charges
 * the item and emits a BLOCK_CHANGE game event. Empty-hand use toggles through LampSwitch.toggle.
 * Subclasses add flame effects by overriding flame, which runs only while lit.
 */
package com.ralvivio.v1.washitsu.furnishing;

import com.ralvivio.v1.washitsu.garden.LampSwitch;

import java.util.function.ToIntFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A block with a lit/unlit state, shared with {@link LampSwitch#LIT}.
 *
 * <p>Which gesture changes it is decided by {@link LitDecision}: a bare hand
 * toggles it, or it is lit with flint and steel or a fire charge and put out
 * with a shovel or a water bucket.
 */
public abstract class LitBlock extends Block {
    /**
     * This is the same property object as LampSwitch.LIT, so HeatSource and LampSwitch read and
     * write this block's state directly.
     */
    public static final BooleanProperty LIT = LampSwitch.LIT;

    /**
     * Any item in the minecraft:shovels tag counts as SHOVEL.
     */
    private static final TagKey<Item> SHOVELS =
        TagKey.create(Registries.ITEM, Identifier.withDefaultNamespace("shovels"));

    /**
     * Fixed per block; it decides whether a bare hand or fire tools and water change the state.
     */
    private final LitDecision.Control control;

    protected LitBlock(BlockBehaviour.Properties properties,
                       LitDecision.Control control, boolean litWhenPlaced) {
        super(properties);
        this.control = control;
        // LIT is already in stateDefinition because the superclass constructor calls
        // createBlockStateDefinition.
        registerDefaultState(
            stateDefinition.any().setValue(LIT, litWhenPlaced));
    }

    /** Light level {@code level} while lit, none otherwise. */
    public static ToIntFunction<BlockState> lightWhenLit(int level) {
        // For use as a light-level function; for example, lightWhenLit(15) gives 15 when lit and 0
        // when unlit.
        return state -> state.getValue(LIT) ? level : 0;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LIT);
    }

    /**
     * The checks run in order and the first match wins; any unmatched item is OTHER.
     */
    private static LitDecision.Held heldOf(ItemStack stack) {
        if (stack.isEmpty()) {
            return LitDecision.Held.EMPTY;
        }
        if (stack.is(Items.FLINT_AND_STEEL)) {
            return LitDecision.Held.FLINT_AND_STEEL;
        }
        if (stack.is(Items.FIRE_CHARGE)) {
            return LitDecision.Held.FIRE_CHARGE;
        }
        if (stack.is(SHOVELS)) {
            return LitDecision.Held.SHOVEL;
        }
        if (stack.is(Items.WATER_BUCKET)) {
            return LitDecision.Held.WATER_BUCKET;
        }
        return LitDecision.Held.OTHER;
    }

    @Override
    protected InteractionResult useItemOn(
        ItemStack stack, BlockState state, Level level, BlockPos pos,
        Player player, InteractionHand hand, BlockHitResult hit
    ) {
        LitDecision.Action action = LitDecision.decide(
            control, state.getValue(LIT), heldOf(stack), player.mayBuild());
        switch (action) {
            // Hands the click back to the game so it retries without the item, which reaches
            // useWithoutItem.
            case TOGGLE:
                return InteractionResult.TRY_WITH_EMPTY_HAND;
            case LIGHT_FLINT, LIGHT_CHARGE, PUT_OUT_TOOL, PUT_OUT_WATER:
                // Handled below.
                break;
            // NONE and PASS_ITEM let the held item's own use run.
            default:
                return InteractionResult.PASS;
        }

        // Only the server changes state; the client falls through to SUCCESS so the hand swings
        // without touching the block.
        if (level instanceof ServerLevel server) {
            // Both put-out actions set LIT to false.
            boolean lit = action == LitDecision.Action.LIGHT_FLINT
                || action == LitDecision.Action.LIGHT_CHARGE;
            // UPDATE_ALL notifies neighbours and sends the change to clients.
            server.setBlock(pos, state.setValue(LIT, lit), Block.UPDATE_ALL);
            switch (action) {
                case LIGHT_FLINT:
                    server.playSound(null, pos, SoundEvents.FLINTANDSTEEL_USE,
                        SoundSource.BLOCKS, 1.0F, 1.0F);
                    // Costs one durability point, charged to the slot of the hand used.
                    stack.hurtAndBreak(1, player, hand.asEquipmentSlot());
                    break;
                case LIGHT_CHARGE:
                    server.playSound(null, pos, SoundEvents.FIRECHARGE_USE,
                        SoundSource.BLOCKS, 1.0F, 1.0F);
                    stack.consume(1, player);
                    break;
                case PUT_OUT_TOOL:
                    server.playSound(null, pos, SoundEvents.CANDLE_EXTINGUISH,
                        SoundSource.BLOCKS, 1.0F, 1.0F);
                    stack.hurtAndBreak(1, player, hand.asEquipmentSlot());
                    break;
                // Only PUT_OUT_WATER can reach here, because the first switch let through just the
                // four fire actions.
                default:
                    // Water: the bucket comes back empty.
                    server.playSound(null, pos, SoundEvents.CANDLE_EXTINGUISH,
                        SoundSource.BLOCKS, 1.0F, 1.0F);
                    // Replaces the held water bucket with the result of createFilledResult on an
                    // empty bucket.
                    player.setItemInHand(hand,
                        ItemUtils.createFilledResult(stack, player,
                            new ItemStack(Items.BUCKET)));
                    break;
            }
            server.gameEvent(player, GameEvent.BLOCK_CHANGE, pos);
            return InteractionResult.SUCCESS_SERVER;
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected InteractionResult useWithoutItem(
        BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit
    ) {
        // Re-runs the decision as an empty hand, so FIRE-controlled blocks, which never toggle,
        // pass.
        if (LitDecision.decide(control, state.getValue(LIT),
                LitDecision.Held.EMPTY, player.mayBuild()) != LitDecision.Action.TOGGLE) {
            return InteractionResult.PASS;
        }
        return LampSwitch.toggle(state, level, pos, player);
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Flame effects run only while LIT is true.
        if (state.getValue(LIT)) {
            flame(state, level, pos, random);
        }
    }

    /** Client-side flame effects while lit; none by default. */
    protected void flame(BlockState state, Level level, BlockPos pos, RandomSource random) {
    }
}
