/** Stand-in for DataFixerUpper's JsonOps (not the real class): DynamicOps over gson's JsonElement tree. */
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.datafixers.util.Pair;

import java.util.Map;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

/**
 * Reads and builds gson values: numbers and booleans from primitives (a boolean reads as 1 or 0 when a number is
 * wanted, a number as a truth value when a boolean is wanted), strings from string or number primitives, lists
 * from arrays and maps from objects. JSON null counts as absent.
 */
public final class JsonOps implements DynamicOps<JsonElement> {

    /**
     * Only the uncompressed form exists here; the library's JsonOps also offers a COMPRESSED
     * instance whose compressMaps() returns true.
     */
    public static final JsonOps INSTANCE = new JsonOps();

    private JsonOps() {
    }

    @Override
    public JsonElement empty() {
        return JsonNull.INSTANCE;
    }

    @Override
    public JsonElement emptyMap() {
        return new JsonObject();
    }

    @Override
    public JsonElement emptyList() {
        return new JsonArray();
    }

    @Override
    public <U> U convertTo(DynamicOps<U> outOps, JsonElement input) {
        if (input instanceof JsonObject) {
            return convertMap(outOps, input);
        }
        if (input instanceof JsonArray) {
            return convertList(outOps, input);
        }
        if (input == null || input instanceof JsonNull) {
            return outOps.empty();
        }
        JsonPrimitive primitive = input.getAsJsonPrimitive();
        if (primitive.isString()) {
            return outOps.createString(primitive.getAsString());
        }
        if (primitive.isBoolean()) {
            return outOps.createBoolean(primitive.getAsBoolean());
        }
        Number number = primitive.getAsNumber();
        java.math.BigDecimal decimal = primitive.getAsBigDecimal();
        // The library treats any value that BigDecimal.longValueExact accepts as an integer and
        // sends the rest to double or float. This stub instead sends text with a dot, such as 5.0,
        // to the float branch, and cuts an integer beyond the long range down with longValue.
        if (decimal.stripTrailingZeros().scale() <= 0 && !primitive.getAsString().contains(".")) {
            long value = decimal.longValue();
            if ((byte) value == value) {
                return outOps.createByte((byte) value);
            }
            if ((short) value == value) {
                return outOps.createShort((short) value);
            }
            if ((int) value == value) {
                return outOps.createInt((int) value);
            }
            return outOps.createLong(value);
        }
        double value = number.doubleValue();
        if ((float) value == value) {
            return outOps.createFloat((float) value);
        }
        return outOps.createDouble(value);
    }

