package com.ralvivio.v1.industry.accelerator;

import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.common.net.AcceleratorConfigPayload;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * The one door a serverbound level change goes through.
 *
 * <p>A payload is only ever a <em>request</em> to whatever sits at its
 * coordinates <em>now</em>: the block the client believed it was configuring
 * may already be something else. None of the things a client claims about
 * {@code pos} is trusted; the block entity is found by re-reading the level,
 * the range is measured again, and the value is checked against the fixed
 * enumeration.
 */
public final class AcceleratorConfig {
    private AcceleratorConfig() { }

    /** Whether the level was accepted. A refusal changes nothing and is only logged. */
    public static boolean receive(ServerPlayer player, AcceleratorConfigPayload payload) {
        var who = player.nameAndId().name();

        // Each refusal logs and returns false before anything is touched, so the checks can be
        // reordered without a half-applied change.
        if (player.isSpectator() || player.isDeadOrDying()
                || !player.mayBuild()) {
            OukaMod.LOGGER.info(
                    "OUKA accelerator level from {} refused: spectating, dead or not allowed to build",
                    who);
            return false;
        }

        BlockPos pos = payload.pos();
        // At most 8 blocks from the eyes to the block's centre.
        if (player.getEyePosition().distanceToSqr(Vec3.atCenterOf(pos))
                > 64.0) {
            OukaMod.LOGGER.info(
                    "OUKA accelerator level from {} refused: more than {} blocks away",
                    who, 8.0);
            return false;
        }

        ServerLevel level = player.level();
        // The loaded check comes before getBlockEntity so a request never forces a chunk to load.
        if (!level.isLoaded(pos) || !level.mayInteract(player, pos)) {
            OukaMod.LOGGER.info(
                    "OUKA accelerator level from {} refused: {} is not loaded, protected or outside the world border",
                    who, pos);
            return false;
        }

        // The block entity is looked up again here rather than taken from the payload, so a block
        // replaced since the client sent the request is refused.
        if (!(level.getBlockEntity(pos) instanceof TachyonAcceleratorBlockEntity accelerator)) {
            OukaMod.LOGGER.info(
                    "OUKA accelerator level from {} refused: {} is not a tachyon accelerator",
                    who, pos);
            return false;
        }

        // The value is checked only after the target is confirmed, and is never clamped: an
        // off-grid value is refused, not rounded.
        if (!AcceleratorLevels.valid(payload.percent())) {
            OukaMod.LOGGER.info(
                    "OUKA accelerator level from {} refused: {} % is not a level",
                    who, payload.percent());
            return false;
        }

        accelerator.setPercent(payload.percent());
        return true;
    }
}
