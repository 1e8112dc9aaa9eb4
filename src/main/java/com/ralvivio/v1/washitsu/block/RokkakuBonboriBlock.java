/*
 * Defines a two-block lantern built on TwoHighBlock that uses the LIT property from LampSwitch. A
 * use with a held item goes to LampSwitch.withItem and an empty-hand use to LampSwitch.toggle,
 * while followPartner copies LIT from the other half's state onto this half. light() works out the
 * light level from both LIT and the half, and each half has its own outline and collision shape
 * plus a WashitsuLampBlockEntity.
 */
package com.ralvivio.v1.washitsu.block;

import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.washitsu.garden.LampSwitch;
import com.ralvivio.v1.washitsu.garden.WashitsuLampBlockEntity;
import com.ralvivio.v1.washitsu.placement.TwoHighBlock;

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
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/** Two tall hexagonal lantern. The lower half is the pole on its foot; the upper half
 * carries the shade, and only the upper half gives light. Both halves share the lit state. */
public class RokkakuBonboriBlock extends TwoHighBlock implements EntityBlock {
    /**
     * The same property object as LampSwitch.LIT, so the switch helper can read and set it on this
     * block's states.
     */
    public static final BooleanProperty LIT = LampSwitch.LIT;

    /** Light emitted by the upper half while lit. */
    public static final int LIGHT = 12;

    /**
     * Shade size in pixels: a radius of 5 around the block centre at 8 matches the 3 to 13 box in
     * UPPER_COLLISION, which runs from height 3.5 to 13.5.
     */
    public static final double SHADE_RADIUS_PX = 5.0;
    public static final double SHADE_BOTTOM_PX = 3.5;
    public static final double SHADE_TOP_PX = 13.5;

    // foot plate and pole
    private static final VoxelShape LOWER_COLLISION = Shapes.or(
            Block.box(4, 0, 4, 12, 2, 12),
            Block.box(7.5, 2, 7.5, 8.5, 15, 8.5)
    );
    /**
     * The outline pole runs to 16 so it meets the upper half's pole at the seam; the collision
     * pole above stops at 15.
     */
    private static final VoxelShape LOWER_OUTLINE = Shapes.or(
            Block.box(4, 0, 4, 12, 2, 12),
            Block.box(7.5, 2, 7.5, 8.5, 16, 8.5)
    );
    // pole top and shade
    private static final VoxelShape UPPER_COLLISION = Shapes.or(
            Block.box(7.5, 0, 7.5, 8.5, SHADE_BOTTOM_PX, 8.5),
            Block.box(3, SHADE_BOTTOM_PX, 3, 13, SHADE_TOP_PX, 13)
    );
    /**
     * Adds a 2-pixel-wide top piece from the shade top at 13.5 up to 15, which can be selected but
     * has no collision.
     */
    private static final VoxelShape UPPER_OUTLINE = Shapes.or(
            UPPER_COLLISION,
            Block.box(7, SHADE_TOP_PX, 7, 9, 15, 9)
    );

    public RokkakuBonboriBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Starts from stateDefinition.any(), then sets HALF to LOWER and LIT to true, so a new
        // lantern starts lit.
        registerDefaultState(this.stateDefinition.any().setValue(HALF, DoubleBlockHalf.LOWER).setValue(LIT, true));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(LIT);
    }

    public static int light(BlockState state) {
        // Only a lit upper half gives 12; a lit lower half and an unlit upper half both give 0.
        return state.getValue(LIT) && state.getValue(HALF) == DoubleBlockHalf.UPPER ? LIGHT : 0;
    }

    @Override
    protected BlockState followPartner(BlockState state, BlockState partner) {
        // Only LIT is copied; this half keeps its other properties, HALF included.
        return state.setValue(LIT, partner.getValue(LIT));
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return isLower(state) ? LOWER_OUTLINE : UPPER_OUTLINE;
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return isLower(state) ? LOWER_COLLISION : UPPER_COLLISION;
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hit) {
        return LampSwitch.withItem(stack);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        return LampSwitch.toggle(state, level, pos, player);
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // HALF is not checked here, so each half gets its own WashitsuLampBlockEntity of the
        // ROKKAKU_BONBORI type.
        return new WashitsuLampBlockEntity(OukaBlockEntities.ROKKAKU_BONBORI, pos, state);
    }
}
