package com.ralvivio.v1.oke.rig;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.Reader;
import java.util.Map;

/**
 * Strict readers for the JSON shapes a Bedrock model file is written in. Every helper names the
 * key it was reading and refuses a value that is not plainly the shape it expects; strings where
 * numbers belong are refused.
 */
final class RigJson {
    private RigJson() {
    }

    static JsonObject parseObject(Reader reader, String source) {
        final JsonElement root;
        try {
            // Gson's parseReader also signals I/O failures as JsonParseException subclasses, so
            // they are reported the same way.
            root = JsonParser.parseReader(reader);
        } catch (JsonParseException e) {
            throw new RigFormatException(source + ": not valid JSON (" + e.getMessage() + ")", e);
        }
        return object(root, source + ": the file");
    }

    static JsonObject object(JsonElement element, String where) {
        if (element == null || !element.isJsonObject()) {
            throw new RigFormatException(where + " must be a JSON object, not " + describe(element));
        }
        return element.getAsJsonObject();
    }

    static JsonArray array(JsonElement element, String where) {
        if (element == null || !element.isJsonArray()) {
            throw new RigFormatException(where + " must be a JSON array, not " + describe(element));
        }
        return element.getAsJsonArray();
    }

    static String string(JsonElement element, String where) {
        if (element == null || !element.isJsonPrimitive() || !element.getAsJsonPrimitive().isString()) {
            throw new RigFormatException(where + " must be a string, not " + describe(element));
        }
        return element.getAsString();
    }

    /** A plain, finite number. */
    static double number(JsonElement element, String where) {
        if (element != null && element.isJsonPrimitive()) {
            JsonPrimitive primitive = element.getAsJsonPrimitive();
            if (primitive.isNumber()) {
                // Huge literals such as 1e400 read as infinity and are refused just below.
                double value = primitive.getAsDouble();
                if (!Double.isFinite(value)) {
                    /* NaN and infinities are refused. */
                    throw new RigFormatException(where + " must be a finite number, not " + value);
                }
                return value;
            }
            if (primitive.isString()) {
                /* No Molang: only plain JSON numbers are read. */
                throw new RigFormatException(where + " is the string \"" + primitive.getAsString()
                        + "\": OKE reads plain numbers only (no Molang expressions; OUKA's files write every value as a number)");
            }
        }
        throw new RigFormatException(where + " must be a number, not " + describe(element));
    }

    static double[] vector(JsonElement element, int n, String where) {
        JsonArray array = array(element, where);
        if (array.size() != n) {
            throw new RigFormatException(where + " must hold exactly " + n + " numbers, not " + array.size());
        }
        double[] out = new double[n];
        for (int i = 0; i < n; i++) {
            out[i] = number(array.get(i), where + "[" + i + "]");
        }
        return out;
    }

    /** A three-number vector member, or {@code fallback} on all three axes when it is absent. */
    static double[] optionalVector3(JsonObject object, String key, double fallback, String where) {
        if (!object.has(key)) {
            return new double[] { fallback, fallback, fallback };
        }
        return vector(object.get(key), 3, where + " " + key);
    }

    /** Every key of an object must be one OKE understands, or the file is refused. */
    static void onlyKeys(JsonObject object, String where, String... allowed) {
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            boolean known = false;
            for (String key : allowed) {
                if (key.equals(entry.getKey())) {
                    known = true;
                    break;
                }
            }
            if (!known) {
                throw new RigFormatException(where + " has the key \"" + entry.getKey()
                        + "\", which OKE does not read (it reads only " + String.join(", ", allowed)
                        + "); refusing rather than guessing what GeckoLib would draw");
            }
        }
    }

    /** Refuse a mirrored cube; an absent or {@code false} mirror flag is accepted. */
    static void refuseMirror(JsonObject object, String where) {
        if (!object.has("mirror")) {
            return;
        }
        JsonElement mirror = object.get("mirror");
        // Only a literal false is accepted; "false" as a string, or any non-boolean, counts as
        // mirrored.
        if (mirror.isJsonPrimitive() && mirror.getAsJsonPrimitive().isBoolean() && !mirror.getAsBoolean()) {
            return;
        }
        throw new RigFormatException(where + " is mirrored (\"mirror\": " + mirror
                + "): OUKA's files never mirror a cube and OKE does not bake GeckoLib's mirrored faces");
    }

    private static String describe(JsonElement element) {
        if (element == null) {
            return "missing";
        }
        if (element.isJsonNull()) {
            return "null";
        }
        String text = element.toString();
        // Long values are cut to 57 characters plus an ellipsis, 60 in all, to keep messages
        // short.
        return text.length() > 60 ? text.substring(0, 57) + "..." : text;
    }
}
