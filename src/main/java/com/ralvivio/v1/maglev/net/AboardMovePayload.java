/*
 * Sends one frame's ride-along movement state: a position, the yaw relative to the carriage and a
 * ground flag. The stream codec passes each payload to write and each buffer to read. Those two
 * must list the fields in the same order, since nothing in the bytes marks where a field starts.
 */
package com.ralvivio.v1.maglev.net;

import com.ralvivio.v1.OukaMod;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Ride-along state for one frame: a position, the yaw relative to the carriage, and whether the rider is on the ground. */
public record AboardMovePayload(int frameId, double x, double y, double z, float localYaw, boolean onGround) implements CustomPacketPayload {
    public static final Type<AboardMovePayload> TYPE = new Type<>(OukaMod.id("ryusei_aboard_move"));

    public static final StreamCodec<ByteBuf, AboardMovePayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> write(buf, p), buf -> read(buf));

    /**
     * The layout is 33 bytes: the int id (4), three doubles (24), the float yaw (4) and the
     * boolean (1).
     */
    private static void write(ByteBuf buf, AboardMovePayload p) {
        buf.writeInt(p.frameId);
        buf.writeDouble(p.x);
        buf.writeDouble(p.y);
        buf.writeDouble(p.z);
        buf.writeFloat(p.localYaw);
        buf.writeBoolean(p.onGround);
    }

    /**
     * Each read takes the bytes in the order write produced them. Swapping two of these lines
     * would silently shift the yaw and coordinates.
     */
    private static AboardMovePayload read(ByteBuf buf) {
        int frameId = buf.readInt();
        double x = buf.readDouble();
        double y = buf.readDouble();
        double z = buf.readDouble();
        float localYaw = buf.readFloat();
        boolean onGround = buf.readBoolean();
        return new AboardMovePayload(frameId, x, y, z, localYaw, onGround);
    }

    @Override public Type<AboardMovePayload> type() { return TYPE; }
}
