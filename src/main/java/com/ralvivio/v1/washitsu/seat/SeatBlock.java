package com.ralvivio.v1.washitsu.seat;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * Marks a block that seats a player through a {@link SeatEntity}. Carries only what the seat cannot
 * know on its own: how high it sits, which way the player faces and where they get off.
 */
public interface SeatBlock {

    /** The height of the rider's attachment point, measured from the bottom of the block. */
    double seatHeight(BlockState state);

    /**
     * Which way a seated player faces, or {@link Float#NaN} to leave them free to look around.
     */
    float seatYaw(BlockState state);

    /**
     * The horizontal direction from the seat that a dismount tries first, or {@code null} to search
     * from the direction the passenger faces.
     */
    @Nullable Direction dismountTowards(BlockState state);

    /**
     * Called when the seat is taken or vacated. No-op by default.
     */
    default void seated(Level level, BlockPos pos, boolean occupied) {
    }
}
