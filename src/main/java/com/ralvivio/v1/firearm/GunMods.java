/*
 * Holds an immutable map from socket to part id and converts it for saved data and for the
 * network. Every path that builds one (the data codec, the stream reader, `with`) ends in the
 * compact constructor. That constructor copies into an `EnumMap`, drops null entries and wraps the
 * result unmodifiable. The data codec treats a missing or broken "mounted" field as empty. The
 * stream codec writes a count byte followed by ordinal and id pairs.
 */
package com.ralvivio.v1.firearm;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/**
 * The attachment loadout: which {@link Socket Socket} carries which part id.
 */
public record GunMods(Map<Socket, Identifier> mounted) {
    public static final GunMods NONE = new GunMods(Map.of());

    /** Longest part id accepted on the wire. */
    public static final int MAX_ID_LENGTH = 256;

    /** Decoding is lenient: entries with an unknown socket name or an unparsable id are
     * skipped rather than failing the whole map. Encoding is strict. */
    private static final Codec<Map<Socket, Identifier>> MOUNTED_CODEC = new Codec<>() {
        private final Codec<Map<Socket, Identifier>> strict =
                Codec.unboundedMap(Socket.CODEC, Identifier.CODEC);

        @Override
        public <T> DataResult<Pair<Map<Socket, Identifier>, T>> decode(DynamicOps<T> ops, T input) {
            // If the input is not a map, `getMap` yields an error result and decoding fails.
            // Otherwise the whole input is returned as the remainder.
            return ops.getMap(input).map(map -> {
                Map<Socket, Identifier> out = new EnumMap<>(Socket.class);
                // An entry is kept only if its key parses as a socket, its value parses as a
                // string and `tryParse` accepts that string. If two entries name the same socket,
                // the later one overwrites the earlier.
                map.entries().forEach(entry -> Socket.CODEC.parse(ops, entry.getFirst()).result()
                        .ifPresent(socket -> Codec.STRING.parse(ops, entry.getSecond()).result()
                                .map(Identifier::tryParse).ifPresent(id -> out.put(socket, id))));
                return Pair.of(out, input);
            });
        }

        @Override
        public <T> DataResult<T> encode(Map<Socket, Identifier> input, DynamicOps<T> ops, T prefix) {
            return strict.encode(input, ops, prefix);
        }
    };

    public static final Codec<GunMods> CODEC = RecordCodecBuilder.create(instance -> instance
            .group(MOUNTED_CODEC.lenientOptionalFieldOf("mounted", java.util.Map.of()).forGetter(GunMods::mounted))
            .apply(instance, GunMods::new));

    /** Part ids on the wire, capped at {@link #MAX_ID_LENGTH}. */
    private static final StreamCodec<ByteBuf, String> ID_TEXT = ByteBufCodecs.stringUtf8(MAX_ID_LENGTH);

    public static final StreamCodec<ByteBuf, GunMods> STREAM_CODEC = StreamCodec.of(GunMods::write, GunMods::read);

    /** Drops null keys and values; the stored map is unmodifiable. */
    public GunMods {
        // `EnumMap` iterates in socket ordinal order, so `write` emits entries in a fixed order.
        Map<Socket, Identifier> clean = new EnumMap<>(Socket.class);
        if (mounted != null) {
            for (Map.Entry<Socket, Identifier> entry : mounted.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    clean.put(entry.getKey(), entry.getValue());
                }
            }
        }
        mounted = Collections.unmodifiableMap(clean);
    }

    private static void write(ByteBuf buffer, GunMods mods) {
        // The size goes out as a single byte, and `read` reads it back unsigned.
        buffer.writeByte(mods.mounted.size());
        for (Map.Entry<Socket, Identifier> entry : mods.mounted.entrySet()) {
            // The socket travels as its ordinal; `read` maps it back through `byOrdinalOrNull`.
            buffer.writeByte(entry.getKey().ordinal());
            ID_TEXT.encode(buffer, entry.getValue().toString());
        }
    }

    private static GunMods read(ByteBuf buffer) {
        int count = buffer.readUnsignedByte();
        // The count is checked before any entry is read, so a count byte of 200 throws at once.
        if (count > Socket.COUNT) {
            throw new DecoderException("a gun has " + Socket.COUNT + " sockets, not " + count);
        }
        Map<Socket, Identifier> mounted = new EnumMap<>(Socket.class);
        for (int i = 0; i < count; i++) {
            // The socket byte and the id string are both consumed even if one is invalid. This
            // keeps the buffer aligned for the next entry; invalid pairs are simply dropped.
            Socket socket = Socket.byOrdinalOrNull(buffer.readUnsignedByte());
            Identifier id = Identifier.tryParse(ID_TEXT.decode(buffer));
            if (socket != null && id != null) {
                mounted.put(socket, id);
            }
        }
        return new GunMods(mounted);
    }

    public @Nullable Identifier at(Socket socket) {
        return mounted.get(socket);
    }

    /** Returns {@code this} when the socket already holds the part; a null part clears it. */
    public GunMods with(Socket socket, @Nullable Identifier part) {
        // `Objects.equals` also matches two nulls, so clearing an already empty socket returns
        // `this`.
        if (Objects.equals(mounted.get(socket), part)) {
            return this;
        }
        // Changes go into a copy, so this instance is never modified.
        Map<Socket, Identifier> next = new EnumMap<>(Socket.class);
        next.putAll(mounted);
        if (part == null) {
            next.remove(socket);
        } else {
            next.put(socket, part);
        }
        return new GunMods(next);
    }

    public boolean isEmpty() {
        return mounted.isEmpty();
    }
}
