/*
 * Two signed bytes on the wire, the verdict and the socket it concerns. The verdict's values are
 * not defined in this type.
 */
package com.ralvivio.v1.firearm.net;

import com.ralvivio.v1.OukaMod;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Server-to-client verdict on a {@link GunMountPayload} for one socket.
 */
public record GunMountReplyPayload(byte verdict,
        byte socket) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<GunMountReplyPayload> TYPE =
            new CustomPacketPayload.Type<>(OukaMod.id("gun_mount_reply"));
    /**
     * Encodes the verdict first, then the socket, one byte each, so every reply is exactly two
     * bytes.
     */
    public static final StreamCodec<ByteBuf, GunMountReplyPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.BYTE, GunMountReplyPayload::verdict,
                    ByteBufCodecs.BYTE, GunMountReplyPayload::socket,
                    GunMountReplyPayload::new);

    @Override
    public Type<GunMountReplyPayload> type() {
        return TYPE;
    }
}
