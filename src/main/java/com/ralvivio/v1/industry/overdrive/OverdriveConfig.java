package com.ralvivio.v1.industry.overdrive;

import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.common.net.OverdriveConfigPayload;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * Applies a level sent from the tachyon overdrive screen, after checking that the player may
 * act, is within reach, and that the position is loaded, not protected and holds a tachyon
 * overdrive.
 */
public final class OverdriveConfig {

    /// Maximum distance, in blocks, from the player's eyes to the overdrive.
    private static final double REACH = 8.0;

    private OverdriveConfig() {
    }

    /// Returns whether the level was applied; refusals are logged with their reason.
    public static boolean receive(ServerPlayer player, OverdriveConfigPayload payload) {
        // Used only in the refusal logs.
        String who = player.nameAndId().name();
        // Checked first: these players may not change blocks at all.
        if (player.isSpectator() || player.isDeadOrDying() || !player.mayBuild()) {
            OukaMod.LOGGER.info(
                    "OUKA overdrive level from {} refused: spectating, dead or not allowed to build", who
            );
            return false;
        }
        BlockPos pos = payload.pos();
        // Compared as squares to avoid a square root: within 8 blocks means at most 64.
        if (player.getEyePosition().distanceToSqr(Vec3.atCenterOf(pos)) > REACH * REACH) {
            OukaMod.LOGGER.info(
                    "OUKA overdrive level from {} refused: more than {} blocks away", who, REACH
            );
            return false;
        }
        ServerLevel level = player.level();
        // The load check comes first, so an unloaded position never reaches the block entity
        // lookup.
        if (!level.isLoaded(pos) || !level.mayInteract(player, pos)) {
            OukaMod.LOGGER.info(
                    "OUKA overdrive level from {} refused: {} is not loaded or protected", who, pos
            );
            return false;
        }
        // The block entity may be gone or replaced since the screen was opened.
        if (!(level.getBlockEntity(pos) instanceof TachyonOverdriveBlockEntity overdrive)) {
            OukaMod.LOGGER.info(
                    "OUKA overdrive level from {} refused: {} is not a tachyon overdrive", who, pos
            );
            return false;
        }
        // The payload's percent is passed to setPercent as received.
        overdrive.setPercent(payload.percent());
        return true;
    }
}
