package com.ralvivio.v1.wonder.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;
import com.ralvivio.v1.firearm.AmmoType;
import com.ralvivio.v1.firearm.data.AmmoDefinition;
import com.ralvivio.v1.firearm.data.GunDefinition;
import com.ralvivio.v1.wonder.WonderBuiltins;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.regex.Pattern;

import net.minecraft.resources.Identifier;

/**
 * A pure function from files to Wonder: JSON in, {@link Result} or {@link AmmoResult} out, no game
 * state.
 *
 * <p>What it returns is already validated: every {@link GunDefinition} parsed by its codec, every
 * ammo reference checked against a loaded ammo type.</p>
 *
 * <p>Error messages are the shape {@code data/<namespace>/<directory>/<path>.json: <message>},
 * one per problem, never stopping at the first: a creator with three mistakes sees three
 * lines.</p>
 */
public final class WonderLoader {
    public static final String NAMESPACE = "ouka";
    public static final String GUN_DIRECTORY = "wonder/guns";
    public static final String AMMO_DIRECTORY = "wonder/ammo";
    public static final String ID_PREFIX = "wonder_";

    /** The codename grammar: lowercases, digits and underscores, starting with a letter. */
    private static final Pattern CODENAME = Pattern.compile("[a-z][a-z0-9_]{0,31}");

    private static final Pattern SEPARATOR = Pattern.compile(Pattern.quote("; "));

    /**
     * The heaviest declared gun weight, in kilograms. Above it, or below zero, the file does not
     * load.
     */
    public static final double MAX_GUN_WEIGHT = 50.0;

    private WonderLoader() {
    }

    /**
     * What a load of all the gun files produced, together with every error found.
     *
     * {@code tracerIntervals} carries each gun's {@code tracer.count_interval}, keyed by its item
     * the way {@code guns} is; a gun whose file has no such field has no entry. {@code weights}
     * carries each gun's declared weight, zero when none was given.
     */
    public record Result(
            Map<Identifier, GunDefinition> guns,
            List<String> errors,
            Map<Identifier, Integer> tracerIntervals,
            Map<Identifier, Float> weights) {
        public Result {
            guns = Map.copyOf(new LinkedHashMap<>(guns));
            errors = List.copyOf(errors);
            tracerIntervals = Map.copyOf(new LinkedHashMap<>(tracerIntervals));
            weights = Map.copyOf(new LinkedHashMap<>(weights));
        }

        public boolean clean() {
            return errors.isEmpty();
        }
    }

    /** The ammo files: same discipline, its own file set. */
    public static AmmoResult loadAmmo(Map<Identifier, JsonElement> ammoFiles, List<String> readErrors) {
        List<String> errors = new ArrayList<>(readErrors);
        Map<Identifier, AmmoDefinition> ammo = new LinkedHashMap<>();
        // Files are walked in sorted id order, so errors and the insertion order of the result
        // come out the same on every load whatever order the map arrived in.
        for (Map.Entry<Identifier, JsonElement> file : new TreeMap<>(ammoFiles).entrySet()) {
            // A null value is a file the reader already failed on; its error is in readErrors, so
            // it is skipped here rather than reported twice.
            if (file.getValue() == null) {
                continue;
            }
            String where = "data/" + file.getKey().getNamespace() + "/" + AMMO_DIRECTORY + "/"
                    + file.getKey().getPath() + ".json";
            if (!NAMESPACE.equals(file.getKey().getNamespace())) {
                errors.add(where + ": only the " + NAMESPACE + " namespace defines Wonder ammo");
                continue;
            }
            // The file's path must name an ammo type itself, so ammo/heavy.json defines only the
            // heavy type, keyed by that type's Wonder id.
            AmmoType type = AmmoType.byName(file.getKey().getPath());
            if (type == null) {
                errors.add(where + ": '" + file.getKey().getPath() + "' is not an OUKA ammo type"
                        + " (one of the six class names)");
                continue;
            }
            Optional<AmmoDefinition> parsed = parse(AmmoDefinition.CODEC, file.getValue(), where, errors);
            parsed.ifPresent(definition -> ammo.put(type.wonderId(), definition));
        }
        // every ammo type must have a definition file
        for (AmmoType type : AmmoType.values()) {
            Identifier fileId = Identifier.fromNamespaceAndPath(NAMESPACE, type.typeName());
            if (!ammoFiles.containsKey(fileId)) {
                errors.add("data/" + NAMESPACE + "/" + AMMO_DIRECTORY + "/" + type.typeName()
                        + ".json: missing (every Wonder ammo class needs a definition)");
            }
        }
        return new AmmoResult(ammo, errors);
    }

