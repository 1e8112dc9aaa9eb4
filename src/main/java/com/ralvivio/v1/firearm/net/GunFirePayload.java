package com.ralvivio.v1.firearm.net;

import com.ralvivio.v1.OukaMod;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Client-to-server fire intent.
 *
 * <p>
 * Carries no hit result: the client names the hotbar slot it fired from,
 * the shot counter, its aim (yaw and pitch), a spread seed and its own tick.
 */
public record GunFirePayload(byte slot, int shot, float yaw, float pitch, int seed,
        long clientTick) implements CustomPacketPayload {

    /**
     * Any client may send this; the payload holds only intent, so the server must rebuild the hit
     * itself.
     */
    public static final CustomPacketPayload.Type<GunFirePayload> TYPE =
            new CustomPacketPayload.Type<>(OukaMod.id("gun_fire"));
    /**
     * Wire order must match the client; shot and clientTick use variable-length encoding, seed a
     * fixed four bytes.
     */
    public static final StreamCodec<ByteBuf, GunFirePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BYTE, GunFirePayload::slot,
            ByteBufCodecs.VAR_INT, GunFirePayload::shot,
            ByteBufCodecs.FLOAT, GunFirePayload::yaw,
            ByteBufCodecs.FLOAT, GunFirePayload::pitch,
            ByteBufCodecs.INT, GunFirePayload::seed,
            ByteBufCodecs.VAR_LONG, GunFirePayload::clientTick,
            GunFirePayload::new);

    @Override
    public Type<GunFirePayload> type() {
        return TYPE;
    }
}
