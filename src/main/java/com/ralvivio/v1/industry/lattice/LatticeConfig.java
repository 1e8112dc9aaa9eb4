package com.ralvivio.v1.industry.lattice;

import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.common.net.LatticeClearPayload;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * Server-side checks for pattern edits sent from the atomic lattice crafter's menu.
 */
public final class LatticeConfig {

    private LatticeConfig() {
    }

    /**
     * Whether {@code player} may alter the pattern at {@code pos}: a living, non-spectating player allowed to
     * build, within eight blocks, at a loaded and unprotected position that holds an atomic lattice crafter.
     * Refusals are logged.
     */
    public static boolean mayEdit(ServerPlayer player, BlockPos pos) {
        // The name is only used in the refusal log lines.
        String who = player.nameAndId().name();
        if (player.isSpectator() || player.isDeadOrDying() || !player.mayBuild()) {
            OukaMod.LOGGER.info("OUKA atomic lattice pattern from {} refused: spectating, dead or not allowed to build", who);
            return false;
        }
        // Squared distance from the eyes to the block centre, so 64.0 means eight blocks; the
        // logged 8.0 has to follow if it changes.
        if (player.getEyePosition().distanceToSqr(Vec3.atCenterOf(pos)) > 64.0) {
            OukaMod.LOGGER.info("OUKA atomic lattice pattern from {} refused: more than {} blocks away", who, 8.0);
            return false;
        }
        ServerLevel level = player.level();
        // The loaded check comes first so that checking a position never loads its chunk.
        if (!level.isLoaded(pos) || !level.mayInteract(player, pos)) {
            OukaMod.LOGGER.info("OUKA atomic lattice pattern from {} refused: {} is not loaded or protected", who, pos);
            return false;
        }
        // Rechecked here because the block may have been replaced since the menu opened.
        if (!(level.getBlockEntity(pos) instanceof AtomicLatticeCrafterBlockEntity)) {
            OukaMod.LOGGER.info("OUKA atomic lattice pattern from {} refused: {} is not an atomic lattice crafter", who, pos);
            return false;
        }
        return true;
    }

    /** Clears the pattern of the crafter a clear packet names, if the player may edit it. */
    public static boolean receive(ServerPlayer player, LatticeClearPayload payload) {
        BlockPos pos = payload.pos();
        // The block entity is looked up again after mayEdit, and the pattern is cleared only if it
        // is still a crafter.
        if (mayEdit(player, pos) && player.level().getBlockEntity(pos) instanceof AtomicLatticeCrafterBlockEntity crafter) {
            crafter.clearPattern();
            return true;
        }
        return false;
    }
}
