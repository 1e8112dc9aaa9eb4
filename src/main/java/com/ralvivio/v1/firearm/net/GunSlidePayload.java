package com.ralvivio.v1.firearm.net;

import com.ralvivio.v1.OukaMod;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Server-to-client slide animation event for an entity.
 *
 * @param kind  {@link #START} or {@link #END}
 * @param ticks length of the animation in game ticks
 */
public record GunSlidePayload(int entityId, byte kind,
        byte ticks) implements CustomPacketPayload {

    /**
     * Kind values are wire constants shared with the client animation code.
     */
    public static final byte END = 0;
    public static final byte START = 1;

    public static final CustomPacketPayload.Type<GunSlidePayload> TYPE =
            new CustomPacketPayload.Type<>(OukaMod.id("gun_slide"));
    /**
     * The entity id is a fixed four-byte int; ticks is a signed byte, so lengths above 127 read
     * back negative.
     */
    public static final StreamCodec<ByteBuf, GunSlidePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.INT, GunSlidePayload::entityId,
            ByteBufCodecs.BYTE, GunSlidePayload::kind,
            ByteBufCodecs.BYTE, GunSlidePayload::ticks,
            GunSlidePayload::new);

    @Override
    public Type<GunSlidePayload> type() {
        return TYPE;
    }
}
