/*
 * Server-to-client snapshot of one target's figures: a presence flag, a name, health and max
 * health, cursed energy, reversed cursed technique, output, zone ticks and black flash chance. The
 * networking setup registers it as clientbound.
 */
package com.ralvivio.v1.limitless.net;

import com.ralvivio.v1.OukaMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record SixEyesTargetSyncPayload(boolean hasTarget, String name, float health, float maxHealth,
    float cursedEnergy, float reversedCursedTechnique, int output, int zoneTicks,
    float blackFlashChance) implements CustomPacketPayload {

    /**
     * Shared value for when there is no target, with the flag false, an empty name and every
     * number zero.
     */
    public static final SixEyesTargetSyncPayload NONE =
        new SixEyesTargetSyncPayload(false, "", 0.0F, 0.0F, 0.0F, 0.0F, 0, 0, 0.0F);

    public static final Type<SixEyesTargetSyncPayload> TYPE = new Type<>(OukaMod.id("six_eyes_target_sync"));

    /**
     * The nine fields are encoded in record order as a boolean, a UTF-8 string, four-byte floats,
     * and variable-length ints for output and zoneTicks. The decoder passes them back to the
     * canonical constructor in that same order, so reordering either side breaks the packet.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SixEyesTargetSyncPayload> STREAM_CODEC = StreamCodec.composite(
        ByteBufCodecs.BOOL, SixEyesTargetSyncPayload::hasTarget,
        ByteBufCodecs.STRING_UTF8, SixEyesTargetSyncPayload::name,
        ByteBufCodecs.FLOAT, SixEyesTargetSyncPayload::health,
        ByteBufCodecs.FLOAT, SixEyesTargetSyncPayload::maxHealth,
        ByteBufCodecs.FLOAT, SixEyesTargetSyncPayload::cursedEnergy,
        ByteBufCodecs.FLOAT, SixEyesTargetSyncPayload::reversedCursedTechnique,
        ByteBufCodecs.VAR_INT, SixEyesTargetSyncPayload::output,
        ByteBufCodecs.VAR_INT, SixEyesTargetSyncPayload::zoneTicks,
        ByteBufCodecs.FLOAT, SixEyesTargetSyncPayload::blackFlashChance,
        SixEyesTargetSyncPayload::new);

    @Override
    public Type<SixEyesTargetSyncPayload> type() {
        return TYPE;
    }
}
