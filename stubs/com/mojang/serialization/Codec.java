/** Stand-in for DataFixerUpper's Codec (not the real class): encodes and decodes a type through any DynamicOps, with the stock primitive codecs and combinators. */
package com.mojang.serialization;

import com.mojang.datafixers.util.Either;
import com.mojang.datafixers.util.Pair;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.IntStream;
import java.util.stream.LongStream;

/**
 * A two-way conversion between {@code A} and the values of any format. Implement {@link #decode} and
 * {@link #encode}; the rest are built on them.
 *
 * @param <A> the type handled
 */
public interface Codec<A> extends Encoder<A>, Decoder<A> {

    // ----- primitive codecs ------------------------------------------------------------------------------------

    PrimitiveCodec<Boolean> BOOL = new PrimitiveCodec<>() {
        @Override
        public <T> DataResult<Boolean> read(DynamicOps<T> ops, T input) {
            return ops.getBooleanValue(input);
        }

        @Override
        public <T> T write(DynamicOps<T> ops, Boolean value) {
            return ops.createBoolean(value);
        }

        @Override
        public String toString() {
            return "Bool";
        }
    };
    PrimitiveCodec<Byte> BYTE = new PrimitiveCodec<>() {
        @Override
        public <T> DataResult<Byte> read(DynamicOps<T> ops, T input) {
            return ops.getNumberValue(input).map(Number::byteValue);
        }

        @Override
        public <T> T write(DynamicOps<T> ops, Byte value) {
            return ops.createByte(value);
        }

        @Override
        public String toString() {
            return "Byte";
        }
    };
    PrimitiveCodec<Short> SHORT = new PrimitiveCodec<>() {
        @Override
        public <T> DataResult<Short> read(DynamicOps<T> ops, T input) {
            return ops.getNumberValue(input).map(Number::shortValue);
        }

        @Override
        public <T> T write(DynamicOps<T> ops, Short value) {
            return ops.createShort(value);
        }

        @Override
        public String toString() {
            return "Short";
        }
    };
    PrimitiveCodec<Integer> INT = new PrimitiveCodec<>() {
        @Override
        public <T> DataResult<Integer> read(DynamicOps<T> ops, T input) {
            return ops.getNumberValue(input).map(Number::intValue);
        }

        @Override
        public <T> T write(DynamicOps<T> ops, Integer value) {
            return ops.createInt(value);
        }

        @Override
        public String toString() {
            return "Int";
        }
    };
    PrimitiveCodec<Long> LONG = new PrimitiveCodec<>() {
        @Override
        public <T> DataResult<Long> read(DynamicOps<T> ops, T input) {
            return ops.getNumberValue(input).map(Number::longValue);
        }

        @Override
        public <T> T write(DynamicOps<T> ops, Long value) {
            return ops.createLong(value);
        }

        @Override
        public String toString() {
            return "Long";
        }
    };
    PrimitiveCodec<Float> FLOAT = new PrimitiveCodec<>() {
        @Override
        public <T> DataResult<Float> read(DynamicOps<T> ops, T input) {
            return ops.getNumberValue(input).map(Number::floatValue);
        }

        @Override
        public <T> T write(DynamicOps<T> ops, Float value) {
            return ops.createFloat(value);
        }

        @Override
        public String toString() {
            return "Float";
        }
    };
    PrimitiveCodec<Double> DOUBLE = new PrimitiveCodec<>() {
        @Override
        public <T> DataResult<Double> read(DynamicOps<T> ops, T input) {
            return ops.getNumberValue(input).map(Number::doubleValue);
        }

        @Override
        public <T> T write(DynamicOps<T> ops, Double value) {
            return ops.createDouble(value);
        }

        @Override
        public String toString() {
            return "Double";
        }
    };
    PrimitiveCodec<String> STRING = new PrimitiveCodec<>() {
        @Override
        public <T> DataResult<String> read(DynamicOps<T> ops, T input) {
            return ops.getStringValue(input);
        }

        @Override
        public <T> T write(DynamicOps<T> ops, String value) {
            return ops.createString(value);
        }

        @Override
        public String toString() {
            return "String";
        }
    };
    PrimitiveCodec<ByteBuffer> BYTE_BUFFER = new PrimitiveCodec<>() {
        @Override
        public <T> DataResult<ByteBuffer> read(DynamicOps<T> ops, T input) {
            return ops.getByteBuffer(input);
        }

        @Override
        public <T> T write(DynamicOps<T> ops, ByteBuffer value) {
            return ops.createByteList(value);
        }

        @Override
        public String toString() {
            return "ByteBuffer";
        }
    };
    PrimitiveCodec<IntStream> INT_STREAM = new PrimitiveCodec<>() {
        @Override
        public <T> DataResult<IntStream> read(DynamicOps<T> ops, T input) {
            return ops.getIntStream(input);
        }

        @Override
        public <T> T write(DynamicOps<T> ops, IntStream value) {
            return ops.createIntList(value);
        }

        @Override
        public String toString() {
            return "IntStream";
        }
    };
    PrimitiveCodec<LongStream> LONG_STREAM = new PrimitiveCodec<>() {
        @Override
        public <T> DataResult<LongStream> read(DynamicOps<T> ops, T input) {
            return ops.getLongStream(input);
        }

        @Override
        public <T> T write(DynamicOps<T> ops, LongStream value) {
            return ops.createLongList(value);
        }

        @Override
        public String toString() {
            return "LongStream";
        }
    };
    /** Keeps the value as it is, in its own format. */
    Codec<Dynamic<?>> PASSTHROUGH = new Codec<>() {
        @Override
        public <T> DataResult<Pair<Dynamic<?>, T>> decode(DynamicOps<T> ops, T input) {
            return DataResult.success(Pair.of(new Dynamic<>(ops, input), ops.empty()));
        }

        @Override
        public <T> DataResult<T> encode(Dynamic<?> input, DynamicOps<T> ops, T prefix) {
            T value = convertDynamic(input, ops);
            // With a non-empty prefix and a value that is not a map, orElseThrow throws here,
            // whereas DataFixerUpper's passthrough returns an error result instead.
            return Objects.equals(prefix, ops.empty()) ? DataResult.success(value)
                    : ops.mergeToMap(prefix, ops.getMap(value).result().orElseThrow());
        }

        @Override
        public String toString() {
            return "Passthrough";
        }
    };

