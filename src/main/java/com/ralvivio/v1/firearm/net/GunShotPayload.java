package com.ralvivio.v1.firearm.net;

import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.firearm.AmmoType;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Server-to-client broadcast of one fired shot: shooter, gun, ammo flags,
 * origin and at most {@link #MAX_RAYS} rays.
 */
public record GunShotPayload(int shooterId, int shot, byte gun, byte ammo, double x, double y,
        double z, List<GunShotPayload.Ray> rays) implements CustomPacketPayload {

    /** Per-shot ray cap. */
    public static final int MAX_RAYS = 32;

    /** {@link #ammo} flag: the shot left as an amped round. */
    public static final int AMPED = 0x40;
    /** {@link #ammo} flag: the shot was aimed. */
    public static final int AIMED = 0x80;
    /** {@link #ammo} mask for the {@link AmmoType} ordinal. */
    public static final int AMMO_MASK = 0x3F;

    /**
     * One impact ray.
     *
     * @param dx     direction x
     * @param dy     direction y
     * @param dz     direction z
     * @param length length of the ray
     * @param end    how the ray terminated
     */
    public record Ray(float dx, float dy, float dz, float length, byte end) {
    }

    public static final CustomPacketPayload.Type<GunShotPayload> TYPE =
            new CustomPacketPayload.Type<>(OukaMod.id("gun_shot"));
    public static final StreamCodec<ByteBuf, GunShotPayload> STREAM_CODEC = StreamCodec.of(
            (ByteBuf buf, GunShotPayload payload) -> {
                // Fails on the sender side, before any bytes are written, rather than emitting a
                // count the reader will reject.
                if (payload.rays.size() > MAX_RAYS) {
                    throw new IllegalArgumentException(
                            "a shot carries at most " + MAX_RAYS + " rays, not "
                                    + payload.rays.size());
                }
                buf.writeInt(payload.shooterId);
                buf.writeInt(payload.shot);
                buf.writeByte(payload.gun);
                buf.writeByte(payload.ammo);
                buf.writeDouble(payload.x);
                buf.writeDouble(payload.y);
                buf.writeDouble(payload.z);
                // The count is written as one byte and read unsigned, so it fits because MAX_RAYS
                // is 32, well under 255.
                buf.writeByte(payload.rays.size());
                for (Ray ray : payload.rays) {
                    buf.writeFloat(ray.dx);
                    buf.writeFloat(ray.dy);
                    buf.writeFloat(ray.dz);
                    buf.writeFloat(ray.length);
                    buf.writeByte(ray.end);
                }
            },
            buf -> {
                int shooterId = buf.readInt();
                int shot = buf.readInt();
                byte gun = buf.readByte();
                byte ammo = buf.readByte();
                double x = buf.readDouble();
                double y = buf.readDouble();
                double z = buf.readDouble();
                int count = buf.readUnsignedByte();
                // Rejects an oversize count before allocating, so a bad byte cannot make the list
                // grow past the cap.
                if (count > MAX_RAYS) {
                    throw new DecoderException(
                            "a shot carries at most " + MAX_RAYS + " rays, not " + count);
                }
                List<Ray> rays = new ArrayList<>(count);
                for (int i = 0; i < count; i++) {
                    rays.add(new Ray(buf.readFloat(), buf.readFloat(), buf.readFloat(),
                            buf.readFloat(), buf.readByte()));
                }
                return new GunShotPayload(shooterId, shot, gun, ammo, x, y, z, rays);
            });

    public GunShotPayload {
        // The list is copied and made immutable, so later changes by the caller do not reach the
        // payload; a null element throws here.
        rays = List.copyOf(rays);
    }

    /** The {@link AmmoType} ordinal, independent of {@link #amped}. */
    public int ammoIndex() {
        return ammo & AMMO_MASK;
    }

    /** Whether the shot left as an amped round. */
    public boolean amped() {
        return (ammo & AMPED) != 0;
    }

    /** Whether the shot was aimed. */
    public boolean aimed() {
        return (ammo & AIMED) != 0;
    }

    /** The {@link #ammo} byte for {@code type}, carrying {@code amped} in bit 6. */
    public static byte ammoByte(AmmoType type, boolean amped) {
        return (byte) (type.ordinal() | (amped ? AMPED : 0));
    }

    /** {@link #ammoByte(AmmoType, boolean)} with the {@link #aimed()} flag too. */
    public static byte ammoByte(AmmoType type, boolean amped, boolean aimed) {
        // For ordinal 2, amped and aimed, this gives 0x02 | 0x40 | 0x80 = 0xC2, which as a signed
        // byte is negative.
        return (byte) (ammoByte(type, amped) | (aimed ? AIMED : 0));
    }

    @Override
    public Type<GunShotPayload> type() {
        return TYPE;
    }
}
