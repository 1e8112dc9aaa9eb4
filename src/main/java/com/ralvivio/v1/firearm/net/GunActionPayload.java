package com.ralvivio.v1.firearm.net;

import com.ralvivio.v1.OukaMod;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Client-to-server request to perform an action with the gun in a hotbar slot.
 */
public record GunActionPayload(byte action, byte slot) implements CustomPacketPayload {

    /** Reload the gun in the named hotbar slot. */
    public static final byte RELOAD = 1;
    /** Inspect the gun in the named hotbar slot. */
    public static final byte INSPECT = 2;
    /** Switch the fire mode of the gun in the named hotbar slot. */
    public static final byte MODE = 3;
    /** Switch the ammunition of the gun in the named hotbar slot. */
    public static final byte AMMO_SWITCH = 4;
    /** Toggle the amplification of the gun in the named hotbar slot. */
    public static final byte AMP = 6;
    /** Work the slide of the gun in the named hotbar slot. */
    public static final byte SLIDE = 7;
    /** Swing the gun in the named hotbar slot as a melee attack. */
    public static final byte MELEE = 8;
    /**
     * The channel id is shared by client and server; changing it splits them apart.
     */
    public static final Type<GunActionPayload> TYPE = new Type<>(OukaMod.id("gun_action"));
    /**
     * Field order here is the wire order: action byte, then slot byte, two bytes in all.
     */
    public static final StreamCodec<ByteBuf, GunActionPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BYTE, GunActionPayload::action,
            ByteBufCodecs.BYTE, GunActionPayload::slot,
            GunActionPayload::new);

    @Override
    public Type<GunActionPayload> type() {
        return TYPE;
    }
}
