package com.ralvivio.v1.industry.miner;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

/// The column a miner digs. The geometry is kept in one place so every caller
/// agrees on the shape and the order of the blocks.
///
/// A layer's footprint is a square of `(2 * radius + 1)` blocks. Depth is counted
/// from the face the miner is showing: at depth one the layer directly in front of
/// it is struck, the next one further along, and so on.
public final class MinerArea {
    private MinerArea() {}

    /// Every block in the dig volume in a stable order: nearest layer first, and
    /// within a layer from the top row down, each row walked along the column axis.
    public static List<BlockPos> positions(BlockPos head, Direction facing, int radius, int depth) {
        Direction rows = rowAxis(facing);
        Direction columns = columnAxis(facing);
        // The capacity is the exact count the loops add. A negative depth yields zero capacity and
        // an empty list, so depth below one returns no blocks, unlike box.
        List<BlockPos> out = new ArrayList<>((2 * radius + 1) * (2 * radius + 1) * Math.max(depth, 0));
        for (int d = 1; d <= depth; d++) {
            BlockPos centre = head.relative(facing, d);
            // Rows count down from +radius, so the top row comes first. With radius 1 that is rows
            // 1, 0, -1, each holding columns -1, 0, 1, which makes nine blocks per layer.
            for (int r = radius; r >= -radius; r--)
                for (int c = -radius; c <= radius; c++)
                    out.add(centre.relative(rows, r).relative(columns, c).immutable());
        }
        return out;
    }

    /// The vertical axis of the face the miner is showing. A miner pointed up or
    /// down has no world-up to align with, so its rows run along a horizontal
    /// instead.
    public static Direction rowAxis(Direction facing) {
        return facing.getAxis().isVertical() ? Direction.NORTH : Direction.UP;
    }

    /// The horizontal axis of the face the miner is showing.
    public static Direction columnAxis(Direction facing) {
        // Clockwise of a horizontal facing is perpendicular to it, so rows and columns never share
        // the facing's axis.
        return facing.getAxis().isVertical() ? Direction.EAST : facing.getClockWise();
    }

    /// The whole dig column as one box, both ends included. A depth below one is
    /// treated as one.
    public static AABB box(BlockPos head, Direction facing, int radius, int depth) {
        BlockPos near = head.relative(facing, 1);
        // Both ends of the box are clamped to at least one layer. A depth of zero still yields the
        // single nearest layer.
        BlockPos far = head.relative(facing, Math.max(depth, 1));
        Direction rows = rowAxis(facing);
        Direction columns = columnAxis(facing);
        BlockPos a = near.relative(rows, radius).relative(columns, -radius);
        BlockPos b = far.relative(rows, -radius).relative(columns, radius);
        return new AABB(
                Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()), Math.min(a.getZ(), b.getZ()),
                Math.max(a.getX(), b.getX()) + 1, Math.max(a.getY(), b.getY()) + 1, Math.max(a.getZ(), b.getZ()) + 1);
    }
}