    private static <S, T> T convertDynamic(Dynamic<S> input, DynamicOps<T> ops) {
        return Dynamic.convert(input.getOps(), ops, input.getValue());
    }

    // ----- building codecs -------------------------------------------------------------------------------------

    static <A> Codec<A> of(Encoder<A> encoder, Decoder<A> decoder) {
        return of(encoder, decoder, "Codec[" + encoder + " " + decoder + "]");
    }

    static <A> Codec<A> of(Encoder<A> encoder, Decoder<A> decoder, String name) {
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                return decoder.decode(ops, input);
            }

            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                return encoder.encode(input, ops, prefix);
            }

            @Override
            public String toString() {
                return name;
            }
        };
    }

    /** Always decodes to the given value and writes nothing. */
    static <A> Codec<A> unit(A value) {
        return unit(() -> value);
    }

    static <A> Codec<A> unit(Supplier<A> value) {
        return MapCodec.unit(value).codec();
    }

    /** Builds the real codec on first use (for codecs that refer to themselves or to later fields). */
    static <A> Codec<A> lazyInitialized(Supplier<Codec<A>> supplier) {
        return new Codec<>() {
            private Codec<A> codec;

            private Codec<A> get() {
                if (codec == null) {
                    codec = supplier.get();
                }
                return codec;
            }

            @Override
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                return get().decode(ops, input);
            }

            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                return get().encode(input, ops, prefix);
            }
        };
    }

    static <A> Codec<A> recursive(String name, Function<Codec<A>, Codec<A>> wrapped) {
        @SuppressWarnings("unchecked")
        Codec<A>[] holder = new Codec[1];
        // The name argument is unused; DataFixerUpper's recursive codec reports that name from
        // toString, while this one prints as the wrapped codec does.
        holder[0] = wrapped.apply(lazyInitialized(() -> holder[0]));
        return holder[0];
    }

    /** Tries the first codec, then the second; decoding fails only when both fail. */
    static <F, S> Codec<Either<F, S>> either(Codec<F> first, Codec<S> second) {
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<Either<F, S>, T>> decode(DynamicOps<T> ops, T input) {
                DataResult<Pair<Either<F, S>, T>> left = first.decode(ops, input)
                        .map(p -> p.mapFirst(Either::left));
                if (left.isSuccess()) {
                    return left;
                }
                DataResult<Pair<Either<F, S>, T>> right = second.decode(ops, input)
                        .map(p -> p.mapFirst(Either::right));
                if (right.isSuccess()) {
                    return right;
                }
                String a = left.error().orElseThrow().message();
                String b = right.error().orElseThrow().message();
                return DataResult.error(() -> "Failed to parse either. First: " + a + "; Second: " + b);
            }

            @Override
            public <T> DataResult<T> encode(Either<F, S> input, DynamicOps<T> ops, T prefix) {
                return input.map(l -> first.encode(l, ops, prefix), r -> second.encode(r, ops, prefix));
            }
        };
    }

    /** The primary codec, falling back to the alternative for decoding. */
    static <A> Codec<A> withAlternative(Codec<A> primary, Codec<? extends A> alternative) {
        Codec<Either<A, A>> both = either(primary, alternative.xmap(a -> (A) a, a -> {
            throw new UnsupportedOperationException("alternatives are never encoded");
        }));
        return both.xmap(e -> e.map(Function.identity(), Function.identity()), Either::left);
    }

    static <F, S> Codec<Pair<F, S>> pair(Codec<F> first, Codec<S> second) {
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<Pair<F, S>, T>> decode(DynamicOps<T> ops, T input) {
                return first.decode(ops, input).flatMap(p1 -> second.decode(ops, p1.getSecond())
                        .map(p2 -> Pair.of(Pair.of(p1.getFirst(), p2.getFirst()), p2.getSecond())));
            }

            @Override
            public <T> DataResult<T> encode(Pair<F, S> input, DynamicOps<T> ops, T prefix) {
                return second.encodeStart(ops, input.getSecond())
                        .flatMap(s -> first.encode(input.getFirst(), ops, s));
            }
        };
    }

    static <E> Codec<List<E>> list(Codec<E> element) {
        return list(element, 0, Integer.MAX_VALUE);
    }

    /** A list whose size must be within [min, max]; every element error is reported. */
    static <E> Codec<List<E>> list(Codec<E> element, int min, int max) {
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<List<E>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getStream(input).flatMap(stream -> {
                    List<T> raw = stream.toList();
                    if (raw.size() < min) {
                        return DataResult.error(() -> "List is too short: " + raw.size() + ", expected range ["
                                + min + "-" + max + "]");
                    }
                    if (raw.size() > max) {
                        return DataResult.error(() -> "List is too long: " + raw.size() + ", expected range ["
                                + min + "-" + max + "]");
                    }
                    List<E> out = new ArrayList<>(raw.size());
                    List<String> errors = new ArrayList<>();
                    for (T value : raw) {
                        DataResult<E> parsed = element.parse(ops, value);
                        parsed.result().ifPresent(out::add);
                        parsed.error().ifPresent(e -> errors.add(e.message()));
                    }
                    Pair<List<E>, T> result = Pair.of(List.copyOf(out), ops.empty());
                    if (!errors.isEmpty()) {
                        String message = String.join("; ", errors);
                        return DataResult.error(() -> message, result);
                    }
                    return DataResult.success(result);
                });
            }

            @Override
            public <T> DataResult<T> encode(List<E> input, DynamicOps<T> ops, T prefix) {
                if (input.size() < min || input.size() > max) {
                    return DataResult.error(() -> "List size " + input.size() + " outside of range [" + min + "-"
                            + max + "]");
                }
                ListBuilder<T> builder = ops.listBuilder();
                for (E value : input) {
                    builder.add(element.encodeStart(ops, value));
                }
                return builder.build(prefix);
            }

            @Override
            public String toString() {
                return "ListCodec[" + element + "]";
            }
        };
    }

    /** A map with keys of any key codec (written as the format's map keys, usually strings). */
    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> elementCodec) {
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<Map<K, V>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getMap(input).flatMap(map -> {
                    Map<K, V> out = new LinkedHashMap<>();
                    List<String> errors = new ArrayList<>();
                    map.entries().forEach(entry -> {
                        DataResult<K> key = keyCodec.parse(ops, entry.getFirst());
                        DataResult<V> value = elementCodec.parse(ops, entry.getSecond());
                        if (key.isSuccess() && value.isSuccess()) {
                            out.put(key.result().orElseThrow(), value.result().orElseThrow());
                        } else {
                            key.error().ifPresent(e -> errors.add(e.message()));
                            value.error().ifPresent(e -> errors.add(e.message()));
                        }
                    });
                    Pair<Map<K, V>, T> result = Pair.of(Map.copyOf(out), input);
                    if (!errors.isEmpty()) {
                        String message = String.join("; ", errors);
                        return DataResult.error(() -> message, result);
                    }
                    return DataResult.success(Pair.of(java.util.Collections.unmodifiableMap(out), input));
                });
            }

            @Override
            public <T> DataResult<T> encode(Map<K, V> input, DynamicOps<T> ops, T prefix) {
                RecordBuilder<T> builder = ops.mapBuilder();
                for (Map.Entry<K, V> entry : input.entrySet()) {
                    DataResult<T> key = keyCodec.encodeStart(ops, entry.getKey());
                    DataResult<T> value = elementCodec.encodeStart(ops, entry.getValue());
                    if (key.isSuccess()) {
                        builder.add(key.result().orElseThrow(), value);
                    } else {
                        builder.withErrorsFrom(key);
                    }
                }
                return builder.build(prefix);
            }

            @Override
            public String toString() {
                return "UnboundedMapCodec[" + keyCodec + " -> " + elementCodec + "]";
            }
        };
    }

    private static <N extends Number & Comparable<N>> Function<N, DataResult<N>> checkRange(N min, N max) {
        return value -> value.compareTo(min) >= 0 && value.compareTo(max) <= 0 ? DataResult.success(value)
                : DataResult.error(() -> "Value " + value + " outside of range [" + min + ":" + max + "]", value);
    }

    static Codec<Integer> intRange(int min, int max) {
        Function<Integer, DataResult<Integer>> check = checkRange(min, max);
        return INT.flatXmap(check, check);
    }

    static Codec<Long> longRange(long min, long max) {
        Function<Long, DataResult<Long>> check = checkRange(min, max);
        return LONG.flatXmap(check, check);
    }

    static Codec<Float> floatRange(float min, float max) {
        Function<Float, DataResult<Float>> check = checkRange(min, max);
        return FLOAT.flatXmap(check, check);
    }

    static Codec<Double> doubleRange(double min, double max) {
        Function<Double, DataResult<Double>> check = checkRange(min, max);
        return DOUBLE.flatXmap(check, check);
    }

    /** A string whose length is within [min, max]. */
    static Codec<String> string(int min, int max) {
        Function<String, DataResult<String>> check = s -> s.length() >= min && s.length() <= max
                ? DataResult.success(s)
                : DataResult.error(() -> "String \"" + s + "\" length outside of range [" + min + "-" + max + "]");
        return STRING.flatXmap(check, check);
    }

    static Codec<String> sizeLimitedString(int max) {
        return string(0, max);
    }

    // ----- combinators -----------------------------------------------------------------------------------------

    default Codec<List<A>> listOf() {
        return list(this);
    }

    default Codec<List<A>> listOf(int min, int max) {
        return list(this, min, max);
    }

    default Codec<List<A>> sizeLimitedListOf(int max) {
        return list(this, 0, max);
    }

    /** A required field of this codec's type. */
    default MapCodec<A> fieldOf(String name) {
        return MapCodec.field(name, this);
    }

    /** An optional field: absent reads as empty, a bad value is an error. */
    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        return MapCodec.optionalField(name, this, false);
    }

    /** An optional field with a default; the default is not written back. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return MapCodec.optionalField(name, this, false).xmap(o -> o.orElse(defaultValue),
                a -> Objects.equals(a, defaultValue) ? Optional.empty() : Optional.of(a));
    }

    /** An optional field whose bad value reads as absent instead of failing. */
    default MapCodec<Optional<A>> lenientOptionalFieldOf(String name) {
        return MapCodec.optionalField(name, this, true);
    }

    default MapCodec<A> lenientOptionalFieldOf(String name, A defaultValue) {
        return MapCodec.optionalField(name, this, true).xmap(o -> o.orElse(defaultValue),
                a -> Objects.equals(a, defaultValue) ? Optional.empty() : Optional.of(a));
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to,
                                      Function<? super S, ? extends A> from) {
        return flatXmap(to, s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> flatComapMap(Function<? super A, ? extends S> to,
                                      Function<? super S, ? extends DataResult<? extends A>> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), from);
    }

    /** Maps both ways, either direction allowed to fail. */
    default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to,
                                  Function<? super S, ? extends DataResult<? extends A>> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<S, T>> decode(DynamicOps<T> ops, T input) {
                return self.decode(ops, input).flatMap(p -> to.apply(p.getFirst())
                        .<Pair<S, T>>map(s -> Pair.of(s, p.getSecond())));
            }

            @Override
            public <T> DataResult<T> encode(S input, DynamicOps<T> ops, T prefix) {
                return from.apply(input).flatMap(a -> self.encode(a, ops, prefix));
            }

            @Override
            public String toString() {
                return self + "[mapped]";
            }
        };
    }

    /** Refuses values the check rejects, both ways. */
    default Codec<A> validate(Function<A, DataResult<A>> check) {
        return flatXmap(check, check);
    }

    /** Decodes to the fallback when decoding fails. */
    default Codec<A> orElse(A fallback) {
        return orElseGet(() -> fallback);
    }

    default Codec<A> orElseGet(Supplier<? extends A> fallback) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                DataResult<Pair<A, T>> result = self.decode(ops, input);
                return result.isSuccess() ? result : DataResult.success(Pair.of(fallback.get(), input));
            }

            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                return self.encode(input, ops, prefix);
            }
        };
    }

    /**
     * Returns the codec unchanged; DataFixerUpper's version marks its results with a stable
     * lifecycle, which this stub does not track at all.
     */
    default Codec<A> stable() {
        return this;
    }

    /**
     * The since argument is ignored; DataFixerUpper's version tags results with a deprecated
     * lifecycle carrying that number.
     */
    default Codec<A> deprecated(int since) {
        return this;
    }

    /**
     * Takes a plain function over decode results only, so encoding is untouched; DataFixerUpper's
     * mapResult takes a ResultFunction that can also rewrite encode results.
     */
    default Codec<A> mapResult(Function<DataResult<A>, DataResult<A>> function) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                DataResult<Pair<A, T>> result = self.decode(ops, input);
                // The remainder is always the whole input, not whatever the inner decode left
                // over.
                return function.apply(result.map(Pair::getFirst)).map(a -> Pair.of(a, input));
            }

            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                return self.encode(input, ops, prefix);
            }
        };
    }

    /**
     * A codec for a family of types: the object carries a type field read with this codec, which picks the
     * map codec for the rest of the object.
     */
    default <E> Codec<E> dispatch(String typeKey, Function<? super E, ? extends A> type,
                                  Function<? super A, ? extends MapCodec<? extends E>> codec) {
        return dispatchMap(typeKey, type, codec).codec();
    }

    default <E> Codec<E> dispatch(Function<? super E, ? extends A> type,
                                  Function<? super A, ? extends MapCodec<? extends E>> codec) {
        return dispatch("type", type, codec);
    }

    /**
     * Identical to dispatch here; DataFixerUpper's stable variant also marks both the type lookup
     * and the chosen codec with a stable lifecycle.
     */
    default <E> Codec<E> dispatchStable(Function<? super E, ? extends A> type,
                                        Function<? super A, ? extends MapCodec<? extends E>> codec) {
        return dispatch("type", type, codec);
    }

    default <E> MapCodec<E> dispatchMap(String typeKey, Function<? super E, ? extends A> type,
                                        Function<? super A, ? extends MapCodec<? extends E>> codec) {
        return MapCodec.dispatch(this, typeKey, type, codec);
    }
}
