package com.ralvivio.v1.maglev.net;

import com.ralvivio.v1.OukaMod;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Who rides one frame: the entity ids, with three flat doubles per entity in {@code locals} for its carriage-local position. Capped at {@link #MAX_OCCUPANTS}. */
public record OccupantsPayload(int frameId, int[] entityIds, double[] locals) implements CustomPacketPayload {
    public static final int MAX_OCCUPANTS = 64;
    public static final Type<OccupantsPayload> TYPE = new Type<>(OukaMod.id("ryusei_occupants"));

    public static final StreamCodec<ByteBuf, OccupantsPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> write(buf, p), buf -> read(buf));

    public OccupantsPayload {
        // Both checks run for decoded payloads too, so a payload that passes construction always
        // writes a count that read accepts.
        if (entityIds.length > MAX_OCCUPANTS) {
            throw new IllegalArgumentException(
                    "an occupants payload carries at most " + MAX_OCCUPANTS + " entities, got " + entityIds.length);
        }
        // Example: two entities need six doubles, x y z for each, in entity order.
        if (locals.length != 3 * entityIds.length) {
            throw new IllegalArgumentException("an occupants payload needs three numbers for each entity: "
                    + entityIds.length + " entities, " + locals.length + " numbers");
        }
    }

    private static void write(ByteBuf buf, OccupantsPayload p) {
        buf.writeInt(p.frameId);
        // The count goes first so read can bound it before allocating.
        buf.writeInt(p.entityIds.length);
        for (int i = 0; i < p.entityIds.length; i++) {
            buf.writeInt(p.entityIds[i]);
            buf.writeDouble(p.locals[3 * i]);
            buf.writeDouble(p.locals[3 * i + 1]);
            buf.writeDouble(p.locals[3 * i + 2]);
        }
    }

    // Arrays allocate only after the bound check, so a corrupted count cannot allocate unbounded memory.
    private static OccupantsPayload read(ByteBuf buf) {
        int frameId = buf.readInt();
        int count = buf.readInt();
        // A negative count would also fail array creation; rejecting it here gives one consistent
        // error.
        if (count < 0 || count > MAX_OCCUPANTS) {
            throw new IllegalArgumentException(
                    "an occupants payload carries at most " + MAX_OCCUPANTS + " entities, got " + count);
        }
        int[] entityIds = new int[count];
        // With the count capped at 64 this is at most 192 doubles.
        double[] locals = new double[3 * count];
        for (int i = 0; i < count; i++) {
            entityIds[i] = buf.readInt();
            locals[3 * i] = buf.readDouble();
            locals[3 * i + 1] = buf.readDouble();
            locals[3 * i + 2] = buf.readDouble();
        }
        // Construction re-checks the bounds; they hold by construction here.
        return new OccupantsPayload(frameId, entityIds, locals);
    }

    /** True when the given entity is listed. Lists hold at most 64 entries, so a linear scan is enough. */
    public boolean lists(int entityId) {
        for (int id : entityIds) {
            if (id == entityId) return true;
        }
        return false;
    }

    @Override public Type<OccupantsPayload> type() { return TYPE; }
}
