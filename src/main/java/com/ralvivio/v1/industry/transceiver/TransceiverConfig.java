/*
 * Checks and applies one settings action sent from a transceiver's screen. receive refuses, in
 * order, a player who is spectating, dead or unable to build, a block more than 8 blocks from the
 * eyes, an unloaded or protected position, a block that is not a transceiver, and an unknown
 * operation. Each refusal writes a log line and returns false. It then dispatches on Op, checks
 * the value against the block's tier or its link, and either replaces the link through setLink or
 * unlinks.
 */
package com.ralvivio.v1.industry.transceiver;

import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.common.component.TransceiverLinkComponent;
import com.ralvivio.v1.common.net.TransceiverConfigPayload;

import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * Server side of a transceiver's own {@link TransceiverConfigPayload} screen.
 *
 * Out-of-range values and receivers the block does not hold are refused rather
 * than clamped.
 */
public final class TransceiverConfig {
    private TransceiverConfig() {}

    /** The operation named by {@link TransceiverConfigPayload#op()}. */
    public enum Op {
        /**
         * The position of each constant is its id in the payload, so reordering them changes what
         * clients' ids mean.
         */
        RATE, BEAM_MODE, COLOUR, PRIORITY, UNLINK;

        /**
         * values() returns a fresh array on each call, so it is cached once.
         */
        private static final Op[] VALUES = values();

        static Op byId(int id) {
            // A negative id or one of 5 or more yields null, which receive refuses.
            return id >= 0 && id < VALUES.length ? VALUES[id] : null;
        }
    }

    /**
     * Applies one action.
     *
     * @return whether the action was accepted
     */
    public static boolean receive(ServerPlayer player, TransceiverConfigPayload payload) {
        String who = player.nameAndId().name();
        // Only a living player who may build can change the block.
        if (player.isSpectator() || player.isDeadOrDying() || !player.mayBuild()) {
            OukaMod.LOGGER.info("OUKA transceiver config from {} refused: spectating, dead or not allowed to build", who);
            return false;
        }

        BlockPos pos = payload.pos();
        // 64 is 8 squared, compared against the squared distance from the eyes to the block's
        // centre.
        if (player.getEyePosition().distanceToSqr(Vec3.atCenterOf(pos)) > 64.0) {
            OukaMod.LOGGER.info("OUKA transceiver config from {} refused: more than {} blocks away",
                    who, 8.0);
            return false;
        }

        ServerLevel level = player.level();
        // An unloaded position is refused before its block entity is read.
        if (!level.isLoaded(pos) || !level.mayInteract(player, pos)) {
            OukaMod.LOGGER.info("OUKA transceiver config from {} refused: {} is not loaded, protected or outside the world border", who, pos);
            return false;
        }
        if (!(level.getBlockEntity(pos) instanceof MatterTransceiverBlockEntity transceiver)) {
            OukaMod.LOGGER.info("OUKA transceiver config from {} refused: {} is not a transceiver", who, pos);
            return false;
        }
        Op op = Op.byId(payload.op());
        if (op == null) {
            OukaMod.LOGGER.info("OUKA transceiver config from {} refused: operation {}", who, payload.op());
            return false;
        }

        TransceiverLinkComponent link = transceiver.link();
        int value = payload.value();
        BlockPos target = payload.target();
        Identifier targetDimension = payload.targetDimension();
        Identifier own = transceiver.dimensionId();

        switch (op) {
            case RATE -> {
                // Rates run from 1 to the tier's maximum, inclusive, so a value of 0 is refused.
                if (value < 1 || value > transceiver.tier().maxRate()) {
                    return refused(who, op, value);
                }
                transceiver.setLink(link.withRate(value));
            }
            case BEAM_MODE -> {
                // The value is a BeamMode ordinal.
                if (value < 0 || value >= BeamMode.values().length) {
                    return refused(who, op, value);
                }
                transceiver.setLink(BeamMode.values()[value].applyTo(link));
            }
            case COLOUR -> {
                if (!transceiver.tier().colours().contains(value)) {
                    return refused(who, op, value);
                }
                transceiver.setLink(link.withColour(value));
            }
            case PRIORITY -> {
                // Priorities run from -9 to 9, and the target must be one of this block's
                // receivers, with i as its slot in the link.
                int i = link.indexOf(target, targetDimension, own);
                if (value < -9 || value > 9 || i < 0) {
                    return refused(who, op, value);
                }
                transceiver.setLink(link.withPriority(i, value));
            }
            case UNLINK -> {
                if (link.indexOf(target, targetDimension, own) >= 0) {
                    // A receiver of this block is unlinked; otherwise the block may
                    // leave its own sender.
                    transceiver.unlink(level, target, targetDimension);
                } else if (target.equals(transceiver.sender()) && Objects.equals(targetDimension, transceiver.senderDimension())) {
                    // This is reached only when the target is this block's own sender, with
                    // dimensions compared by Objects.equals, which accepts null on either side.
                    transceiver.leaveSender(level);
                } else {
                    return refused(who, op, value);
                }
            }
        }
        return true;
    }

    /**
     * This is the shared refusal for a bad value or a target the block does not hold.
     */
    private static boolean refused(String who, Op op, int value) {
        OukaMod.LOGGER.info("OUKA transceiver config from {} refused: {} {} is out of range or names no receiver", who, op, value);
        return false;
    }
}
