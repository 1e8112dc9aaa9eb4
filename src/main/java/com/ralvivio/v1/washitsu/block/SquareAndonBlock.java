/*
 * Defines a floor lantern whose on/off state is the LIT property shared with LampSwitch. Both
 * interaction paths delegate to LampSwitch: with an item and with an empty hand. The outline adds
 * a thin carrying handle above the body, while collision uses the body alone. Each block gets a
 * WashitsuLampBlockEntity created with the SQUARE_ANDON type. The public pixel constants describe
 * the paper panels for other code to read.
 */
package com.ralvivio.v1.washitsu.block;

import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.washitsu.garden.LampSwitch;
import com.ralvivio.v1.washitsu.garden.WashitsuLampBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * Square floor lantern (四角行燈 shikaku andon) with a carrying handle on top.
 */
public class SquareAndonBlock extends Block implements EntityBlock {

    /** The lantern's {@code lit} property, shared with LampSwitch. */
    public static final BooleanProperty LIT = LampSwitch.LIT;

    /** Light level while lit. */
    public static final int LIGHT = 13;

    /** Paper panel inset from the block edge, px. */
    public static final double PAPER_INSET_PX = 3.5;

    /** Paper panel extent, px. */
    public static final double PAPER_FROM_PX = 4.0;
    /**
     * The panels span 4 to 12 px across, 8px wide. Vertically they run from 3 to 12 px, 9px tall,
     * which keeps them inside the 13px-tall body.
     */
    public static final double PAPER_TO_PX = 12.0;

    /** Paper panel bottom and top, px from the base. */
    public static final double PAPER_BOTTOM_PX = 3.0;
    public static final double PAPER_TOP_PX = 12.0;

    /**
     * The body is a 10 by 10 px footprint centred in the block, from 3 to 13 on X and Z, and 13px
     * tall.
     */
    private static final VoxelShape BODY = Block.box(3, 0, 3, 13, 13, 13);
    /**
     * The handle is 1px thick, centred on X from 7.5 to 8.5. It rises from the body top at 13 to
     * the block top at 16 and spans Z from 3 to 13.
     */
    private static final VoxelShape OUTLINE = Shapes.or(BODY, Block.box(7.5, 13, 3, 8.5, 16, 13));

    public SquareAndonBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Lit is the default, so a lantern placed with the default state starts lit.
        registerDefaultState(stateDefinition.any().setValue(LIT, true));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // LIT must be registered here before the constructor sets it on the default state.
        builder.add(LIT);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Uses the body plus the handle, so the handle can be targeted.
        return OUTLINE;
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Collision uses the body only, so entities do not collide with the handle.
        return BODY;
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hit) {
        // LampSwitch decides from the held stack whether to handle the click or pass it on.
        return LampSwitch.withItem(stack);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Empty-hand clicks go to the shared toggle, which gets the state, level, position and
        // player.
        return LampSwitch.toggle(state, level, pos, player);
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // The type is passed in explicitly because the same entity class serves other lamps with
        // their own types.
        return new WashitsuLampBlockEntity(OukaBlockEntities.SQUARE_ANDON, pos, state);
    }
}
