/** Stand-in for DataFixerUpper's DynamicOps (not the real class): how to read and build values of one data format (JSON, NBT, ...). */
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;
import java.util.stream.LongStream;
import java.util.stream.Stream;

/**
 * The operations codecs use on one format's values. A format implements the abstract methods (primitives, lists, maps,
 * conversion); everything else has a default built on them that a format may override with a native form.
 *
 * @param <T> the format's value type (e.g. JsonElement, Tag)
 */
public interface DynamicOps<T> {

    /** The format's "nothing" value. */
    T empty();

    /** Rebuilds a value of this format in another format. */
    <U> U convertTo(DynamicOps<U> outOps, T input);

    DataResult<Number> getNumberValue(T input);

    T createNumeric(Number number);

    DataResult<String> getStringValue(T input);

    T createString(String value);

    /** Appends one value to a list (the empty value counts as an empty list). */
    DataResult<T> mergeToList(T list, T value);

    /** Puts one entry into a map (the empty value counts as an empty map). */
    DataResult<T> mergeToMap(T map, T key, T value);

    DataResult<Stream<Pair<T, T>>> getMapValues(T input);

    T createMap(Stream<Pair<T, T>> map);

    DataResult<Stream<T>> getStream(T input);

    T createList(Stream<T> input);

    /** The map without the given key (unchanged when it is not a map). */
    T remove(T input, String key);

    // ----- defaults --------------------------------------------------------------------------------------------

    /** A primitive written onto a prefix: only the empty prefix can take one. */
    default DataResult<T> mergeToPrimitive(T prefix, T value) {
        if (!java.util.Objects.equals(prefix, empty())) {
            return DataResult.error(() -> "Do not know how to append a primitive value " + value + " to " + prefix,
                    value);
        }
        return DataResult.success(value);
    }

    default T emptyMap() {
        return createMap(Stream.empty());
    }

    default T emptyList() {
        return createList(Stream.empty());
    }

    default DataResult<Boolean> getBooleanValue(T input) {
        return getNumberValue(input).map(number -> number.byteValue() != 0);
    }

    default T createBoolean(boolean value) {
        return createByte((byte) (value ? 1 : 0));
    }

    default Number getNumberValue(T input, Number fallback) {
        return getNumberValue(input).result().orElse(fallback);
    }

    default T createByte(byte value) {
        return createNumeric(value);
    }

    default T createShort(short value) {
        return createNumeric(value);
    }

    default T createInt(int value) {
        return createNumeric(value);
    }

    default T createLong(long value) {
        return createNumeric(value);
    }

    default T createFloat(float value) {
        return createNumeric(value);
    }

    default T createDouble(double value) {
        return createNumeric(value);
    }

    default DataResult<T> mergeToList(T list, List<T> values) {
        DataResult<T> result = DataResult.success(list);
        for (T value : values) {
            result = result.flatMap(current -> mergeToList(current, value));
        }
        return result;
    }

    default DataResult<T> mergeToMap(T map, Map<T, T> values) {
        DataResult<T> result = DataResult.success(map);
        for (Map.Entry<T, T> entry : values.entrySet()) {
            result = result.flatMap(current -> mergeToMap(current, entry.getKey(), entry.getValue()));
        }
        return result;
    }

    default DataResult<T> mergeToMap(T map, MapLike<T> values) {
        Map<T, T> copy = new LinkedHashMap<>();
        values.entries().forEach(entry -> copy.put(entry.getFirst(), entry.getSecond()));
        return mergeToMap(map, copy);
    }

    /** A map value viewed as a MapLike; an error when the value is not a map. */
    default DataResult<MapLike<T>> getMap(T input) {
        return getMapValues(input).map(entries -> {
            // A duplicate key keeps its last value here, while DataFixerUpper's default returns an
            // error when a key repeats.
            Map<T, T> map = new LinkedHashMap<>();
            entries.forEach(entry -> map.put(entry.getFirst(), entry.getSecond()));
            return MapLike.forMap(map, this);
        });
    }