    @Override
    public DataResult<Number> getNumberValue(JsonElement input) {
        if (input instanceof JsonPrimitive primitive) {
            if (primitive.isNumber()) {
                return DataResult.success(primitive.getAsNumber());
            }
            if (primitive.isBoolean()) {
                return DataResult.success(primitive.getAsBoolean() ? 1 : 0);
            }
        }
        return DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public JsonElement createNumeric(Number number) {
        return new JsonPrimitive(number);
    }

    @Override
    public DataResult<Boolean> getBooleanValue(JsonElement input) {
        if (input instanceof JsonPrimitive primitive) {
            if (primitive.isBoolean()) {
                return DataResult.success(primitive.getAsBoolean());
            }
            if (primitive.isNumber()) {
                return DataResult.success(primitive.getAsNumber().byteValue() != 0);
            }
        }
        return DataResult.error(() -> "Not a boolean: " + input);
    }

    @Override
    public JsonElement createBoolean(boolean value) {
        return new JsonPrimitive(value);
    }

    @Override
    public DataResult<String> getStringValue(JsonElement input) {
        // The library's uncompressed JsonOps reads only string primitives as strings; this stub
        // accepts numbers too.
        if (input instanceof JsonPrimitive primitive && (primitive.isString() || primitive.isNumber())) {
            return DataResult.success(primitive.getAsString());
        }
        return DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public JsonElement createString(String value) {
        return new JsonPrimitive(value);
    }

    @Override
    public DataResult<JsonElement> mergeToList(JsonElement list, JsonElement value) {
        if (!(list instanceof JsonArray) && list != empty()) {
            return DataResult.error(() -> "mergeToList called with not a list: " + list, list);
        }
        JsonArray out = new JsonArray();
        if (list instanceof JsonArray array) {
            out.addAll(array);
        }
        out.add(value);
        return DataResult.success(out);
    }

    @Override
    public DataResult<JsonElement> mergeToList(JsonElement list, java.util.List<JsonElement> values) {
        if (!(list instanceof JsonArray) && list != empty()) {
            return DataResult.error(() -> "mergeToList called with not a list: " + list, list);
        }
        JsonArray out = new JsonArray();
        if (list instanceof JsonArray array) {
            out.addAll(array);
        }
        values.forEach(out::add);
        return DataResult.success(out);
    }

    @Override
    public DataResult<JsonElement> mergeToMap(JsonElement map, JsonElement key, JsonElement value) {
        if (!(map instanceof JsonObject) && map != empty()) {
            return DataResult.error(() -> "mergeToMap called with not a map: " + map, map);
        }
        // The library's uncompressed JsonOps rejects number keys; this stub accepts them, and the
        // bulk merge below does the same.
        if (!(key instanceof JsonPrimitive primitive) || !(primitive.isString() || primitive.isNumber())) {
            return DataResult.error(() -> "key is not a string: " + key, map);
        }
        JsonObject out = new JsonObject();
        if (map instanceof JsonObject object) {
            object.entrySet().forEach(e -> out.add(e.getKey(), e.getValue()));
        }
        out.add(key.getAsString(), value);
        return DataResult.success(out);
    }

    @Override
    public DataResult<JsonElement> mergeToMap(JsonElement map, Map<JsonElement, JsonElement> values) {
        DataResult<JsonElement> result = DataResult.success(map instanceof JsonObject ? map.deepCopy() : map);
        if (!(map instanceof JsonObject) && map != empty()) {
            return DataResult.error(() -> "mergeToMap called with not a map: " + map, map);
        }
        JsonObject out = new JsonObject();
        if (map instanceof JsonObject object) {
            object.entrySet().forEach(e -> out.add(e.getKey(), e.getValue()));
        }
        StringBuilder bad = new StringBuilder();
        values.forEach((key, value) -> {
            if (key instanceof JsonPrimitive primitive && (primitive.isString() || primitive.isNumber())) {
                out.add(key.getAsString(), value);
            } else {
                bad.append(bad.isEmpty() ? "" : ", ").append(key);
            }
        });
        if (!bad.isEmpty()) {
            return DataResult.error(() -> "some keys are not strings: " + bad, out);
        }
        return result.map(ignored -> out);
    }

    @Override
    public DataResult<Stream<Pair<JsonElement, JsonElement>>> getMapValues(JsonElement input) {
        if (input instanceof JsonObject object) {
            return DataResult.success(object.entrySet().stream()
                    .map(e -> Pair.of(new JsonPrimitive(e.getKey()), e.getValue())));
        }
        return DataResult.error(() -> "Not a JSON object: " + input);
    }

    @Override
    public DataResult<MapLike<JsonElement>> getMap(JsonElement input) {
        if (!(input instanceof JsonObject object)) {
            return DataResult.error(() -> "Not a JSON object: " + input);
        }
        return DataResult.success(new MapLike<>() {
            @Override
            public JsonElement get(JsonElement key) {
                return key instanceof JsonPrimitive ? get(key.getAsString()) : null;
            }

            @Override
            public JsonElement get(String key) {
                JsonElement value = object.get(key);
                return value instanceof JsonNull ? null : value;
            }

            @Override
            public Stream<Pair<JsonElement, JsonElement>> entries() {
                return object.entrySet().stream().map(e -> Pair.of(new JsonPrimitive(e.getKey()), e.getValue()));
            }

            @Override
            public String toString() {
                return "MapLike[" + object + "]";
            }
        });
    }

    @Override
    public JsonElement createMap(Stream<Pair<JsonElement, JsonElement>> map) {
        JsonObject out = new JsonObject();
        map.forEach(entry -> out.add(entry.getFirst().getAsString(), entry.getSecond()));
        return out;
    }

    @Override
    public DataResult<Stream<JsonElement>> getStream(JsonElement input) {
        if (input instanceof JsonArray array) {
            // The library maps JsonNull elements to null in list and map streams; this stub passes
            // them through unchanged, here and in getMapValues.
            return DataResult.success(StreamSupport.stream(array.spliterator(), false));
        }
        return DataResult.error(() -> "Not a json array: " + input);
    }

    @Override
    public JsonElement createList(Stream<JsonElement> input) {
        JsonArray out = new JsonArray();
        input.forEach(out::add);
        return out;
    }

    @Override
    public JsonElement remove(JsonElement input, String key) {
        if (input instanceof JsonObject object) {
            JsonObject out = new JsonObject();
            object.entrySet().stream().filter(e -> !e.getKey().equals(key)).forEach(e -> out.add(e.getKey(),
                    e.getValue()));
            return out;
        }
        return input;
    }

    @Override
    public String toString() {
        return "JSON";
    }
}
