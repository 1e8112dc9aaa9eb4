/*
 * Sends a seat use on one frame. The codec's write and read pair encode the frame id and the seat
 * index as two ints, 8 bytes in all.
 */
package com.ralvivio.v1.maglev.net;

import com.ralvivio.v1.OukaMod;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** A seat use on one frame, naming the seat by index. */
public record SeatUsePayload(int frameId, int seat) implements CustomPacketPayload {
    public static final Type<SeatUsePayload> TYPE = new Type<>(OukaMod.id("ryusei_seat_use"));

    public static final StreamCodec<ByteBuf, SeatUsePayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> write(buf, p), buf -> read(buf));

    /**
     * The frame id goes first and the seat second. Read must take the two ints back in this same
     * order, because the bytes carry no field marks.
     */
    private static void write(ByteBuf buf, SeatUsePayload p) {
        buf.writeInt(p.frameId);
        buf.writeInt(p.seat);
    }

    private static SeatUsePayload read(ByteBuf buf) {
        return new SeatUsePayload(buf.readInt(), buf.readInt());
    }

    @Override public Type<SeatUsePayload> type() { return TYPE; }
}
