package com.ralvivio.v1.sovereign.net;

import com.ralvivio.v1.OukaMod;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * A Sovereign visual effect sent to clients: which effect ({@link #kind}), the entity it belongs to, a position, a
 * direction and a strength. One payload covers every effect, and {@link #known()} lets an unknown kind be discarded.
 */
public record SovereignFxPayload(byte kind, int entityId, double x, double y, double z, float nx, float ny, float nz,
        float strength) implements CustomPacketPayload {

    public static final byte DEFLECT = 0;
    public static final byte CORE_HIT = 1;
    public static final byte SLAM = 2;
    public static final byte STEP = 3;
    public static final byte SHATTER = 4;
    public static final byte AWAKEN = 5;
    public static final byte PULL_OUT = 6;

    /**
     * Must equal one more than the highest kind constant; known() accepts exactly 0 to KINDS - 1,
     * so a new kind needs this raised with it.
     */
    public static final int KINDS = 7;

    public static final CustomPacketPayload.Type<SovereignFxPayload> TYPE =
            new CustomPacketPayload.Type<>(OukaMod.id("sovereign_fx"));

    public static final StreamCodec<ByteBuf, SovereignFxPayload> STREAM_CODEC = StreamCodec.of(
            (buffer, payload) -> write(buffer, payload),
            buffer -> read(buffer));

    /** Whether {@link #kind} is one of the defined effect kinds. */
    public boolean known() {
        return kind >= 0 && kind < KINDS;
    }

    /**
     * The field order here is the wire format and must match read() exactly: 1 + 4 + 3*8 + 4*4 =
     * 45 bytes per payload.
     */
    private static void write(ByteBuf buffer, SovereignFxPayload payload) {
        buffer.writeByte(payload.kind);
        buffer.writeInt(payload.entityId);
        buffer.writeDouble(payload.x);
        buffer.writeDouble(payload.y);
        buffer.writeDouble(payload.z);
        buffer.writeFloat(payload.nx);
        buffer.writeFloat(payload.ny);
        buffer.writeFloat(payload.nz);
        buffer.writeFloat(payload.strength);
    }

    /**
     * Reads in the same order write() wrote. The kind is not checked here, so callers use known()
     * before acting on it.
     */
    private static SovereignFxPayload read(ByteBuf buffer) {
        byte kind = buffer.readByte();
        int entityId = buffer.readInt();
        double x = buffer.readDouble();
        double y = buffer.readDouble();
        double z = buffer.readDouble();
        float nx = buffer.readFloat();
        float ny = buffer.readFloat();
        float nz = buffer.readFloat();
        float strength = buffer.readFloat();
        return new SovereignFxPayload(kind, entityId, x, y, z, nx, ny, nz, strength);
    }

    @Override
    public CustomPacketPayload.Type<SovereignFxPayload> type() {
        return TYPE;
    }
}
