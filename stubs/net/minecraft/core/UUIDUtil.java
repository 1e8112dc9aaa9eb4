/** Stand-in for Minecraft's UUIDUtil (not the real class): codecs for UUIDs. */
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import io.netty.buffer.ByteBuf;
import java.util.UUID;
import java.util.stream.IntStream;
import net.minecraft.network.codec.StreamCodec;

/** UUID codecs: data as an int array of four, network as two longs. */
public final class UUIDUtil {
    /** Reads and writes a UUID as four ints (most significant first). */
    public static final Codec<UUID> CODEC = Codec.INT_STREAM.comapFlatMap(
            stream -> {
                int[] a = stream.toArray();
                return a.length == 4 ? DataResult.success(uuidFromIntArray(a))
                        : DataResult.error(() -> "Could not read UUID: expected 4 ints, got " + a.length);
            },
            id -> IntStream.of(uuidToIntArray(id)));
    /** Writes the two longs of a UUID. */
    public static final StreamCodec<ByteBuf, UUID> STREAM_CODEC = StreamCodec.of(
            (buf, id) -> {
                buf.writeLong(id.getMostSignificantBits());
                buf.writeLong(id.getLeastSignificantBits());
            },
            buf -> new UUID(buf.readLong(), buf.readLong()));

    private UUIDUtil() {
    }

    public static UUID uuidFromIntArray(int[] a) {
        return new UUID(((long) a[0] << 32) | (a[1] & 0xFFFFFFFFL), ((long) a[2] << 32) | (a[3] & 0xFFFFFFFFL));
    }

    public static int[] uuidToIntArray(UUID id) {
        long most = id.getMostSignificantBits();
        long least = id.getLeastSignificantBits();
        return new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least};
    }
}
