/*
 * Defines a small standing block with a thin central pole shape used for every state, a
 * KoinoboriPoleBlockEntity per block, and a ticker supplied only on the client. The block itself
 * draws nothing; the pole and streamers come from the block entity.
 */
package com.ralvivio.v1.washitsu.block;

import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.washitsu.garden.KoinoboriPoleBlockEntity;
import com.ralvivio.v1.washitsu.placement.SmallPieceBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * A koinobori pole standing on the ground. The block is drawn from its {@link KoinoboriPoleBlockEntity},
 * whose three carp streamers lift with the wind on the client.
 */
public class KoinoboriPoleBlock extends SmallPieceBlock implements EntityBlock {

    /** The pole: a 2×2-pixel column through the whole block. */
    private static final VoxelShape SHAPE = Block.box(7.0, 0.0, 7.0, 9.0, 16.0, 9.0);

    public KoinoboriPoleBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The same shape is returned whatever the state, since the column sits at the centre (7 to
        // 9 on x and z) and looks alike from every side.
        return SHAPE;
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Each placed pole gets its own block entity, which holds the streamer motion the client
        // ticker advances.
        return new KoinoboriPoleBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                            BlockEntityType<T> type) {
        // Only a client level of the matching type gets a ticker; the server gets null and never
        // ticks the pole. The type equality is what makes the cast of be hold.
        return level.isClientSide() && type == OukaBlockEntities.KOINOBORI_POLE
                ? (lvl, pos, s, be) -> KoinoboriPoleBlockEntity.clientTick(lvl, pos, s, (KoinoboriPoleBlockEntity) be)
                : null;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // Nothing is drawn from the block model, leaving the look to the block entity.
        return RenderShape.INVISIBLE;
    }
}
