/*
 * Sends a ride-along position correction for one frame over the network. The codec's write and
 * read lambdas hand off to the private helpers, which put the frame id as an int and then x, y, z
 * as doubles. Both helpers must keep that field order.
 */
package com.ralvivio.v1.maglev.net;

import com.ralvivio.v1.OukaMod;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Ride-along correction for one frame: a position as plain coordinates. */
public record AboardCorrectPayload(int frameId, double x, double y, double z) implements CustomPacketPayload {
    public static final Type<AboardCorrectPayload> TYPE = new Type<>(OukaMod.id("ryusei_aboard_correct"));

    public static final StreamCodec<ByteBuf, AboardCorrectPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> write(buf, p), buf -> read(buf));

    /**
     * The layout is a fixed 28 bytes: 4 for the int id and 8 for each of the three coordinates.
     * Read takes them back in exactly this order.
     */
    private static void write(ByteBuf buf, AboardCorrectPayload p) {
        buf.writeInt(p.frameId);
        buf.writeDouble(p.x);
        buf.writeDouble(p.y);
        buf.writeDouble(p.z);
    }

    private static AboardCorrectPayload read(ByteBuf buf) {
        return new AboardCorrectPayload(buf.readInt(), buf.readDouble(), buf.readDouble(), buf.readDouble());
    }

    @Override public Type<AboardCorrectPayload> type() { return TYPE; }
}
