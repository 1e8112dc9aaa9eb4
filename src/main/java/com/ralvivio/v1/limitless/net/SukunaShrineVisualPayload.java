package com.ralvivio.v1.limitless.net;

import com.ralvivio.v1.OukaMod;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.phys.Vec3;

/**
 * Sent from the server to nearby clients: the state of the Malevolent Shrine its owner has open, for
 * the client's visual (popup on opening, centre, radius, the owner's yaw and the visual seed).
 */
public record SukunaShrineVisualPayload(UUID owner, boolean active, boolean popup, Vec3 center, int radius,
    float yaw, long seed) implements CustomPacketPayload {

    /**
     * The channel id. Both sides must register the same one. In the codec, radius and seed are
     * variable-length: small values take fewer bytes, and a negative one takes the full maximum.
     */
    public static final Type<SukunaShrineVisualPayload> TYPE = new Type<>(OukaMod.id("sukuna_shrine_visual"));

    /** Field order here is the wire order. */
    public static final StreamCodec<RegistryFriendlyByteBuf, SukunaShrineVisualPayload> STREAM_CODEC = StreamCodec.composite(
        UUIDUtil.STREAM_CODEC, SukunaShrineVisualPayload::owner,
        ByteBufCodecs.BOOL, SukunaShrineVisualPayload::active,
        ByteBufCodecs.BOOL, SukunaShrineVisualPayload::popup,
        Vec3.STREAM_CODEC, SukunaShrineVisualPayload::center,
        ByteBufCodecs.VAR_INT, SukunaShrineVisualPayload::radius,
        ByteBufCodecs.FLOAT, SukunaShrineVisualPayload::yaw,
        ByteBufCodecs.VAR_LONG, SukunaShrineVisualPayload::seed,
        SukunaShrineVisualPayload::new);

    @Override
    public Type<SukunaShrineVisualPayload> type() {
        return TYPE;
    }
}
