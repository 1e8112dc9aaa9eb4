/*
 * Carries one impact to clients in a hand-written fixed-length frame. The frame holds one kind
 * byte, three doubles for the position and three floats for the normal, 37 bytes in all (1 + 24 +
 * 12).
 */
package com.ralvivio.v1.firearm.net;

import com.ralvivio.v1.OukaMod;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Where a shot struck: the kind of impact, its position and the surface normal.
 */
public record GunImpactPayload(byte kind, double x, double y, double z, float nx, float ny,
        float nz) implements CustomPacketPayload {

    /**
     * Kind values. The codec writes the kind byte as it is and never checks it against these
     * constants.
     */
    public static final byte SOFT = 0;
    public static final byte HARD = 1;
    public static final byte RICOCHET = 2;
    /** The shot struck a living target. */
    public static final byte LIVING = 3;

    public static final CustomPacketPayload.Type<GunImpactPayload> TYPE =
            new CustomPacketPayload.Type<>(OukaMod.id("gun_impact"));
    /**
     * Nothing in the frame marks where one field ends, so the reader below must consume fields in
     * exactly the order this writer emits them.
     */
    public static final StreamCodec<ByteBuf, GunImpactPayload> STREAM_CODEC = StreamCodec.of(
            (ByteBuf buf, GunImpactPayload payload) -> {
                buf.writeByte(payload.kind);
                buf.writeDouble(payload.x);
                buf.writeDouble(payload.y);
                buf.writeDouble(payload.z);
                // The normal travels as floats, so it keeps less precision than the double
                // position.
                buf.writeFloat(payload.nx);
                buf.writeFloat(payload.ny);
                buf.writeFloat(payload.nz);
            },
            buf -> new GunImpactPayload(buf.readByte(), buf.readDouble(), buf.readDouble(),
                    buf.readDouble(), buf.readFloat(), buf.readFloat(), buf.readFloat()));

    @Override
    public Type<GunImpactPayload> type() {
        return TYPE;
    }
}
