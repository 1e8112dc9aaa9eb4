/*
 * Defines an invisible hanging block whose shape is one fixed centred column for every horizontal
 * facing, handed to HangingBlock through shapes(). Each block gets a GlassFurinBlockEntity, and
 * the ticker is only supplied on the client, so the sway runs there alone.
 */
package com.ralvivio.v1.washitsu.block;

import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.washitsu.garden.GlassFurinBlockEntity;
import com.ralvivio.v1.washitsu.placement.HangingBlock;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * A hanging glass wind bell, the glass sibling of {@link IronFurinBlock}: the block is invisible and its
 * {@link GlassFurinBlockEntity} sways and chimes on the client.
 */
public class GlassFurinBlock extends HangingBlock implements EntityBlock {

    /** The same centred column for every facing: 4×4 pixels from y 3 to the ceiling. */
    private static final Map<Direction, VoxelShape> SHAPES = new EnumMap<>(Direction.class);

    static {
        // Box units are sixteenths: x and z from 6 to 10 give a 4-pixel column centred on 8, and y
        // runs from 3 up to the top face at 16.
        VoxelShape shape = Block.box(6.0, 3.0, 6.0, 10.0, 16.0, 10.0);
        // The one shape instance is stored under each of the four horizontal facings, so a lookup
        // by any horizontal FACING finds a value; being centred, the column needs no turning.
        for (Direction facing : Direction.Plane.HORIZONTAL) SHAPES.put(facing, shape);
    }

    public GlassFurinBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default state names its facing as north outright rather than keeping whatever value
        // any() picked.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected Map<Direction, VoxelShape> shapes() {
        return SHAPES;
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new GlassFurinBlockEntity(pos, state);
    }

    /**
     * On the server this returns null, so the block entity is not ticked there at all. The
     * equality check on the type is what lets the lambda cast be to GlassFurinBlockEntity.
     */
    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                            BlockEntityType<T> type) {
        // The sway is only seen on the client.
        return level.isClientSide() && type == OukaBlockEntities.GLASS_FURIN
                ? (lvl, pos, s, be) -> GlassFurinBlockEntity.clientTick(lvl, pos, s, (GlassFurinBlockEntity) be)
                : null;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // The block model is not drawn; what is seen comes from the block entity's rendering.
        return RenderShape.INVISIBLE;
    }
}
