package com.ralvivio.v1.washitsu.block;

import com.ralvivio.v1.washitsu.furnishing.LitBlock;
import com.ralvivio.v1.washitsu.furnishing.LitDecision;

import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * 青磁香炉 — a celadon incense burner, lit with flint and steel or a fire charge and put out with a shovel
 * or water. While lit, every display tick tells the client's listener ({@link #onSighted}) that a burning
 * koro is in view, so the ambience can send up its smoke and play its sound.
 */
public class CeladonKoroBlock extends LitBlock {

    private static final VoxelShape SHAPE = Shapes.or(
            Block.box(4, 0, 4, 12, 6, 12),     // the bowl
            Block.box(5, 6, 5, 11, 8, 11));    // the lid

    /** Who hears of a lit koro in view; nobody until the client sets it. */
    private static BiConsumer<Level, BlockPos> sighted = (level, pos) -> { };

    public CeladonKoroBlock(BlockBehaviour.Properties properties) {
        super(properties, LitDecision.Control.FIRE, false);
    }

    /** Sets the listener told of each lit koro the client's display ticks reach. */
    public static void onSighted(BiConsumer<Level, BlockPos> listener) {
        // Each call replaces the previous listener; listeners are not chained.
        sighted = listener;
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // animateTick runs only on the client, for blocks near the viewer, so the listener hears
        // nothing on the server.
        if (state.getValue(LIT)) {
            sighted.accept(level, pos);
        }
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }
}
