/*
 * Defines a hanging paper lantern whose block state adds a COLOUR to the facing from HangingBlock.
 * A bare-handed right-click by a player allowed to build advances the colour on the server and
 * plays the bamboo-wood place sound. It also shows that player the new colour as an overlay
 * message. Any held item is passed on without effect.
 */
package com.ralvivio.v1.washitsu.block;

import com.ralvivio.v1.washitsu.placement.HangingBlock;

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
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The chochin paper lantern: an empty-handed right-click cycles its paper colour and shows the
 * new colour as an overlay message ("ouka.washitsu.chochin").
 */
public class ChochinLanternBlock extends HangingBlock {
    /**
     * Covers every ChochinColour, each stored by its serialised name, for example "red".
     */
    public static final EnumProperty<ChochinColour> COLOUR = EnumProperty.create("colour", ChochinColour.class);

    /**
     * Shapes.rotateHorizontal gives one copy per facing of an 8×12×8 box (y from 4 to 16). The box
     * is centred, so every facing gets the same outline.
     */
    private static final Map<Direction, VoxelShape> SHAPES = Shapes.rotateHorizontal(
            Block.box(4, 4, 4, 12, 16, 12));
    /** Light level (0–15). */
    public static final int LIGHT = 12;

    public ChochinLanternBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Default is red facing north, so a fresh lantern starts at the head of the colour cycle.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(COLOUR, ChochinColour.RED));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(COLOUR);
    }

    @Override
    protected Map<Direction, VoxelShape> shapes() {
        return SHAPES;
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Any held item passes; only an empty hand reaches useWithoutItem.
        return stack.isEmpty() ? InteractionResult.TRY_WITH_EMPTY_HAND : InteractionResult.PASS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Checked on both sides, so a player who may not build gets PASS everywhere and the colour
        // stays unchanged.
        if (!player.mayBuild()) return InteractionResult.PASS;
        if (level instanceof ServerLevel serverLevel) {
            // Example: RED becomes AMBER, and INDIGO wraps back to RED.
            ChochinColour next = state.getValue(COLOUR).next();
            serverLevel.setBlock(pos, state.setValue(COLOUR, next), Block.UPDATE_ALL);
            // Reuses the vanilla bamboo-wood place sound rather than a sound of its own.
            serverLevel.playSound(null, pos, SoundType.BAMBOO_WOOD.getPlaceSound(), SoundSource.BLOCKS, 0.8F, 1.1F);
            if (player instanceof ServerPlayer sp) {
                // The colour name goes in as a translatable argument of the
                // "ouka.washitsu.chochin" key, so both the message and the name are translated for
                // the player.
                sp.sendOverlayMessage(Component.translatable("ouka.washitsu.chochin", next.displayName()));
            }
            return InteractionResult.SUCCESS_SERVER;
        }
        // The client returns SUCCESS without touching the state; the server's UPDATE_ALL change
        // reaches it as a block update.
        return InteractionResult.SUCCESS;
    }
}
