/*
 * Turns parsed attachment JSON into FittingDefinition parts plus optional melee data, keyed by the
 * file path used as the codename. load walks the files in id order, skips null entries, rejects
 * foreign namespaces and bad codenames, then runs meleeOf and parses the remaining keys with the
 * fitting codec on the copy that withoutMelee returns. Every problem becomes an error string
 * naming the file. A codec error drops only the part: melee data is stored before the codec runs,
 * and a melee error does not stop the part from being parsed.
 */
package com.ralvivio.v1.wonder.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;
import com.ralvivio.v1.firearm.part.FittingDefinition;
import com.ralvivio.v1.wonder.WonderMelee;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.regex.Pattern;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

// data/<namespace>/wonder/attachments/<codename>.json: one fitting per file.
//
// Files in, parts and errors out, no registry, no mod-loader API.
public final class WonderAttachmentLoader {
    public static final String NAMESPACE = "ouka";
    public static final String DIRECTORY = "wonder/attachments";

    // Lowercase letters, digits and _, starting with a letter, at most 32 characters.
    private static final Pattern CODENAME = Pattern.compile("[a-z][a-z0-9_]{0,31}");

    private WonderAttachmentLoader() {
    }

    // melee: the optional "melee" block of each attachment file, keyed by codename.
    public record Result(Map<String, FittingDefinition> parts, List<String> errors,
                         Map<String, WonderMelee.Data> melee) {
        public Result(Map<String, FittingDefinition> parts, List<String> errors) {
            this(parts, errors, Map.of());
        }

        /**
         * Map.copyOf and List.copyOf make the collections unmodifiable; they throw
         * NullPointerException on a null key, value or element, and the resulting maps keep no
         * particular order.
         */
        public Result {
            parts = Map.copyOf(new LinkedHashMap<>(parts));
            errors = List.copyOf(errors);
            melee = Map.copyOf(new LinkedHashMap<>(melee));
        }

        /**
         * True only when no read, namespace, codename, melee or codec error was recorded.
         */
        public boolean clean() {
            return errors.isEmpty();
        }
    }

    /**
     * e.g. ouka:scope gives data/ouka/wonder/attachments/scope.json.
     */
    public static String file(Identifier fileId) {
        return "data/" + fileId.getNamespace() + "/" + DIRECTORY + "/" + fileId.getPath() + ".json";
    }

    // Gathers every problem before reporting rather than stopping at the
    // first.
    public static Result load(Map<Identifier, JsonElement> files, List<String> readErrors) {
        // Starts from the read errors, so they come first in the report.
        List<String> errors = new ArrayList<>(readErrors);
        Map<String, FittingDefinition> parts = new LinkedHashMap<>();
        Map<String, WonderMelee.Data> melee = new LinkedHashMap<>();

        // The TreeMap orders files by id whatever map the caller passes, and it accepts the null
        // values that mark unreadable files.
        for (var file : new TreeMap<>(files).entrySet()) {
            if (file.getValue() == null) {
                continue; // already reported from read errors
            }
            String where = file(file.getKey());

            // read() in WonderAttachmentDefinitions already drops other namespaces, so this
            // matters only for maps built elsewhere.
            if (!NAMESPACE.equals(file.getKey().getNamespace())) {
                errors.add(where + ": only the " + NAMESPACE + " namespace defines Wonder attachments");
                continue;
            }

            String codename = file.getKey().getPath();
            // e.g. data/ouka/wonder/attachments/sights/red.json has the path sights/red, which
            // fails because / is not allowed; so do Scope and any name longer than 32 characters.
            if (!CODENAME.matcher(codename).matches()) {
                errors.add(where + ": '" + codename
                        + "' is not a codename (lowercase letters, digits and _, starting with a letter, at most 32 characters)");
                continue;
            }

            // Stored before the codec runs, so a file whose other keys fail still contributes its
            // melee data.
            WonderMelee.Data bayonet = meleeOf(file.getValue(), where, errors);
            if (bayonet != null) {
                melee.put(codename, bayonet);
            }

            // The codec sees the object without its melee key.
            DataResult<FittingDefinition> result = FittingDefinition.WONDER_CODEC.parse(
                    (DynamicOps) JsonOps.INSTANCE, withoutMelee(file.getValue()));
            Optional<DataResult.Error<FittingDefinition>> error = result.error();
            if (error.isPresent()) {
                errors.add(where + ": " + error.get().message());
                continue;
            }
            // Codenames cannot collide here, because every file that reaches this point is in the
            // ouka namespace and the map keys are unique ids.
            result.result().ifPresent(part -> parts.put(codename, part));
        }
        return new Result(parts, errors, melee);
    }

    // The optional melee block: every key must be a number of 0 or more;
    // a broken one is named against its attachment file.
    static WonderMelee.@Nullable Data meleeOf(JsonElement json, String where, List<String> errors) {
        // A file with no melee key yields null with no error, so melee is optional.
        if (json == null || !json.isJsonObject() || !json.getAsJsonObject().has("melee")) {
            return null;
        }
        JsonElement value = json.getAsJsonObject().get("melee");
        if (!value.isJsonObject()) {
            errors.add(where + ": melee must be an object");
            return null;
        }
        JsonObject m = value.getAsJsonObject();
        // numbers[i] holds keys[i], and the Data constructor takes them in this order: distance,
        // range_angle, damage, knockback, prep.
        float[] numbers = new float[5];
        String[] keys = {"distance", "range_angle", "damage", "knockback", "prep"};
        for (int i = 0; i < keys.length; i++) {
            JsonElement e = m.get(keys[i]);
            // Stops at the first bad key, so a file reports at most one melee error; e.g.
            // {"distance": 2, "damage": -1} reports only range_angle, which is absent. Numeric
            // strings such as "3" fail the isNumber check.
            if (e == null || !e.isJsonPrimitive() || !e.getAsJsonPrimitive().isNumber()
                    || e.getAsDouble() < 0) {
                errors.add(where + ": melee." + keys[i] + " must be a number of 0 or more");
                return null;
            }
            numbers[i] = e.getAsFloat();
        }
        return new WonderMelee.Data(numbers[0], numbers[1], numbers[2], numbers[3], numbers[4]);
    }

    // A copy without the melee key, so the codec parses only the rest.
    static JsonElement withoutMelee(JsonElement json) {
        // Returned unchanged when there is no melee key, so the common case makes no copy.
        if (json == null || !json.isJsonObject() || !json.getAsJsonObject().has("melee")) {
            return json;
        }
        // Entries are copied shallowly into a new object, so the caller's JSON keeps its melee
        // key.
        JsonObject copy = new JsonObject();
        for (var entry : json.getAsJsonObject().entrySet()) {
            if (!"melee".equals(entry.getKey())) {
                copy.add(entry.getKey(), entry.getValue());
            }
        }
        return copy;
    }
}
