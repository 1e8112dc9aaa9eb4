package com.ralvivio.v1.maglev.net;

import com.ralvivio.v1.OukaMod;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** A line's shape: revision, anchor, nodes, speed cap and coils. An empty node list marks the line as gone. All reads are bounded before allocating. */
public record RyuseiLinePayload(int lineId, int revision, long anchor, long[] nodes,
        double speedCapBpt, long[] coils) implements CustomPacketPayload {
    public static final int MAX_NODES = 256;
    public static final int MAX_COILS = 64;

    /** One empty array, shared by every gone payload. */
    private static final long[] NONE = new long[0];

    /** The payload that retires a line: no nodes and no coils. */
    public static RyuseiLinePayload gone(int lineId) {
        // Zero revision, anchor and cap are placeholders; isGone looks only at the empty node
        // list.
        return new RyuseiLinePayload(lineId, 0, 0, NONE, 0D, NONE);
    }

    /** A payload with no nodes means "this line is gone". */
    public boolean isGone() {
        // A line with nodes but no coils is still present.
        return nodes.length == 0;
    }

    public static final Type<RyuseiLinePayload> TYPE = new Type<>(OukaMod.id("ryusei_line"));

    public static final StreamCodec<ByteBuf, RyuseiLinePayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> write(buf, p), buf -> read(buf));

    private static void write(ByteBuf buf, RyuseiLinePayload p) {
        buf.writeInt(p.lineId);
        buf.writeInt(p.revision);
        buf.writeLong(p.anchor);
        // Each array is prefixed by its length so readLongs can bound it before allocating.
        buf.writeInt(p.nodes.length);
        for (long n : p.nodes) buf.writeLong(n);
        buf.writeDouble(p.speedCapBpt);
        buf.writeInt(p.coils.length);
        for (long c : p.coils) buf.writeLong(c);
    }

    private static RyuseiLinePayload read(ByteBuf buf) {
        int lineId = buf.readInt();
        int revision = buf.readInt();
        long anchor = buf.readLong();
        long[] nodes = readLongs(buf, MAX_NODES, "nodes");
        // The speed cap sits between the two arrays, so it must be read after the nodes and before
        // the coils.
        double speedCapBpt = buf.readDouble();
        long[] coils = readLongs(buf, MAX_COILS, "coils");
        return new RyuseiLinePayload(lineId, revision, anchor, nodes, speedCapBpt, coils);
    }

    private static long[] readLongs(ByteBuf buf, int limit, String what) {
        int length = buf.readInt();
        // A negative or oversized length is rejected before new long[length], so a corrupt prefix
        // cannot force a large allocation.
        if (length < 0 || length > limit) {
            throw new IllegalArgumentException("ryusei line payload: " + length + " " + what + " (limit " + limit + ")");
        }
        long[] out = new long[length];
        for (int i = 0; i < length; i++) out[i] = buf.readLong();
        return out;
    }

    @Override public Type<RyuseiLinePayload> type() { return TYPE; }
}
