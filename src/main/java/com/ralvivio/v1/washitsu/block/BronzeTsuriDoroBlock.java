/*
 * Defines a hanging lantern that adds a LIT property to the shared hanging-block behaviour and
 * hands interaction to LampSwitch. useItemOn lets LampSwitch decide what a held item does, and
 * useWithoutItem delegates the toggle. Its outline is one box, the same for each horizontal
 * facing.
 */
package com.ralvivio.v1.washitsu.block;

import com.ralvivio.v1.washitsu.garden.LampSwitch;
import com.ralvivio.v1.washitsu.placement.HangingBlock;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The hanging bronze lantern (釣灯籠): lit by default; {@link LampSwitch} toggles it on
 * right-click. The same column shape for every facing.
 */
public class BronzeTsuriDoroBlock extends HangingBlock {
    /**
     * The very property object LampSwitch exposes, not a separate one with the same name, so this
     * block and LampSwitch refer to one property.
     */
    public static final BooleanProperty LIT = LampSwitch.LIT;
    /** Light level (0–15). */
    public static final int LIGHT = 12;

    private static final VoxelShape COLUMN = Block.box(4, 2, 4, 12, 16, 12);
    /**
     * Built once when the class loads: an 8×14×8 box (x and z from 4 to 12, y from 2 to 16) that
     * reaches the top of the block. Unlike ChochinLanternBlock, it is not rotated per facing.
     */
    private static final Map<Direction, VoxelShape> SHAPES = shapesOf(COLUMN);

    private static Map<Direction, VoxelShape> shapesOf(VoxelShape shape) {
        Map<Direction, VoxelShape> out = new EnumMap<>(Direction.class);
        // Only the four horizontal directions get an entry, so UP or DOWN would find no shape.
        for (Direction facing : Direction.Plane.HORIZONTAL) {
            out.put(facing, shape);
        }
        return out;
    }

    public BronzeTsuriDoroBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // New lanterns start lit and facing north.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(LIT, true));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        // LIT must be registered here, or setting it in the default state above would throw.
        builder.add(LIT);
    }

    @Override
    protected Map<Direction, VoxelShape> shapes() {
        return SHAPES;
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        return LampSwitch.withItem(stack);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return LampSwitch.toggle(state, level, pos, player);
    }
}
