/** Stand-in for Minecraft's ByteBufCodecs (not the real class): stream codecs for primitives, strings and collections. */
package net.minecraft.network.codec;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.IntFunction;
import java.util.function.ToIntFunction;
import net.minecraft.core.Registry;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceKey;

/** Codecs that really write to and read from a netty buffer. */
public final class ByteBufCodecs {
    public static final StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    public static final StreamCodec<ByteBuf, Byte> BYTE =
            StreamCodec.of((buf, v) -> buf.writeByte(v), ByteBuf::readByte);
    public static final StreamCodec<ByteBuf, Short> SHORT =
            StreamCodec.of((buf, v) -> buf.writeShort(v), ByteBuf::readShort);
    public static final StreamCodec<ByteBuf, Integer> INT = StreamCodec.of(ByteBuf::writeInt, ByteBuf::readInt);
    public static final StreamCodec<ByteBuf, Long> LONG = StreamCodec.of(ByteBuf::writeLong, ByteBuf::readLong);
    public static final StreamCodec<ByteBuf, Float> FLOAT = StreamCodec.of(ByteBuf::writeFloat, ByteBuf::readFloat);
    public static final StreamCodec<ByteBuf, Double> DOUBLE = StreamCodec.of(ByteBuf::writeDouble, ByteBuf::readDouble);
    public static final StreamCodec<ByteBuf, Integer> VAR_INT =
            StreamCodec.of(ByteBufCodecs::writeVarInt, ByteBufCodecs::readVarInt);
    public static final StreamCodec<ByteBuf, Long> VAR_LONG =
            StreamCodec.of(ByteBufCodecs::writeVarLong, ByteBufCodecs::readVarLong);
    public static final StreamCodec<ByteBuf, String> STRING_UTF8 = stringUtf8(32767);

    private ByteBufCodecs() {
    }

    /** Writes an int in 7-bit groups, low first, high bit meaning "more". */
    public static void writeVarInt(ByteBuf buf, int value) {
        while ((value & ~0x7F) != 0) {
            buf.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
    }

    /** Reads an int written by {@link #writeVarInt}. */
    public static int readVarInt(ByteBuf buf) {
        int value = 0;
        int shift = 0;
        byte b;
        do {
            b = buf.readByte();
            value |= (b & 0x7F) << shift;
            shift += 7;
            if (shift > 35) {
                throw new IllegalStateException("VarInt too big");
            }
        } while ((b & 0x80) != 0);
        return value;
    }

    /** Writes a long in 7-bit groups. */
    public static void writeVarLong(ByteBuf buf, long value) {
        while ((value & ~0x7FL) != 0) {
            buf.writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte((int) value);
    }

    /** Reads a long written by {@link #writeVarLong}. */
    public static long readVarLong(ByteBuf buf) {
        long value = 0;
        int shift = 0;
        byte b;
        do {
            b = buf.readByte();
            value |= (long) (b & 0x7F) << shift;
            shift += 7;
            if (shift > 70) {
                throw new IllegalStateException("VarLong too big");
            }
        } while ((b & 0x80) != 0);
        return value;
    }

    /** Writes a string as a var-int byte length and its UTF-8 bytes. */
    public static void writeUtf(ByteBuf buf, String text, int maxLength) {
        if (text.length() > maxLength) {
            throw new IllegalStateException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        writeVarInt(buf, bytes.length);
        buf.writeBytes(bytes);
    }

    /** Reads a string written by {@link #writeUtf}. */
    public static String readUtf(ByteBuf buf, int maxLength) {
        int length = readVarInt(buf);
        // Minecraft throws netty's DecoderException here, and also for a length beyond the
        // readable bytes; this stub throws IllegalStateException or fails inside readBytes.
        if (length < 0 || length > maxLength * 3) {
            throw new IllegalStateException("String length " + length + " out of bounds (max " + maxLength + ")");
        }
        byte[] bytes = new byte[length];
        buf.readBytes(bytes);
        String text = new String(bytes, StandardCharsets.UTF_8);
        if (text.length() > maxLength) {
            throw new IllegalStateException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
        }
        return text;
    }

    /** A UTF-8 string codec with a length limit in characters. */
    public static StreamCodec<ByteBuf, String> stringUtf8(int maxLength) {
        return StreamCodec.of((buf, s) -> writeUtf(buf, s, maxLength), buf -> readUtf(buf, maxLength));
    }

    /** A value written as the int the mapper gives it and read back through the lookup. */
    public static <T> StreamCodec<ByteBuf, T> idMapper(IntFunction<T> byId, ToIntFunction<T> toId) {
        return StreamCodec.of((buf, v) -> writeVarInt(buf, toId.applyAsInt(v)), buf -> byId.apply(readVarInt(buf)));
    }

    /** A presence flag followed by the value when present. */
    public static <B extends ByteBuf, V> StreamCodec<B, Optional<V>> optional(StreamCodec<? super B, V> codec) {
        return StreamCodec.of((buf, opt) -> {
            buf.writeBoolean(opt.isPresent());
            opt.ifPresent(v -> codec.encode(buf, v));
        }, buf -> buf.readBoolean() ? Optional.of(codec.decode(buf)) : Optional.empty());
    }

    /** Turns a codec into a codec of lists (var-int size then each element). */
    public static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() {
        return list(Integer.MAX_VALUE);
    }

    /** Turns a codec into a codec of lists of at most {@code maxSize} elements. */
    public static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list(int maxSize) {
        return codec -> StreamCodec.of((buf, list) -> {
            if (list.size() > maxSize) {
                throw new IllegalStateException("List too big (" + list.size() + " > " + maxSize + ")");
            }
            writeVarInt(buf, list.size());
            for (V v : list) {
                codec.encode(buf, v);
            }
        }, buf -> {
            int size = readVarInt(buf);
            // Minecraft throws netty's DecoderException here, not IllegalStateException.
            if (size < 0 || size > maxSize) {
                throw new IllegalStateException("List too big (" + size + " > " + maxSize + ")");
            }
            List<V> out = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                out.add(codec.decode(buf));
            }
            return out;
        });
    }

    /** A value written through its data codec, as JSON text. */
    public static <T> StreamCodec<ByteBuf, T> fromCodec(Codec<T> codec) {
        // Sends JSON text; Minecraft's fromCodec sends the value as an NBT tag, so the bytes
        // differ.
        return StreamCodec.of(
                (buf, v) -> writeUtf(buf, codec.encodeStart(JsonOps.INSTANCE, v).getOrThrow().toString(), Integer.MAX_VALUE / 4),
                buf -> {
                    JsonElement json = JsonParser.parseString(readUtf(buf, Integer.MAX_VALUE / 4));
                    return codec.parse(JsonOps.INSTANCE, json).getOrThrow();
                });
    }

    /** A registry element written as its numeric id in the buffer's registry. */
    public static <T> StreamCodec<RegistryFriendlyByteBuf, T> registry(ResourceKey<? extends Registry<T>> key) {
        return StreamCodec.of(
                (buf, v) -> writeVarInt(buf, buf.registryAccess().<T>lookupOrThrow(key).getId(v)),
                buf -> buf.registryAccess().<T>lookupOrThrow(key).byId(readVarInt(buf)));
    }
}
