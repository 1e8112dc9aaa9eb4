package com.ralvivio.v1.washitsu.placement;

import com.ralvivio.v1.washitsu.block.HorizontalAxisBlock;
import com.ralvivio.v1.washitsu.block.KamoiBlock;
import com.ralvivio.v1.washitsu.block.Ranma;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * Support queries for pieces hung on the block behind them, which may be a
 * {@linkplain KamoiBlock kamoi} or an ordinary wall.
 */
public final class WallHanging {
    /** Whether the piece hangs on a nageshi. */
    public static final BooleanProperty NAGESHI = BooleanProperty.create("nageshi");

    private WallHanging() {}

    /**
     * Whether the block behind the piece facing {@code facing} at {@code pos} holds it: a kamoi without
     * a ranma whose axis differs from the facing's, or any block with a sturdy face toward the piece.
     */
    public static boolean supports(LevelReader level, BlockPos pos, Direction facing) {
        // The support sits on the side opposite the facing, so the piece faces away from its wall.
        BlockPos behind = pos.relative(facing.getOpposite());
        BlockState wall = level.getBlockState(behind);
        if (wall.getBlock() instanceof KamoiBlock) {
            if (wall.getValue(KamoiBlock.RANMA) != Ranma.NONE) {
                // a kamoi carrying a ranma holds no hanging piece
                return false;
            }
            // the piece must lie along the kamoi, so its facing runs across the kamoi's axis
            return wall.getValue(HorizontalAxisBlock.AXIS) != facing.getAxis();
        }
        // The face checked is the one pointing toward the piece, since facing points from the wall
        // out to the piece.
        return wall.isFaceSturdy(level, behind, facing);
    }

    /** Whether the block behind the piece facing {@code facing} at {@code pos} is a kamoi. */
    public static boolean onNageshi(LevelReader level, BlockPos pos, Direction facing) {
        // Any kamoi behind counts here, with or without a ranma and along either axis; whether it
        // holds the piece is left to supports.
        return level.getBlockState(pos.relative(facing.getOpposite())).getBlock() instanceof KamoiBlock;
    }
}