    default T createMap(Map<T, T> map) {
        return createMap(map.entrySet().stream().map(entry -> Pair.of(entry.getKey(), entry.getValue())));
    }

    default DataResult<List<T>> getList(T input) {
        return getStream(input).map(Stream::toList);
    }

    default DataResult<ByteBuffer> getByteBuffer(T input) {
        return getStream(input).flatMap(stream -> {
            List<T> list = stream.toList();
            ByteBuffer buffer = ByteBuffer.allocate(list.size());
            for (T element : list) {
                DataResult<Number> number = getNumberValue(element);
                if (number.isError()) {
                    return DataResult.error(() -> "Some elements are not bytes: " + input);
                }
                buffer.put(number.result().orElseThrow().byteValue());
            }
            buffer.flip();
            return DataResult.success(buffer);
        });
    }

    default T createByteList(ByteBuffer input) {
        // Only the bytes from position to limit are written here, and the buffer's position is
        // left as it was. DataFixerUpper's default writes every byte from index 0 up to the
        // capacity.
        ByteBuffer copy = input.duplicate();
        Stream.Builder<T> out = Stream.builder();
        while (copy.hasRemaining()) {
            out.add(createByte(copy.get()));
        }
        return createList(out.build());
    }

    default DataResult<IntStream> getIntStream(T input) {
        return getStream(input).flatMap(stream -> {
            List<T> list = stream.toList();
            int[] values = new int[list.size()];
            for (int i = 0; i < values.length; i++) {
                DataResult<Number> number = getNumberValue(list.get(i));
                if (number.isError()) {
                    return DataResult.error(() -> "Some elements are not ints: " + input);
                }
                values[i] = number.result().orElseThrow().intValue();
            }
            return DataResult.success(IntStream.of(values));
        });
    }

    default T createIntList(IntStream input) {
        return createList(input.mapToObj(this::createInt));
    }

    default DataResult<LongStream> getLongStream(T input) {
        return getStream(input).flatMap(stream -> {
            List<T> list = stream.toList();
            long[] values = new long[list.size()];
            for (int i = 0; i < values.length; i++) {
                DataResult<Number> number = getNumberValue(list.get(i));
                if (number.isError()) {
                    return DataResult.error(() -> "Some elements are not longs: " + input);
                }
                values[i] = number.result().orElseThrow().longValue();
            }
            return DataResult.success(LongStream.of(values));
        });
    }

    default T createLongList(LongStream input) {
        return createList(input.mapToObj(this::createLong));
    }

    /** The value under a key of a map value. */
    default DataResult<T> get(T input, String key) {
        return getMap(input).flatMap(map -> {
            T value = map.get(key);
            return value == null ? DataResult.error(() -> "No key " + key + " in " + input)
                    : DataResult.success(value);
        });
    }

    /** The map with one key set. */
    default T set(T input, String key, T value) {
        return mergeToMap(input, createString(key), value).result().orElse(input);
    }

    default ListBuilder<T> listBuilder() {
        return new ListBuilder.Builder<>(this);
    }

    default RecordBuilder<T> mapBuilder() {
        return new RecordBuilder.MapBuilder<>(this);
    }

    default boolean compressMaps() {
        return false;
    }

    /** Converts a list value element by element into another format. */
    default <U> U convertList(DynamicOps<U> outOps, T input) {
        return outOps.createList(getStream(input).result().orElse(Stream.empty())
                .map(element -> convertTo(outOps, element)));
    }

    /** Converts a map value entry by entry into another format. */
    default <U> U convertMap(DynamicOps<U> outOps, T input) {
        return outOps.createMap(getMapValues(input).result().orElse(Stream.empty())
                .map(entry -> Pair.of(convertTo(outOps, entry.getFirst()), convertTo(outOps, entry.getSecond()))));
    }
}
