package com.ralvivio.v1.industry.machine;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A machine a wrench can turn round.
 */
public interface Reversible {
    /**
     * Turns the machine round in place.
     *
     * @return why it could not be turned, or empty when it was
     */
    Optional<Component> reverse(ServerLevel level, BlockPos pos, BlockState state);
}
