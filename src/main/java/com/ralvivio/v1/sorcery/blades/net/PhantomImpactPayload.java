/*
 * Carries a batch of up to 32 phantom blade impact events as a custom packet payload. The batch
 * codec writes a VarInt count and then each Impact through Impact.STREAM_CODEC. That codec packs
 * the kind, the blade class and the normal as single bytes, the position as doubles, and the id
 * and fuse as VarInts. read mirrors write field by field. The constructor enforces the 32 limit
 * when a batch is built, and read enforces it again when a batch is decoded.
 */
package com.ralvivio.v1.sorcery.blades.net;

import com.ralvivio.v1.OukaMod;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;

import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** A batch of up to {@link #MAX_IMPACTS} phantom blade impact events. */
public record PhantomImpactPayload(List<Impact> impacts) implements CustomPacketPayload {
    public static final int MAX_IMPACTS = 32;

    /** Values of {@link Impact#kind()}. */
    public static final byte HIT = 0;
    /**
     * kind takes one of these five byte values, 0 through 4.
     */
    public static final byte PLANT = 1;
    public static final byte VANISH = 2;
    public static final byte FIELD = 3;
    public static final byte BLAST = 4;

    /** One impact: its kind, blade class, position, packed normal and fuse. */
    public record Impact(int id, byte kind, byte bladeClass, double x, double y, double z,
                         byte nx, byte ny, byte nz, int fuseTicks) {
        public static final StreamCodec<ByteBuf, Impact> STREAM_CODEC = StreamCodec.of(Impact::write, Impact::read);

        private static void write(ByteBuf buffer, Impact impact) {
            ByteBufCodecs.VAR_INT.encode(buffer, impact.id);
            buffer.writeByte(impact.kind);
            buffer.writeByte(impact.bladeClass);
            buffer.writeDouble(impact.x);
            buffer.writeDouble(impact.y);
            buffer.writeDouble(impact.z);
            // The normal is sent as three signed bytes, each in -128..127.
            buffer.writeByte(impact.nx);
            buffer.writeByte(impact.ny);
            buffer.writeByte(impact.nz);
            // fuseTicks is a VarInt: values from 0 to 127 cost one byte, and 200 costs two.
            ByteBufCodecs.VAR_INT.encode(buffer, impact.fuseTicks);
        }

        private static Impact read(ByteBuf buffer) {
            // Arguments evaluate left to right, so the reads keep write's order. After the id come
            // 29 fixed bytes (two bytes, 24 for the doubles, three bytes), then the fuse VarInt.
            return new Impact(ByteBufCodecs.VAR_INT.decode(buffer), buffer.readByte(), buffer.readByte(),
                    buffer.readDouble(), buffer.readDouble(), buffer.readDouble(),
                    buffer.readByte(), buffer.readByte(), buffer.readByte(),
                    ByteBufCodecs.VAR_INT.decode(buffer));
        }
    }

    public static final Type<PhantomImpactPayload> TYPE = new Type<>(OukaMod.id("phantom_impacts"));
    public static final StreamCodec<ByteBuf, PhantomImpactPayload> STREAM_CODEC = StreamCodec.of(
            PhantomImpactPayload::write, PhantomImpactPayload::read);

    public PhantomImpactPayload {
        // Copying first means the size check and every later read see the same unmodifiable list;
        // a null element throws here.
        impacts = List.copyOf(impacts);
        if (impacts.size() > MAX_IMPACTS) throw new IllegalArgumentException("impacts over " + MAX_IMPACTS);
    }

    private static void write(ByteBuf buffer, PhantomImpactPayload payload) {
        ByteBufCodecs.VAR_INT.encode(buffer, payload.impacts.size());
        for (Impact impact : payload.impacts) Impact.STREAM_CODEC.encode(buffer, impact);
    }

    private static PhantomImpactPayload read(ByteBuf buffer) {
        int count = ByteBufCodecs.VAR_INT.decode(buffer);
        // count is checked before the array is made, so a corrupt count such as 1000 fails with a
        // DecoderException instead of a large allocation.
        if (count < 0 || count > MAX_IMPACTS) {
            throw new DecoderException("phantom impacts " + count + " is outside 0.." + MAX_IMPACTS);
        }
        Impact[] impacts = new Impact[count];
        for (int i = 0; i < count; i++) impacts[i] = Impact.STREAM_CODEC.decode(buffer);
        // The constructor copies the list again and rechecks the size, and that check always
        // passes here because count is at most 32.
        return new PhantomImpactPayload(List.of(impacts));
    }

    @Override
    public Type<PhantomImpactPayload> type() {
        return TYPE;
    }
}
