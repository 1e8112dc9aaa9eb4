/*
 * Checks a queue-panel request from a player and, only if every check passes, applies it to the
 * next-generation line at the requested position. The checks run in a fixed order: the player's
 * state, then reach, then whether the position is loaded and may be interacted with, then whether
 * it holds the line's block entity. Each refusal logs why and returns false. Accepted requests are
 * dispatched on the op code, and the line's own method supplies the result for add, remove and
 * move.
 */
package com.ralvivio.v1.industry.assembly;

import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.common.net.AssemblyNgQueuePayload;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * Server side of the next-generation line's queue panel. A request is only applied for a living,
 * non-spectator player allowed to build, within reach of a loaded, unprotected position that holds a
 * next-generation line base, and, for enqueueing, a known recipe.
 */
public final class AssemblyNgQueueRequest {
    private AssemblyNgQueueRequest() {
    }

    /**
     * @return whether the request drove a state change.
     */
    public static boolean receive(ServerPlayer player, AssemblyNgQueuePayload req) {
        String who = player.nameAndId().name();
        BlockPos pos = req.pos();
        if (player.isSpectator() || player.isDeadOrDying() || !player.mayBuild()) {
            OukaMod.LOGGER.info("OUKA NG queue from {} refused: spectating, dead or not allowed to build", who);
            return false;
        }
        // 8 blocks, squared
        if (player.getEyePosition().distanceToSqr(Vec3.atCenterOf(pos)) > 64.0) {
            OukaMod.LOGGER.info("OUKA NG queue from {} refused: more than {} blocks away", who, 8.0);
            return false;
        }
        ServerLevel level = player.level();
        // This check comes before the block entity lookup, so a refused position is never read.
        if (!level.isLoaded(pos) || !level.mayInteract(player, pos)) {
            OukaMod.LOGGER.info("OUKA NG queue from {} refused: {} is not loaded or protected", who, pos);
            return false;
        }
        if (!(level.getBlockEntity(pos) instanceof AssemblyNgBlockEntity line)) {
            OukaMod.LOGGER.info("OUKA NG queue from {} refused: {} is not a next-generation line's base", who, pos);
            return false;
        }
        return switch (req.op()) {
            case AssemblyNgQueuePayload.ADD -> {
                // Ids that are empty or over 256 characters are refused before the lookup. The
                // recipe cache leaves out ids longer than 256 anyway.
                if (req.recipe().isEmpty() || req.recipe().length() > 256
                        || AssemblyNgRecipes.byId(level, req.recipe()) == null) {
                    OukaMod.LOGGER.info("OUKA NG queue from {} refused: {} is not an assembly recipe", who, req.recipe());
                    yield false;
                }
                // Limits on count, such as queue size or repeats, are left to enqueue, whose
                // return value becomes the result.
                yield line.enqueue(req.recipe(), req.count());
            }
            case AssemblyNgQueuePayload.REMOVE -> line.dequeue(req.index());
            case AssemblyNgQueuePayload.MOVE -> line.moveToFront(req.index());
            case AssemblyNgQueuePayload.SMART -> {
                // The count field is used as a flag here: any nonzero value turns the mode on and
                // 0 turns it off. True is returned even when the mode was already set.
                line.setSmart(req.count() != 0);
                yield true;
            }
            case AssemblyNgQueuePayload.PAUSE -> {
                line.setPaused(req.count() != 0);
                yield true;
            }
            default -> {
                OukaMod.LOGGER.info("OUKA NG queue from {} refused: unknown op {}", who, req.op());
                yield false;
            }
        };
    }
}
