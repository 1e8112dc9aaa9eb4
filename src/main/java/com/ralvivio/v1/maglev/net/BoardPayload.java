/*
 * Sends a request to board one frame, carrying a position. The codec hands off to write and read,
 * which lay out the int frame id and then three doubles.
 */
package com.ralvivio.v1.maglev.net;

import com.ralvivio.v1.OukaMod;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Request to board one frame, with a position. The frame id names which train is meant. */
public record BoardPayload(int frameId, double x, double y, double z) implements CustomPacketPayload {
    public static final Type<BoardPayload> TYPE = new Type<>(OukaMod.id("ryusei_board"));

    public static final StreamCodec<ByteBuf, BoardPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> write(buf, p), buf -> read(buf));

    /**
     * This is the same 28-byte layout as the ride-along correction: the frame id, then x, y, z in
     * that order.
     */
    private static void write(ByteBuf buf, BoardPayload p) {
        buf.writeInt(p.frameId);
        buf.writeDouble(p.x);
        buf.writeDouble(p.y);
        buf.writeDouble(p.z);
    }

    /**
     * Java evaluates constructor arguments left to right, so the reads run in the order write
     * used.
     */
    private static BoardPayload read(ByteBuf buf) {
        return new BoardPayload(buf.readInt(), buf.readDouble(), buf.readDouble(), buf.readDouble());
    }

    @Override public Type<BoardPayload> type() { return TYPE; }
}
