/*
 * Client-to-server sight mode request carrying only the client's tick; the codec writes it as a
 * fixed four-byte int, reads it back in the same form, and TYPE binds the payload to its
 * sight_mode id.
 */
package com.ralvivio.v1.sorcery.sight.net;

import com.ralvivio.v1.OukaMod;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Client → server: a sight mode request, carrying the client's tick. */
public record SightModePayload(int clientTick) implements CustomPacketPayload {

    public static final Type<SightModePayload> TYPE = new Type<>(OukaMod.id("sight_mode"));

    public static final StreamCodec<ByteBuf, SightModePayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> buf.writeInt(p.clientTick()),
            buf -> new SightModePayload(buf.readInt()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