    public record AmmoResult(Map<Identifier, AmmoDefinition> ammo, List<String> errors) {
        public AmmoResult {
            ammo = Map.copyOf(new LinkedHashMap<>(ammo));
            errors = List.copyOf(errors);
        }
    }

    /** The item id of a codename: {@code ouka:wonder_<codename>}. */
    public static Identifier itemId(String codename) {
        return Identifier.fromNamespaceAndPath(NAMESPACE, ID_PREFIX + codename);
    }

    /** The file a gun file id was loaded from, for error messages. */
    public static String file(Identifier fileId) {
        return "data/" + fileId.getNamespace() + "/" + GUN_DIRECTORY + "/" + fileId.getPath() + ".json";
    }

    /**
     * Loads every gun file. {@code readErrors} are problems the file reader already found (an
     * unreadable file); they flow into the same list.
     */
    public static Result load(
            Map<Identifier, JsonElement> gunFiles,
            Map<Identifier, AmmoDefinition> ammo,
            List<String> readErrors) {
        List<String> errors = new ArrayList<>(readErrors);
        Map<Identifier, GunDefinition> guns = new LinkedHashMap<>();
        Map<Identifier, Integer> tracers = new LinkedHashMap<>();
        Map<Identifier, Float> weights = new LinkedHashMap<>();
        // Sorted order keeps error lines and the order of guns stable between loads.
        for (Map.Entry<Identifier, JsonElement> file : new TreeMap<>(gunFiles).entrySet()) {
            if (file.getValue() == null) {
                continue;
            }
            String where = file(file.getKey());
            if (!NAMESPACE.equals(file.getKey().getNamespace())) {
                errors.add(where + ": only the " + NAMESPACE + " namespace defines Wonder guns");
                continue;
            }
            String codename = file.getKey().getPath();
            // The path becomes the item id suffix, so it must fit the grammar: "AK47" or "1gun"
            // fail, and 33 characters is one too many.
            if (!CODENAME.matcher(codename).matches()) {
                errors.add(where + ": '" + codename + "' is not a codename (lowercase letters,"
                        + " digits and _, starting with a letter, at most 32 characters)");
                continue;
            }
            // weight and tracer are read here, not by the GunDefinition codec: both are checked
            // strictly first, then peeled off the file before the definition parses
            int interval = tracerInterval(file.getValue(), where, errors);
            float weight = weightOf(file.getValue(), where, errors);
            // The codec sees the file with weight, tracer and the builtin-only fields all removed,
            // so it never rejects or reads them.
            Optional<GunDefinition> parsed = parse(GunDefinition.CODEC,
                    WonderBuiltins.without(
                            withoutWeight(withoutTracer(file.getValue()))), where, errors);
            if (parsed.isEmpty()) {
                continue;
            }
            // A gun that parses but names an unloaded ammo type is dropped whole; each bad
            // reference gets its own line.
            List<String> references = references(parsed.get(), ammo);
            if (!references.isEmpty()) {
                for (String reference : references) {
                    errors.add(where + ": " + reference);
                }
                continue;
            }
            guns.put(itemId(codename), parsed.get());
            // -1 means no tracer field or a rejected one, so only a valid interval, zero included,
            // gets an entry.
            if (interval >= 0) {
                tracers.put(itemId(codename), interval);
            }
            // Every loaded gun gets a weight entry, zero when none was declared or the value was
            // rejected.
            weights.put(itemId(codename), weight);
        }
        return new Result(guns, errors, tracers, weights);
    }

