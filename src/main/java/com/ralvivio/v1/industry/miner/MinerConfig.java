/*
 * Validates and applies radius, depth and preview changes for either a phase resonance miner or a
 * resonant miner. Checks run in a fixed order: the sender's own state, distance, whether the
 * position is loaded and may be interacted with, the block entity's type, then the operation id
 * and value bounds. Each failure logs its reason and returns false before anything is changed, so
 * `setArea` is reached only once every check has passed. The new area is a copy built by
 * `withRadius`, `withDepth` or `withPreview` from the current one, so fields that were not asked
 * for stay as they were.
 */
package com.ralvivio.v1.industry.miner;

import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.common.component.MinerAreaComponent;
import com.ralvivio.v1.common.net.MinerConfigPayload;
import com.ralvivio.v1.industry.phaseminer.PhaseMinerArea;
import com.ralvivio.v1.industry.phaseminer.PhaseResonanceMinerBlockEntity;
import com.ralvivio.v1.industry.phaseminer.PhaseResonanceMinerTuning;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/// Server side of a miner's configuration messages: every operation arrives here
/// from a payload the client sent, so it checks that the sender may change the
/// machine and then bounds the value before any state moves.
public final class MinerConfig {
    private MinerConfig() {}

    /// What one payload asks of the miner.
    public enum Op {
        RADIUS, DEPTH, PREVIEW;

        private static final Op[] VALUES = values();

        /**
         * Any id outside the enum, such as -1 or 3, yields null, so each caller must test for null
         * before switching on the result.
         */
        static Op byId(int id) {
            return id >= 0 && id < VALUES.length ? VALUES[id] : null;
        }
    }

    /// Applies one message from `player`. Returns whether it was honoured.
    ///
    /// A refusal is only logged with its reason.
    public static boolean receive(ServerPlayer player, MinerConfigPayload payload) {
        String who = player.nameAndId().name();
        if (player.isSpectator() || player.isDeadOrDying() || !player.mayBuild()) {
            OukaMod.LOGGER.info("OUKA miner config from {} refused: spectating, dead or not allowed to build", who);
            return false;
        }
        BlockPos pos = payload.pos();
        // 64 is the square of the 8-block reach.
        if (player.getEyePosition().distanceToSqr(Vec3.atCenterOf(pos)) > 64.0) {
            OukaMod.LOGGER.info("OUKA miner config from {} refused: more than {} blocks away",
                    who, 8.0);
            return false;
        }
        ServerLevel level = player.level();
        if (!level.isLoaded(pos) || !level.mayInteract(player, pos)) {
            OukaMod.LOGGER.info("OUKA miner config from {} refused: {} is not loaded, protected "
                    + "or outside the world border", who, pos);
            return false;
        }
        // The phase miner is tested first, so the resonant miner branch runs only when the block
        // entity is not a phase miner.
        if (!(level.getBlockEntity(pos) instanceof PhaseResonanceMinerBlockEntity phase)) {
            if (!(level.getBlockEntity(pos) instanceof ResonantMinerBlockEntity miner)) {
                OukaMod.LOGGER.info("OUKA miner config from {} refused: {} is not a resonant miner", who, pos);
                return false;
            }
            Op op = Op.byId(payload.op());
            if (op == null) {
                OukaMod.LOGGER.info("OUKA miner config from {} refused: operation {}", who, payload.op());
                return false;
            }
            MinerAreaComponent area = miner.area();
            int value = payload.value();
            switch (op) {
                case RADIUS -> {
                    // A radius of 0, 1 or 2 gives a layer footprint of 1, 3 or 5 blocks per side,
                    // following `2 * radius + 1`.
                    if (value < 0 || value > 2) return refused(who, op, value);
                    miner.setArea(area.withRadius(value));
                }
                case DEPTH -> {
                    if (value < 1 || value > 16) return refused(who, op, value);
                    miner.setArea(area.withDepth(value));
                }
                case PREVIEW -> {
                    // Only zero (off) and one (on) are accepted.
                    if (value != 0 && value != 1) return refused(who, op, value);
                    miner.setArea(area.withPreview(value == 1));
                }
            }
            return true;
        }
        Op op = Op.byId(payload.op());
        if (op == null) {
            OukaMod.LOGGER.info("OUKA miner config from {} refused: operation {}", who, payload.op());
            return false;
        }
        int value = payload.value();
        PhaseMinerArea area = phase.area();
        switch (op) {
            case RADIUS -> {
                // The phase miner takes an odd width rather than a radius.
                int width = PhaseResonanceMinerTuning.oddWidth(value);
                // Any value that `oddWidth` would change is refused, so only a width it returns
                // unchanged is accepted, and that width is stored as a radius.
                if (width != value) return refused(who, op, value);
                phase.setArea(area.withRadius(PhaseResonanceMinerTuning.radius(width)));
            }
            case DEPTH -> {
                // The phase miner accepts depths up to 32, twice the resonant miner's limit of 16.
                if (value < 1 || value > 32) return refused(who, op, value);
                phase.setArea(area.withDepth(value));
            }
            case PREVIEW -> {
                if (value != 0 && value != 1) return refused(who, op, value);
                phase.setArea(area.withPreview(value == 1));
            }
        }
        return true;
    }

    /**
     * Returns false so that each switch case can refuse and return in a single statement.
     */
    private static boolean refused(String who, Op op, int value) {
        OukaMod.LOGGER.info("OUKA miner config from {} refused: {} {} is out of range", who, op, value);
        return false;
    }
}
