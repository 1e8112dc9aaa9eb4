/** Stand-in for Minecraft's StringRepresentable (not the real class): values with a serialized name, and enum codecs. */
package net.minecraft.util;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

/** A value named by a string, e.g. in JSON and block state properties. */
public interface StringRepresentable {
    String getSerializedName();

    /** A codec reading and writing enum constants by serialized name. */
    static <E extends Enum<E> & StringRepresentable> EnumCodec<E> fromEnum(Supplier<E[]> values) {
        return new EnumCodec<>(values.get());
    }

    /** Reads and writes enum constants by serialized name. */
    class EnumCodec<E extends Enum<E> & StringRepresentable> implements Codec<E> {
        private final Map<String, E> byName = new LinkedHashMap<>();

        public EnumCodec(E[] values) {
            for (E e : values) {
                byName.put(e.getSerializedName(), e);
            }
        }

        /** The constant with a name, or null. */
        public E byName(String name) {
            return name == null ? null : byName.get(name);
        }

        /** The constant with a name, or the fallback. */
        public E byName(String name, E fallback) {
            E e = byName(name);
            return e != null ? e : fallback;
        }

        /**
         * Names only, both ways, in this stub; Minecraft's enum codec also reads and writes
         * ordinals under compressed ops.
         */
        @Override
        public <T> DataResult<Pair<E, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getStringValue(input).flatMap(name -> {
                E e = byName.get(name);
                return e != null ? DataResult.success(Pair.of(e, ops.empty()))
                        : DataResult.error(() -> "Unknown element name: " + name);
            });
        }

        @Override
        public <T> DataResult<T> encode(E input, DynamicOps<T> ops, T prefix) {
            return ops.mergeToPrimitive(prefix, ops.createString(input.getSerializedName()));
        }
    }
}