    /**
     * The declared weight, or zero when the file keeps quiet: a number of kilograms, from zero
     * to {@link #MAX_GUN_WEIGHT}. Read strict, so a string or an out-of-range number is an error
     * and reads as zero.
     */
    static float weightOf(JsonElement json, String where, List<String> errors) {
        if (json != null && json.isJsonObject() && json.getAsJsonObject().has("weight")) {
            JsonElement value = json.getAsJsonObject().get("weight");
            // The range is checked on the double before narrowing to float, so 50.0 passes and
            // 50.5 or -0.1 fail.
            if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber()
                    && value.getAsDouble() >= 0 && value.getAsDouble() <= MAX_GUN_WEIGHT) {
                return value.getAsFloat();
            }
            errors.add(where + ": weight must be a number of kilograms from 0 to " + MAX_GUN_WEIGHT);
            return 0f;
        }
        return 0f;
    }

    /** The file without its weight field. */
    static JsonElement withoutWeight(JsonElement json) {
        if (json != null && json.isJsonObject() && json.getAsJsonObject().has("weight")) {
            // A fresh object is built rather than removing the key, so the caller's JSON stays
            // unchanged.
            JsonObject copy = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
                if (!"weight".equals(entry.getKey())) {
                    copy.add(entry.getKey(), entry.getValue());
                }
            }
            return copy;
        }
        return json;
    }

    /**
     * The declared {@code tracer.count_interval}, or -1 when the file keeps quiet about tracers.
     * Read strict: anything but a whole number of 0 or more is an error and reads as -1.
     */
    static int tracerInterval(JsonElement json, String where, List<String> errors) {
        if (json != null && json.isJsonObject() && json.getAsJsonObject().has("tracer")) {
            JsonElement tracer = json.getAsJsonObject().get("tracer");
            if (tracer.isJsonObject() && tracer.getAsJsonObject().has("count_interval")) {
                JsonElement value = tracer.getAsJsonObject().get("count_interval");
                if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber()) {
                    // getAsInt truncates, so 2.5 reads as 2; comparing back against the double
                    // rejects it. A negative number fails the first test.
                    int interval = value.getAsInt();
                    if (interval >= 0 && value.getAsDouble() == interval) {
                        return interval;
                    }
                }
            }
            // Reached by a tracer that is not an object, one without count_interval, or a bad
            // value: any tracer field without a usable interval is an error.
            errors.add(where + ": tracer.count_interval must be a whole number of 0 or more");
            return -1;
        }
        return -1;
    }

    /** The file without its tracer field. */
    static JsonElement withoutTracer(JsonElement json) {
        if (json != null && json.isJsonObject() && json.getAsJsonObject().has("tracer")) {
            JsonObject copy = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
                if (!"tracer".equals(entry.getKey())) {
                    copy.add(entry.getKey(), entry.getValue());
                }
            }
            return copy;
        }
        return json;
    }

    private static <A> Optional<A> parse(Codec<A> codec, JsonElement json, String where, List<String> errors) {
        DataResult<A> result = codec.parse(JsonOps.INSTANCE, json);
        Optional<A> value = result.result();
        // On failure a codec can report several problems in one message; splitting gives each its
        // own error line, and blank pieces are dropped.
        if (value.isEmpty()) {
            result.error().ifPresent(error -> {
                // combined errors are joined with "; ": report each on its own line
                for (String part : SEPARATOR.split(error.message())) {
                    if (!part.isBlank()) {
                        errors.add(where + ": " + part);
                    }
                }
            });
        }
        return value;
    }

    /** Every ammo reference checked against the loaded ammo types; the problems, one per line. */
    private static List<String> references(GunDefinition gun, Map<Identifier, AmmoDefinition> ammo) {
        List<String> problems = new ArrayList<>();
        for (int i = 0; i < gun.ammo().size(); i++) {
            Identifier id = gun.ammo().get(i);
            if (!ammo.containsKey(id)) {
                problems.add("ammo[" + i + "]: " + id + " is not a loaded ammo type");
            }
        }
        // The amp's cost ammo must also be loaded, reported under its JSON path like the ammo list
        // entries.
        gun.mechanics().amp().ifPresent(amp -> {
            if (!ammo.containsKey(amp.costAmmo())) {
                problems.add("mechanics.amp.cost_ammo: " + amp.costAmmo()
                        + " is not a loaded ammo type");
            }
        });
        return problems;
    }
}
