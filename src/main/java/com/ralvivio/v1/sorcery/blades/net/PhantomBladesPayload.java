/*
 * Carries a snapshot of up to four phantom blades for one owner id, with a gate count, as a custom
 * packet payload. STREAM_CODEC writes three VarInts (owner id, gates, blade count) and then each
 * Blade through Blade.STREAM_CODEC. read takes the same fields back in the same order. The
 * four-blade cap holds on both sides: the constructor throws for a longer list, and read rejects a
 * larger count before it allocates anything.
 */
package com.ralvivio.v1.sorcery.blades.net;

import com.ralvivio.v1.OukaMod;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;

import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Snapshot of one owner's phantom blades, at most {@link #MAX_BLADES} of them.
 */
public record PhantomBladesPayload(
        int ownerId,
        int gates,
        List<Blade> blades
) implements CustomPacketPayload {
    public static final int MAX_BLADES = 4;

    public static final Type<PhantomBladesPayload> TYPE = new Type<>(OukaMod.id("phantom_blades"));
    public static final StreamCodec<ByteBuf, PhantomBladesPayload> STREAM_CODEC = StreamCodec.of(
            PhantomBladesPayload::write, PhantomBladesPayload::read);

    public PhantomBladesPayload {
        // List.copyOf freezes the list, so later changes to the caller's list do not reach the
        // payload; it also throws for a null list or a null element.
        blades = List.copyOf(blades);
        // The check runs on the frozen copy, so with five blades this throws before any packet can
        // be built.
        if (blades.size() > MAX_BLADES) throw new IllegalArgumentException("blades over " + MAX_BLADES);
    }

    private static void write(ByteBuf buffer, PhantomBladesPayload payload) {
        ByteBufCodecs.VAR_INT.encode(buffer, payload.ownerId);
        ByteBufCodecs.VAR_INT.encode(buffer, payload.gates);
        // The count goes before the blades so that read knows how many Blade entries to decode.
        ByteBufCodecs.VAR_INT.encode(buffer, payload.blades.size());
        for (Blade blade : payload.blades) Blade.STREAM_CODEC.encode(buffer, blade);
    }

    private static PhantomBladesPayload read(ByteBuf buffer) {
        int ownerId = ByteBufCodecs.VAR_INT.decode(buffer);
        int gates = ByteBufCodecs.VAR_INT.decode(buffer);
        int count = ByteBufCodecs.VAR_INT.decode(buffer);
        // A negative or oversized count, such as 9 from a malformed buffer, stops decoding here,
        // so the array below never has more than four slots.
        if (count < 0 || count > MAX_BLADES) {
            throw new DecoderException("phantom blades " + count + " is outside 0.." + MAX_BLADES);
        }
        Blade[] blades = new Blade[count];
        for (int i = 0; i < count; i++) blades[i] = Blade.STREAM_CODEC.decode(buffer);
        return new PhantomBladesPayload(ownerId, gates, List.of(blades));
    }

    @Override
    public Type<PhantomBladesPayload> type() {
        return TYPE;
    }

    /**
     * One blade: its gate and class, position, direction and speed.
     */
    public record Blade(int id, byte gate, byte bladeClass, double x, double y, double z,
                        float dx, float dy, float dz, float speed) {
        public static final StreamCodec<ByteBuf, Blade> STREAM_CODEC = StreamCodec.of(Blade::write, Blade::read);

        private static void write(ByteBuf buffer, Blade blade) {
            ByteBufCodecs.VAR_INT.encode(buffer, blade.id);
            buffer.writeByte(blade.gate);
            buffer.writeByte(blade.bladeClass);
            buffer.writeDouble(blade.x);
            buffer.writeDouble(blade.y);
            buffer.writeDouble(blade.z);
            buffer.writeFloat(blade.dx);
            buffer.writeFloat(blade.dy);
            buffer.writeFloat(blade.dz);
            buffer.writeFloat(blade.speed);
        }

        private static Blade read(ByteBuf buffer) {
            // Java evaluates arguments left to right, so the reads follow write's order: VarInt
            // id, two bytes, three doubles and four floats, which is 42 fixed bytes after the id.
            return new Blade(ByteBufCodecs.VAR_INT.decode(buffer), buffer.readByte(), buffer.readByte(),
                    buffer.readDouble(), buffer.readDouble(), buffer.readDouble(),
                    buffer.readFloat(), buffer.readFloat(), buffer.readFloat(), buffer.readFloat());
        }
    }
}
