package com.ralvivio.v1.firearm.net;

import com.ralvivio.v1.OukaMod;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Client-to-server request to mount a part into a socket of the gun in a
 * hotbar slot. An empty {@link #part} unmounts.
 */
public record GunMountPayload(byte slot, byte socket,
        String part) implements CustomPacketPayload {

    /**
     * Caps the part string on both encode and decode, so a longer id fails to encode and fails to
     * decode.
     */
    public static final int MAX_PART_LENGTH = 64;

    public static final CustomPacketPayload.Type<GunMountPayload> TYPE =
            new CustomPacketPayload.Type<>(OukaMod.id("gun_mount"));
    /**
     * Slot, socket, then a UTF-8 string of at most MAX_PART_LENGTH characters.
     */
    public static final StreamCodec<ByteBuf, GunMountPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BYTE, GunMountPayload::slot,
            ByteBufCodecs.BYTE, GunMountPayload::socket,
            ByteBufCodecs.stringUtf8(MAX_PART_LENGTH), GunMountPayload::part,
            GunMountPayload::new);

    /** True when the request clears the socket instead of filling it. */
    public boolean unmount() {
        // Only the empty string means unmount; any other value names a part to mount.
        return part.isEmpty();
    }

    @Override
    public Type<GunMountPayload> type() {
        return TYPE;
    }
}
