/*
 * Server-to-client sight state, encoded as a mode byte, an active byte, the strike count as a
 * VarInt and a bounded list of VarInt entity ids. read must consume the fields in exactly the
 * order write emits them. The compact constructor caps the id list on both the sending and the
 * receiving side, since read builds through it.
 */
package com.ralvivio.v1.sorcery.sight.net;

import com.ralvivio.v1.OukaMod;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Server → client: the sight state — mode, active flag, strike count and the ids of the bound entities.
 */
public record SightStatePayload(
        byte mode,
        byte active,
        int strikes,
        List<Integer> boundIds) implements CustomPacketPayload {

    /**
     * Equals the scanner's cap of eight held bodies.
     */
    public static final int MAX_BOUND = 8;

    public static final Type<SightStatePayload> TYPE = new Type<>(OukaMod.id("sight_state"));

    public static final StreamCodec<ByteBuf, SightStatePayload> STREAM_CODEC = StreamCodec.of(
            SightStatePayload::write, SightStatePayload::read);

    /**
     * The list codec refuses lists longer than MAX_BOUND, so an oversized id list fails to decode.
     */
    private static final StreamCodec<ByteBuf, List<Integer>> IDS =
            ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list(MAX_BOUND));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void write(ByteBuf buf, SightStatePayload p) {
        buf.writeByte(p.mode());
        buf.writeByte(p.active());
        ByteBufCodecs.VAR_INT.encode(buf, p.strikes());
        IDS.encode(buf, p.boundIds());
    }

    private static SightStatePayload read(ByteBuf buf) {
        byte mode = buf.readByte();
        byte active = buf.readByte();
        int strikes = ByteBufCodecs.VAR_INT.decode(buf);
        List<Integer> bound = IDS.decode(buf);
        return new SightStatePayload(mode, active, strikes, bound);
    }

    /** Clamping constructor — keep the list bounded however it was built. */
    public SightStatePayload {
        // copyOf gives an unmodifiable copy and rejects a null list or null ids; ten ids, say, are
        // then cut to the first eight.
        boundIds = List.copyOf(boundIds);
        if (boundIds.size() > MAX_BOUND) {
            boundIds = boundIds.subList(0, MAX_BOUND);
        }
    }
}
