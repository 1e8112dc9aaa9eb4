package com.ralvivio.v1.industry.synthesizer;

import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.common.net.SynthesizerConfigPayload;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * Server-side handling of configuration requests from the synthesizer screen. A request is only
 * applied after these checks:
 *
 * <ol>
 *   <li>the sender is not spectating, not dead, and may build;</li>
 *   <li>they are within eight blocks of the machine, the position is loaded and they may interact
 *       with it;</li>
 *   <li>the {@link Op op} is known and its value in range.</li>
 * </ol>
 */
public final class SynthesizerConfig {

    /** What a request asks the machine to do. The payload carries the ordinal. */
    public enum Op {
        /** Re-select the mode. */
        MODE;

        /** Cached once so lookups do not copy the array. */
        private static final Op[] VALUES = values();

        /**
         * Returns null for any out-of-range id, including negatives, so bad payloads are refused
         * instead of throwing.
         */
        static @org.jspecify.annotations.Nullable Op byId(int id) {
            return id >= 0 && id < VALUES.length ? VALUES[id] : null;
        }
    }

    private SynthesizerConfig() {
    }

    /** Returns {@code true} if applied. A refused request changes nothing. */
    public static boolean receive(ServerPlayer player, SynthesizerConfigPayload payload) {
        // Read once for logging; every refusal is logged at info level and changes nothing.
        String who = player.nameAndId().name();

        // Checked first, before the payload's position is looked at.
        if (player.isSpectator() || player.isDeadOrDying() || !player.mayBuild()) {
            OukaMod.LOGGER.info("OUKA synthesizer config from {} refused: spectating, dead or not allowed to build", who);
            return false;
        }

        BlockPos pos = payload.pos();
        // At most eight blocks from the eyes to the block centre.
        if (player.getEyePosition().distanceToSqr(Vec3.atCenterOf(pos))
                > 8.0 * 8.0) {
            OukaMod.LOGGER.info("OUKA synthesizer config from {} refused: more than {} blocks away", who, 8.0);
            return false;
        }
        ServerLevel level = player.level();
        // isLoaded comes before the block entity lookup so the request can never load or generate
        // a chunk.
        if (!level.isLoaded(pos) || !level.mayInteract(player, pos)) {
            OukaMod.LOGGER.info("OUKA synthesizer config from {} refused: {} is not loaded, protected or outside the world border", who, pos);
            return false;
        }
        // Also rejects positions that hold another block or no block entity at all.
        if (!(level.getBlockEntity(pos) instanceof CobblestoneSynthesizerBlockEntity synthesizer)) {
            OukaMod.LOGGER.info("OUKA synthesizer config from {} refused: {} is not a cobblestone synthesizer", who, pos);
            return false;
        }

        Op op = Op.byId(payload.op());
        if (op == null) {
            OukaMod.LOGGER.info("OUKA synthesizer config from {} refused: operation {}", who, payload.op());
            return false;
        }

        switch (op) {
            case MODE -> {
                // Mode is validated here; a valid mode equal to the current one still counts as
                // applied, though setMode changes nothing.
                SynthesizerMode mode = SynthesizerMode.byId(payload.value());
                if (mode == null) {
                    OukaMod.LOGGER.info("OUKA synthesizer config from {} refused: {} {} is out of range", who, op, payload.value());
                    return false;
                }
                synthesizer.setMode(mode);
            }
        }
        return true;
    }
}
