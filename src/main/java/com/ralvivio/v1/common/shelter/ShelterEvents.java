package com.ralvivio.v1.common.shelter;

import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.minecraft.server.level.ServerPlayer;

/**
 * Server events guarding the shelter blocks.
 *
 * <p>A break of a shelter block by anyone but an operator is cancelled, and a
 * server player gets the refusal feedback.
 */
public final class ShelterEvents {
    private ShelterEvents() {}

    public static void init() {
        // Checks run in this order: non-shelter blocks pass first, so the permission lookup runs
        // only for shelter states.
        PlayerBlockBreakEvents.BEFORE.register((level, player, pos, state, blockEntity) -> {
            // Blocks that are not shelter are left alone.
            if (!OperatingShelterBlock.isShelter(state)) {
                return true;
            }
            // Operators may break shelter blocks.
            if (OperatingShelterBlock.mayOperate(player)) {
                return true;
            }
            // Only a server player gets the refusal feedback; for any other player the break is
            // still cancelled.
            if (player instanceof ServerPlayer server) {
                ShelterRefusal.refuseBreak(server, pos);
            }
            // Returning false cancels the break before the block is removed.
            return false;
        });
    }
}
