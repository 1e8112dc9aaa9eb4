package com.ralvivio.v1.firearm.net;

import com.ralvivio.v1.OukaMod;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Server-to-shooter confirmation that a shot reached something: how many
 * hits it scored, whether one was a head hit and whether it killed.
 */
public record GunHitPayload(int shot, byte hits, boolean head,
        boolean kill) implements CustomPacketPayload {

    /**
     * Sent with the shot number so the shooter can match it to its own GunFirePayload.
     */
    public static final CustomPacketPayload.Type<GunHitPayload> TYPE =
            new CustomPacketPayload.Type<>(OukaMod.id("gun_hit"));
    /**
     * The hit count travels as one signed byte, so counts above 127 read back negative.
     */
    public static final StreamCodec<ByteBuf, GunHitPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, GunHitPayload::shot,
            ByteBufCodecs.BYTE, GunHitPayload::hits,
            ByteBufCodecs.BOOL, GunHitPayload::head,
            ByteBufCodecs.BOOL, GunHitPayload::kill,
            GunHitPayload::new);

    @Override
    public Type<GunHitPayload> type() {
        return TYPE;
    }
}
