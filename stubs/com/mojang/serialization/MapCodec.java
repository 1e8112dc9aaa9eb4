/** Stand-in for DataFixerUpper's MapCodec (not the real class): encodes and decodes a type as entries of a map (object) value. */
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Stream;

/**
 * Reads a value from the entries of a map and writes it as entries into a map being built. Fields
 * ({@link Codec#fieldOf}) and record codecs are map codecs; {@link #codec()} turns one into a plain codec.
 *
 * @param <A> the type handled
 */
public abstract class MapCodec<A> {

    /** Reads the value from the map's entries. */
    public abstract <T> DataResult<A> decode(DynamicOps<T> ops, MapLike<T> input);

    /** Writes the value's entries into the builder. */
    public abstract <T> RecordBuilder<T> encode(A input, DynamicOps<T> ops, RecordBuilder<T> prefix);

    /** The keys this codec reads and writes, as format values. */
    public <T> Stream<T> keys(DynamicOps<T> ops) {
        // Gives no keys here unless a subclass overrides it, while DataFixerUpper's MapCodec
        // leaves keys abstract, so every real map codec has to list its own keys.
        return Stream.empty();
    }

    /** This map codec as a codec of whole map values. */
    public Codec<A> codec() {
        MapCodec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                // Always reads the input as a map in this stub; DataFixerUpper's codec() decodes
                // through compressedDecode, which reads a list instead when the ops compress maps.
                return ops.getMap(input).flatMap(map -> self.decode(ops, map)).map(a -> Pair.of(a, input));
            }

            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                // Always writes through ops.mapBuilder() in this stub; DataFixerUpper's codec()
                // starts from the compressed builder, which builds a list when the ops compress
                // maps.
                return self.encode(input, ops, ops.mapBuilder()).build(prefix);
            }

            @Override
            public String toString() {
                return self.toString();
            }
        };
    }

    /** Starts a record field: this codec plus the getter that reads the field from the record. */
    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }

    public <S> MapCodec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
    }

    /** Maps both ways, either direction allowed to fail. */
    public <S> MapCodec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to,
                                    Function<? super S, ? extends DataResult<? extends A>> from) {
        MapCodec<A> self = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<S> decode(DynamicOps<T> ops, MapLike<T> input) {
                return self.decode(ops, input).flatMap(a -> to.apply(a).map(s -> (S) s));
            }

            @Override
            public <T> RecordBuilder<T> encode(S input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
                DataResult<? extends A> back = from.apply(input);
                if (back.isError()) {
                    return prefix.withErrorsFrom(back);
                }
                return self.encode(back.result().orElseThrow(), ops, prefix);
            }

            @Override
            public <T> Stream<T> keys(DynamicOps<T> ops) {
                return self.keys(ops);
            }

            @Override
            public String toString() {
                return self + "[mapped]";
            }
        };
    }

    public <S> MapCodec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to,
                                        Function<? super S, ? extends A> from) {
        return flatXmap(to, s -> DataResult.success(from.apply(s)));
    }

    public MapCodec<A> validate(Function<A, DataResult<A>> check) {
        return flatXmap(check, check);
    }

    public MapCodec<A> stable() {
        // Returns this same codec unchanged; DataFixerUpper's stable() returns a copy whose
        // lifecycle is marked stable, and this stub tracks no lifecycle at all.
        return this;
    }

    /** Decodes to the fallback when decoding fails. */
    public MapCodec<A> orElse(A fallback) {
        MapCodec<A> self = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, MapLike<T> input) {
                DataResult<A> result = self.decode(ops, input);
                return result.isSuccess() ? result : DataResult.success(fallback);
            }

            @Override
            public <T> RecordBuilder<T> encode(A input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
                return self.encode(input, ops, prefix);
            }
        };
    }

    // ----- stock map codecs ------------------------------------------------------------------------------------

    /** Reads nothing and always gives the value. */
    public static <A> MapCodec<A> unit(A value) {
        return unit(() -> value);
    }

    public static <A> MapCodec<A> unit(Supplier<A> value) {
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, MapLike<T> input) {
                return DataResult.success(value.get());
            }

            @Override
            public <T> RecordBuilder<T> encode(A input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
                return prefix;
            }

            @Override
            public String toString() {
                return "UnitCodec[" + value.get() + "]";
            }
        };
    }

    /** Wraps a codec that reads maps, as a map codec (the value must encode to a map). */
    public static <A> MapCodec<A> assumeMapUnsafe(Codec<A> codec) {
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, MapLike<T> input) {
                return codec.parse(ops, ops.createMap(input.entries()));
            }

            @Override
            public <T> RecordBuilder<T> encode(A input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
                DataResult<T> encoded = codec.encodeStart(ops, input);
                DataResult<MapLike<T>> map = encoded.flatMap(ops::getMap);
                if (map.isError()) {
                    return prefix.withErrorsFrom(map);
                }
                map.result().orElseThrow().entries().forEach(e -> prefix.add(e.getFirst(), e.getSecond()));
                return prefix;
            }
        };
    }

    static <A> MapCodec<A> field(String name, Codec<A> codec) {
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, MapLike<T> input) {
                T value = input.get(name);
                if (value == null) {
                    return DataResult.error(() -> "No key " + name + " in " + input);
                }
                return codec.parse(ops, value);
            }

            @Override
            public <T> RecordBuilder<T> encode(A input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
                return prefix.add(name, codec.encodeStart(ops, input));
            }

            @Override
            public <T> Stream<T> keys(DynamicOps<T> ops) {
                return Stream.of(ops.createString(name));
            }

            @Override
            public String toString() {
                return "Field[" + name + ": " + codec + "]";
            }
        };
    }

    static <A> MapCodec<Optional<A>> optionalField(String name, Codec<A> codec, boolean lenient) {
        return new MapCodec<>() {
            @Override
            public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, MapLike<T> input) {
                T value = input.get(name);
                if (value == null) {
                    return DataResult.success(Optional.empty());
                }
                DataResult<A> parsed = codec.parse(ops, value);
                if (parsed.isError() && lenient) {
                    return DataResult.success(Optional.empty());
                }
                return parsed.map(Optional::of);
            }

            @Override
            public <T> RecordBuilder<T> encode(Optional<A> input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
                return input.isPresent() ? prefix.add(name, codec.encodeStart(ops, input.get())) : prefix;
            }

            @Override
            public <T> Stream<T> keys(DynamicOps<T> ops) {
                return Stream.of(ops.createString(name));
            }

            @Override
            public String toString() {
                return "OptionalField[" + name + ": " + codec + "]";
            }
        };
    }

    @SuppressWarnings("unchecked")
    static <K, E> MapCodec<E> dispatch(Codec<K> keyCodec, String typeKey, Function<? super E, ? extends K> type,
                                       Function<? super K, ? extends MapCodec<? extends E>> codec) {
        return new MapCodec<>() {
            @Override
            public <T> DataResult<E> decode(DynamicOps<T> ops, MapLike<T> input) {
                T raw = input.get(typeKey);
                if (raw == null) {
                    return DataResult.error(() -> "Input does not contain a key [" + typeKey + "]: " + input);
                }
                return keyCodec.parse(ops, raw).flatMap(key -> {
                    MapCodec<? extends E> inner = codec.apply(key);
                    if (inner == null) {
                        return DataResult.error(() -> "No codec for type " + key);
                    }
                    return inner.decode(ops, input).map(e -> (E) e);
                });
            }

            @Override
            public <T> RecordBuilder<T> encode(E input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
                K key = type.apply(input);
                MapCodec<E> inner = (MapCodec<E>) codec.apply(key);
                if (inner == null) {
                    return prefix.withErrorsFrom(DataResult.error(() -> "No codec for type " + key));
                }
                prefix.add(typeKey, keyCodec.encodeStart(ops, key));
                return inner.encode(input, ops, prefix);
            }

            @Override
            public <T> Stream<T> keys(DynamicOps<T> ops) {
                return Stream.of(ops.createString(typeKey));
            }

            @Override
            public String toString() {
                return "KeyDispatchCodec[" + keyCodec + "]";
            }
        };
    }

    @Override
    public String toString() {
        return "MapCodec@" + Integer.toHexString(Objects.hashCode(this));
    }
}
