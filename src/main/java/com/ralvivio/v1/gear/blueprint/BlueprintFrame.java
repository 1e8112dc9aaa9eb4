package com.ralvivio.v1.gear.blueprint;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Rotation;

/**
 * Where a blueprint sits in the world: local x runs to the right of {@code facing}, y up and z
 * along {@code facing}, all counted from {@code origin}. Blueprints are stored as if facing north.
 */
public record BlueprintFrame(BlockPos origin, Direction facing) {

    /** The frame whose local box covers the region between two corners; fills width, height, depth. */
    public static BlueprintFrame ofRegion(BlockPos from, BlockPos to, Direction facing, int[] sizeOut) {
        // Facing must be horizontal, since getClockWise rejects up and down.
        Direction right = facing.getClockWise();
        // The origin is the corner where local x and z both start, so right plus facing chooses
        // min or max. Facing north: right is east, x sum 1 takes min x, z sum -1 takes max z.
        int x = right.getStepX() + facing.getStepX() > 0 ? Math.min(from.getX(), to.getX()) : Math.max(from.getX(), to.getX());
        int z = right.getStepZ() + facing.getStepZ() > 0 ? Math.min(from.getZ(), to.getZ()) : Math.max(from.getZ(), to.getZ());
        int dx = Math.abs(from.getX() - to.getX()) + 1;
        int dz = Math.abs(from.getZ() - to.getZ()) + 1;
        // Width counts the world axis that right runs along. Facing east, right is south, so width
        // is the z extent.
        boolean alongX = right.getStepX() != 0;
        sizeOut[0] = alongX ? dx : dz;
        sizeOut[1] = Math.abs(from.getY() - to.getY()) + 1;
        // sizeOut must hold at least three entries.
        sizeOut[2] = alongX ? dz : dx;
        return new BlueprintFrame(new BlockPos(x, Math.min(from.getY(), to.getY()), z), facing);
    }

    /** The world position of a local cell. */
    public BlockPos world(int x, int y, int z) {
        Direction right = facing.getClockWise();
        return new BlockPos(origin.getX() + right.getStepX() * x + facing.getStepX() * z, origin.getY() + y,
                origin.getZ() + right.getStepZ() * x + facing.getStepZ() * z);
    }

    /** The local cell {x, y, z} of a world position. */
    public int[] local(BlockPos pos) {
        Direction right = facing.getClockWise();
        int dx = pos.getX() - origin.getX();
        int dz = pos.getZ() - origin.getZ();
        // Right and facing are perpendicular unit steps, so projecting onto each undoes world().
        return new int[] {dx * right.getStepX() + dz * right.getStepZ(), pos.getY() - origin.getY(),
                dx * facing.getStepX() + dz * facing.getStepZ()};
    }

    /** Turns a block state from this frame's facing to north, as it is stored. */
    public Rotation toNorth() {
        return switch (facing) {
            case EAST -> Rotation.COUNTERCLOCKWISE_90;
            case SOUTH -> Rotation.CLOCKWISE_180;
            case WEST -> Rotation.CLOCKWISE_90;
            default -> Rotation.NONE;
        };
    }

    /** Turns a stored (north) block state to this frame's facing. */
    public Rotation fromNorth() {
        // This is the inverse of toNorth, so a state turned to north and back is unchanged.
        return switch (facing) {
            case EAST -> Rotation.CLOCKWISE_90;
            case SOUTH -> Rotation.CLOCKWISE_180;
            case WEST -> Rotation.COUNTERCLOCKWISE_90;
            default -> Rotation.NONE;
        };
    }
}
