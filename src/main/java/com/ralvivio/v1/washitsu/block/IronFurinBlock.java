/*
 * Defines an invisible hanging iron bell whose block entity ticks only on the client. A single
 * centred column shape, the same for every facing, is handed to HangingBlock through shapes(). The
 * block model is suppressed, while getTicker attaches clientTick only when the level is
 * client-side and the type matches.
 */
package com.ralvivio.v1.washitsu.block;

import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.washitsu.garden.IronFurinBlockEntity;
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
 * A hanging iron wind bell. The block itself is invisible; its
 * {@link IronFurinBlockEntity} ticks on the client.
 */
public class IronFurinBlock extends HangingBlock implements EntityBlock {

    /**
     * Built once when the class loads and shared by every block state.
     */
    private static final Map<Direction, VoxelShape> SHAPES = column();

    public IronFurinBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    /** The same centred column shape for every horizontal facing. */
    private static Map<Direction, VoxelShape> column() {
        Map<Direction, VoxelShape> out = new EnumMap<>(Direction.class);
        // The column is 4 by 4 sixteenths and centred, running from y 2 up to the top of the
        // block.
        VoxelShape shape = Block.box(6.0, 2.0, 6.0, 10.0, 16.0, 10.0);
        // The same instance goes under all four horizontal facings, so rotating the bell never
        // changes its shape.
        for (Direction facing : Direction.Plane.HORIZONTAL) {
            out.put(facing, shape);
        }
        return out;
    }

    @Override
    protected Map<Direction, VoxelShape> shapes() {
        return SHAPES;
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // One IronFurinBlockEntity is created for each placed position.
        return new IronFurinBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                            BlockEntityType<T> type) {
        // The server gets null, so there is no server-side ticking. Any other block entity type
        // also gets null.
        return level.isClientSide() && type == OukaBlockEntities.IRON_FURIN
                ? (lvl, pos, s, be) -> IronFurinBlockEntity.clientTick(lvl, pos, s, (IronFurinBlockEntity) be)
                : null;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // INVISIBLE skips the normal block model for this block.
        return RenderShape.INVISIBLE;
    }
}
