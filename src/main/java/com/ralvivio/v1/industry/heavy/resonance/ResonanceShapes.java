package com.ralvivio.v1.industry.heavy.resonance;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * The shared selection shape of every block of a {@linkplain RoundShell round
 * resonance synthesiser}.
 *
 * <p>Each block's outline follows the cut that shapes the shell's curve. One
 * shape per cut is built once and shared.
 */
public final class ResonanceShapes {
    /** A shell block's curvature. */
    public static final EnumProperty<ResonanceCut> CUT = EnumProperty.create("cut", ResonanceCut.class);

    /**
     * Built once at class load; every lookup then shares the same shape objects rather than
     * rebuilding them per block state.
     */
    private static final VoxelShape[] SHAPES = build();

    private ResonanceShapes() {}

    /** The shape of a block with the given curvature. */
    public static VoxelShape shape(ResonanceCut cut) {
        // Indexed by ordinal, so the array and the enum must stay in step; build() sizes it from
        // values(), so adding a cut needs no change here.
        return SHAPES[cut.ordinal()];
    }

    /**
     * Each cut's boxes are six numbers in sixteenths of a block (min x, y, z, then max x, y, z),
     * so 16 maps to 1.0. A cut with no boxes yields an empty shape.
     */
    private static VoxelShape[] build() {
        VoxelShape[] out = new VoxelShape[ResonanceCut.values().length];
        for (ResonanceCut cut : ResonanceCut.values()) {
            VoxelShape shape = Shapes.empty();
            for (int[] b : cut.boxes()) {
                shape = Shapes.or(shape, Shapes.box(
                        b[0] / 16.0, b[1] / 16.0, b[2] / 16.0,
                        b[3] / 16.0, b[4] / 16.0, b[5] / 16.0));
            }
            out[cut.ordinal()] = shape;
        }
        return out;
    }

    /**
     * The curvature a shell block should take, from its four horizontal
     * neighbours.
     *
     * <p>{@code pos} is the block asking, and {@code changedPos}/{@code changed}
     * describe a neighbour change that is about to happen but has not yet been
     * applied &mdash; that neighbour's state is answered here by
     * {@code changed}, not by the world as it stands now.
     */
    public static ResonanceCut cutAt(
            BlockGetter level, BlockPos pos, @Nullable BlockPos changedPos, @Nullable BlockState changed,
            ResonanceCut current) {
        return ResonanceCut.cutFor(
                family(level, pos.north(), changedPos, changed),
                family(level, pos.east(), changedPos, changed),
                family(level, pos.south(), changedPos, changed),
                family(level, pos.west(), changedPos, changed),
                current);
    }

    /**
     * Whether a neighbour belongs to the shell's family. A neighbour's state is
     * read from the world, except for the cell about to be changed, which is
     * answered by the state it is about to become.
     */
    private static boolean family(
            BlockGetter level, BlockPos at, @Nullable BlockPos changedPos, @Nullable BlockState changed) {
        // The pending state wins only when both the position matches and a state is given; with
        // either null every neighbour is read from the world.
        BlockState state = changedPos != null && changedPos.equals(at) && changed != null
                ? changed
                : level.getBlockState(at);
        return state.getBlock() instanceof ResonanceFamily;
    }
}
