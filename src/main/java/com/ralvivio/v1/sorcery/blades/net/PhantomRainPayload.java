package com.ralvivio.v1.sorcery.blades.net;

import com.ralvivio.v1.OukaMod;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Phantom rain control message. {@code kind} is {@link #START}, {@link #KEEPALIVE} or {@link #STOP},
 * sent with the client tick and the view {@code yaw}/{@code pitch}.
 */
public record PhantomRainPayload(byte kind, int clientTick, float yaw, float pitch)
        implements CustomPacketPayload {
    public static final byte START = 0;
    public static final byte KEEPALIVE = 1;
    public static final byte STOP = 2;

    public static final Type<PhantomRainPayload> TYPE = new Type<>(OukaMod.id("phantom_rain"));
    /**
     * The wire order is kind, tick, yaw, pitch: 1 + 4 + 4 + 4 = 13 bytes. Kind is not checked when
     * decoding, so any byte value can arrive, not just START, KEEPALIVE or STOP.
     */
    public static final StreamCodec<ByteBuf, PhantomRainPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BYTE, PhantomRainPayload::kind,
            ByteBufCodecs.INT, PhantomRainPayload::clientTick,
            ByteBufCodecs.FLOAT, PhantomRainPayload::yaw,
            ByteBufCodecs.FLOAT, PhantomRainPayload::pitch,
            PhantomRainPayload::new);

    @Override
    public Type<PhantomRainPayload> type() {
        return TYPE;
    }
}
