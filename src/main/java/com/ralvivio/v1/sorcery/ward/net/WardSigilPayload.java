/*
 * Carries the state of one ward sigil as a custom network payload: a packed block position, a
 * kind, a radius, a state code from the six constants, and a fill level in thousandths.
 * STREAM_CODEC reads and writes the five fields as variable-length numbers, and wellFormed lets
 * the receiving side reject decoded values outside their ranges before using them.
 */
package com.ralvivio.v1.sorcery.ward.net;

import com.ralvivio.v1.OukaMod;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Состояние знака оберега в позиции {@code pos}: вид, радиус, состояние и заполненность в промилле.
 */
public record WardSigilPayload(long pos, int kind, int radius, int state, int tankPermille) implements CustomPacketPayload {

    /**
     * State codes are contiguous from 0 to 5, which is what lets wellFormed accept the whole set
     * with one COLLAPSED..REMOVED range check; a code above REMOVED would be rejected.
     */
    public static final int COLLAPSED = 0;
    public static final int ACTIVE    = 1;
    public static final int FLARE     = 2;
    public static final int REPEL     = 3;
    public static final int DORMANT   = 4;
    public static final int REMOVED   = 5;

    public static final Type<WardSigilPayload> TYPE = new Type<>(OukaMod.id("ward_sigil"));

    /**
     * The order of the pairs is the wire order, so both sides must use this same codec; moving a
     * field shifts every later value.
     */
    public static final StreamCodec<ByteBuf, WardSigilPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_LONG, WardSigilPayload::pos,
            ByteBufCodecs.VAR_INT,  WardSigilPayload::kind,
            ByteBufCodecs.VAR_INT,  WardSigilPayload::radius,
            ByteBufCodecs.VAR_INT,  WardSigilPayload::state,
            ByteBufCodecs.VAR_INT,  WardSigilPayload::tankPermille,
            WardSigilPayload::new
    );

    /** Все поля в допустимых диапазонах. */
    public boolean wellFormed() {
        // Bounds are inclusive, e.g. radius 32 and tankPermille 1000 pass, while kind 3 or
        // tankPermille 1001 fail.
        return kind >= 0 && kind <= 2
                && radius >= 0 && radius <= 32
                && state >= COLLAPSED && state <= REMOVED
                && tankPermille >= 0 && tankPermille <= 1000;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
