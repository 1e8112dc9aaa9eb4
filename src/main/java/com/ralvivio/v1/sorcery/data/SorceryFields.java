package com.ralvivio.v1.sorcery.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads the fields of one scope of a sorcery file, adding every problem to a shared error list
 * with its file and path.
 *
 * <p>A field that is missing or invalid reads as zero, {@code false}, an empty string or an
 * empty list. Keys that are never read are reported as unknown by {@link #close()};
 * {@link #notes()} marks {@code notes} as read.
 */
final class SorceryFields {
    /** The key that {@link #notes()} accepts without reading it. */
    static final String NOTES = "notes";

    private final String file;
    private final String path;
    private final List<String> errors;
    /**
     * {@code null} when this scope is not a real object; reads then return defaults without
     * adding errors, since the problem was already reported for the parent.
     */
    private final JsonObject object;
    /**
     * Holds every key asked for, whether or not it was present.
     */
    private final Set<String> seen = new HashSet<>();

    private SorceryFields(String file, String path, List<String> errors, JsonObject object) {
        this.file = file;
        this.path = path;
        this.errors = errors;
        this.object = object;
    }

    /** The top level of one sorcery file. */
    static SorceryFields root(String file, JsonElement json, List<String> errors) {
        // A null json from an unreadable file also lands here, adding this error after the read
        // error.
        if (json != null && json.isJsonObject()) {
            return new SorceryFields(file, "", errors, json.getAsJsonObject());
        }
        errors.add(file + ": the top level must be a JSON object");
        return new SorceryFields(file, "", errors, null);
    }

    SorceryFields notes() {
        // With no object, close reports nothing, so there is no need to record the key.
        if (object != null) seen.add(NOTES);
        return this;
    }

    /** One nested object; a missing or non-object value gives a scope without an object. */
    SorceryFields child(String key) {
        JsonElement value = value(key);
        if (value == null) {
            return new SorceryFields(file, join(key), errors, null);
        }
        if (!value.isJsonObject()) {
            error(key, "must be an object");
            return new SorceryFields(file, join(key), errors, null);
        }
        return new SorceryFields(file, join(key), errors, value.getAsJsonObject());
    }

    float number(String key, double min, double max) {
        JsonElement value = value(key);
        // value already reported the missing key, so this returns zero without a second error.
        if (value == null) return 0;
        if (!isNumber(value)) {
            error(key, "must be a number");
            return 0;
        }
        double number = value.getAsDouble();
        // NaN fails every comparison and would pass the range test, so isFinite must stay. It also
        // catches a literal too large for a double.
        if (!Double.isFinite(number) || number < min || number > max) {
            error(key, "must be between " + min + " and " + max + " (got " + number + ")");
            return 0;
        }
        // Narrowing can round, for example 0.1 becomes 0.1f.
        return (float) number;
    }

    int integer(String key, int min, int max) {
        JsonElement value = value(key);
        if (value == null) return 0;
        if (!isNumber(value)) {
            error(key, "must be an integer");
            return 0;
        }
        double number = value.getAsDouble();
        // Rejects 2.5 but accepts 3.0. NaN fails here, and infinity passes to the range check.
        if (number != Math.rint(number)) {
            error(key, "must be an integer (got " + number + ")");
            return 0;
        }
        if (number < min || number > max) {
            error(key, "must be between " + min + " and " + max + " (got " + number + ")");
            return 0;
        }
        // Safe because number is within min..max, which are ints.
        return (int) number;
    }

    boolean flag(String key) {
        JsonElement value = value(key);
        if (value == null) return false;
        if (!value.isJsonPrimitive() || !value.getAsJsonPrimitive().isBoolean()) {
            error(key, "must be true or false");
            return false;
        }
        return value.getAsBoolean();
    }

    List<Integer> integers(String key, int size, int min, int max) {
        List<Integer> out = new ArrayList<>();
        JsonElement value = value(key);
        if (value == null) return out;
        if (!value.isJsonArray()) {
            error(key, "must be a list of " + size + " integers");
            return out;
        }
        JsonArray array = value.getAsJsonArray();
        if (array.size() != size) {
            error(key, "must have exactly " + size + " entries (got " + array.size() + ")");
            // A wrong size yields an empty list, so callers must check the size or sound() before
            // indexing.
            return out;
        }
        for (int i = 0; i < size; i++) {
            JsonElement element = array.get(i);
            if (!isNumber(element) || element.getAsDouble() != Math.rint(element.getAsDouble())) {
                error(key + "[" + i + "]", "must be an integer");
                // A bad element is skipped, so the list comes back shorter than size with an error
                // recorded.
                continue;
            }
            double number = element.getAsDouble();
            if (number < min || number > max) {
                error(key + "[" + i + "]", "must be between " + min + " and " + max + " (got " + number + ")");
                continue;
            }
            out.add((int) number);
        }
        return out;
    }

    /** A list of {@code size} objects, each parsed in its OWN scope so an error points at its index. */
    List<SorceryFields> objects(String key, int size) {
        List<SorceryFields> out = new ArrayList<>();
        JsonElement value = value(key);
        if (value == null) return out;
        if (!value.isJsonArray()) {
            error(key, "must be a list of " + size + " objects");
            return out;
        }
        JsonArray array = value.getAsJsonArray();
        if (array.size() != size) {
            error(key, "must have exactly " + size + " entries (got " + array.size() + ")");
            return out;
        }
        for (int i = 0; i < size; i++) {
            JsonElement element = array.get(i);
            // Gives paths like rain.tiers[2], so each element's errors point at its index.
            String elementPath = join(key) + "[" + i + "]";
            if (!element.isJsonObject()) {
                // Added directly because elementPath already carries the key and index.
                errors.add(file + ": " + elementPath + ": must be an object");
                out.add(new SorceryFields(file, elementPath, errors, null));
            } else {
                out.add(new SorceryFields(file, elementPath, errors, element.getAsJsonObject()));
            }
        }
        return out;
    }

    /** A non-empty string. */
    String text(String key) {
        JsonElement value = value(key);
        if (value == null) return "";
        if (!value.isJsonPrimitive() || !value.getAsJsonPrimitive().isString()
                || value.getAsString().isEmpty()) {
            error(key, "must be a non-empty string");
            return "";
        }
        return value.getAsString();
    }

    /** True while no error has been recorded in the shared list. */
    boolean sound() {
        // Counts errors from every scope sharing the list, not only this one.
        return errors.isEmpty();
    }

    /** Records an error for this scope as a whole. */
    void problem(String message) {
        errors.add(file + ": " + (path.isEmpty() ? "" : path + ": ") + message);
    }

    /**
     * Reports every key of this scope that was never read as an unknown field.
     * Must be called once, after every known key has been consumed.
     */
    void close() {
        // A scope without an object was already reported, so its keys are not checked.
        if (object == null) return;
        for (String key : object.keySet()) {
            if (!seen.contains(key)) {
                error(key, "unknown field");
            }
        }
    }

    private JsonElement value(String key) {
        if (object == null) return null;
        // Marked before the lookup, so a missing key is not also reported as unknown. Reading a
        // missing key twice reports it twice.
        seen.add(key);
        JsonElement value = object.get(key);
        // A JSON null counts as missing.
        if (value == null || value.isJsonNull()) {
            error(key, "missing");
            return null;
        }
        return value;
    }

    private static boolean isNumber(JsonElement value) {
        return value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber();
    }

    private String join(String key) {
        // Path rain with key tiers gives rain.tiers. At the root, the key stands alone.
        return path.isEmpty() ? key : path + "." + key;
    }

    private void error(String key, String message) {
        errors.add(file + ": " + join(key) + ": " + message);
    }
}
